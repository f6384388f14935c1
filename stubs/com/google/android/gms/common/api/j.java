// Stand-in for Play services' ResultCallback (obfuscated as common.api.j).
package com.google.android.gms.common.api;

public interface j {
	void a(i result);
}
