/*
 * Gives code that needs a connection-failure listener for a Google API client one that ignores
 * every failure, so a failed connection is neither reported nor resolved here.
 */
package com.velvovik.vtplib.guihelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Final implementation of GoogleApiClient.OnConnectionFailedListener; its callback neither stores
 * nor returns anything.
 */
public final class ApiConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
