/*
 * Shows at most one star-rating dialog at a time and opens the app's store page. show builds an
 * AlertDialog around a RaterDialogLayout and keeps it in the static dialog field. It records
 * analytics and UsageTracker values when the dialog is shown or cancelled. The layout handles
 * submission and calls openMarket for high ratings, while dismiss closes and clears the stored
 * dialog.
 */
package com.velvovik.vtplib.guihelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.velvovik.vtplib.guihelper.apprater.RaterDialogLayout;
import com.velvovik.vtplib.image.UsageTracker;

public final class AppRater {
    private static int lastRating = -1;
    public static AlertDialog dialog = null;
    private static String dialogTitle = "";

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void show(final Context context) {

        AnalyticsTracker.getInstance().sendScreen("Star Rater Dialog Called");
        // A second call while a dialog is showing only sends the analytics screen hit and returns.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder dialogBuilder  = new AlertDialog.Builder(context);

        RaterDialogLayout dialogLayout = new RaterDialogLayout(context);
        // Builder parameters are set directly so the custom layout fills the dialog with zero
        // spacing on every side and no layout resource is inflated.
        dialogBuilder.P.mView = dialogLayout;
        dialogBuilder.P.mViewLayoutResId = 0;
        dialogBuilder.P.mViewSpacingSpecified = true;
        dialogBuilder.P.mViewSpacingLeft = 0;
        dialogBuilder.P.mViewSpacingTop = 0;
        dialogBuilder.P.mViewSpacingRight = 0;
        dialogBuilder.P.mViewSpacingBottom = 0;

        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The layout needs this reference to dismiss the dialog after submit.
        dialogLayout.dialog = dialog;
        // With a threshold of 5, only a five-star rating goes to the store; lower ratings take the
        // feedback path.
        dialogLayout.setMinRatingToGP(5);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.getInstance().sendEvent("Star Rater Dialog", "Cancelled");
                UsageTracker.getInstance().rateCancelCount++;
                dialogInterface.dismiss();
                // Clearing the field lets the next show build a fresh dialog.
                dialog = null;
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            UsageTracker.getInstance().ratePromptShown = true;
            }
        });

        dialog.show();
    }

    /**
     * Tries the mobile store link formatted with this package name; if no activity can handle it,
     * falls back to the web link, and a failure there propagates to the caller.
     */
    public static void openMarket(Context context) {
        Uri uri = Uri.parse(context.getString(GuiHelperIds.StringRes.vtplib_guihelper_market_app_mobile_link, context.getPackageName()));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // Build and show Market link
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse(context.getString(GuiHelperIds.StringRes.vtplib_guihelper_market_app_web_link, context.getPackageName())));
            context.startActivity(goToMarket);
        }
    }
}
