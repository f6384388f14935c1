// Stand-in for Play services' Api: names an API a client connects to.
package com.google.android.gms.common.api;

public final class Api<O> {
}
