// Stand-in for Play services' Result (obfuscated as common.api.i).
package com.google.android.gms.common.api;

public interface i {
}
