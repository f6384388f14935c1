/*
 * View click handler that reports the configured action to the analytics tracker, filed under a
 * category built from the dialog label.
 */
package com.velvovik.vtplib.guihelper.iab;

import android.view.View;

import com.velvovik.vtplib.guihelper.AnalyticsTracker;

/**
 * Sends an analytics event when a purchase dialog button is clicked
 */
public final class PurchaseDialogClickListener implements View.OnClickListener {
    final BaseIABActivity activity;
    final String label;
    final String action;

    public PurchaseDialogClickListener(BaseIABActivity activity, String label, String action) {
        this.activity = activity;
        this.label = label;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // For example, label "Pro" and action "Buy" send category "Purchase Dialog: Pro" with
        // action "Buy".
        AnalyticsTracker.getInstance().sendEvent("Purchase Dialog: " + label, action);
    }
}
