// Stand-in for Play services' Api (obfuscated as common.api.a): names an API a client connects to.
package com.google.android.gms.common.api;

public final class a<O> {
}
