package com.velvovik.vtplib.guihelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.f;

/**
 * Final implementation of f.c; its callback neither stores nor returns anything.
 */
public final class ApiConnectionFailedListener implements f.c {
    @Override
    public final void a(ConnectionResult connectionResult) {
    }
}
