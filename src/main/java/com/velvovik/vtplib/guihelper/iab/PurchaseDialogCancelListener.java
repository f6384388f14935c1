/*
 * Dialog button handler that reports a cancel event to the analytics tracker, filed under a
 * category built from the dialog label.
 */
package com.velvovik.vtplib.guihelper.iab;

import android.content.DialogInterface;

import com.velvovik.vtplib.guihelper.AnalyticsTracker;

/**
 * Sends an analytics event when a purchase dialog is cancelled
 */
public final class PurchaseDialogCancelListener implements DialogInterface.OnClickListener {
    final BaseIABActivity activity;
    final String label;

    public PurchaseDialogCancelListener(BaseIABActivity activity, String label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored. For example, label "Pro" sends category "Purchase Dialog:
        // Pro" with action "Cancel Button".
        AnalyticsTracker.getInstance().sendEvent("Purchase Dialog: " + label, "Cancel Button");
    }
}
