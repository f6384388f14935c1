/*
 * Activity base that holds an in-app billing helper and an SKU inventory, and records completed
 * purchases in that inventory. Billing results reach the activity through onActivityResult and go
 * first to the helper; results it does not claim fall through to the superclass. purchaseListener
 * checks the response code and flags each matching inventory SKU as purchased. onDestroy unbinds
 * and clears the helper, then nulls the field, which makes later callbacks and activity results
 * return early.
 */
package com.velvovik.vtplib.guihelper.iab;

import android.content.Intent;
import android.os.Bundle;

import com.velvovik.vtplib.guihelper.GuiHelperIds;
import com.velvovik.vtplib.guihelper.basedrawer.BaseDrawerActivity;
import com.velvovik.vtplib.guihelper.iab.util.IabHelper;
import com.velvovik.vtplib.guihelper.iab.util.IabResult;
import com.velvovik.vtplib.guihelper.iab.util.Purchase;

/**
 * In-App Billing Base Activity
 */
public class BaseIABActivity extends BaseDrawerActivity {
    /**
     * IAB Helper
     */
    protected IabHelper helper = null;

    /**
     * SKU inventory
     */
    protected Inventory inventory = null;

    protected boolean isSetupDone = false;

    /**
     * Setup finished listener
     */
    protected IabHelper.SetupListener setupListener = new IabHelper.SetupListener() {
    };

    /**
     * Builds a trace message naming the calling class and method.
     * The message is built but not written anywhere.
     */
    protected final void logCall() {
        String className = getClass().getSimpleName();
        String methodName = new Exception().getStackTrace()[0].getMethodName();
        new StringBuilder("Call: ").append(className).append("--->").append(methodName);
    }

    /**
     * Purchase listener
     */
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            StringBuilder callLog = new StringBuilder("Call: ").append(getClass().getSimpleName()).append("--->");
            callLog.append(new Exception().getStackTrace()[0].getMethodName());

            new StringBuilder("Purchase finished: ").append(result).append(", purchase: ").append(purchase);

            // if we were disposed of in the meantime, quit.
            if (helper == null) {
                return;
            }

            // Any nonzero response code is a failure; only code 0 goes on to match the purchase
            // against the inventory.
            if (result.responseCode != 0) {
                new StringBuilder("Error purchasing: ").append(result);
                logCall();
                return;
            }

            // Search for the purchased feature in the inventory
            for (int i=0; i < inventory.getSkuCount(); i++) {
                if (purchase.sku.equals(inventory.getSku(i))) {
                    new StringBuilder("Purchase is feature #").append(i).append(", Name = ").append(inventory.getSkuName(i)).append(". Congratulation! Thank you!");
                    inventory.markPurchased(i);
                    logCall();
                }
            }
        }
    };

    /**
     * This method will process onActivityResult event when processing In-App Billing
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        new StringBuilder("onActivityResult(").append(requestCode).append(",").append(resultCode).append(",").append(data);
        // Before a helper exists, or after onDestroy, the result is dropped and is not passed to
        // the superclass either.
        if (helper == null) return;

        // Pass on the activity result to the helper for handling
        if (!helper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This method will be called from activities which implement Base IAB Activity
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(GuiHelperIds.LayoutRes.activity_base_iab);
    }

    /**
     * Disposes of the IAB helper
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            helper.setupDone = false;
            // Unbinding is attempted only when the connection, context and service are all set.
            if (helper.serviceConnection != null && helper.context != null && helper.service != null) {
                helper.context.unbindService(helper.serviceConnection);
            }
            // These fields are cleared so the helper keeps no reference to the activity context
            // after destruction.
            helper.disposed = true;
            helper.context = null;
            helper.serviceConnection = null;
            helper.service = null;
            helper.callback = null;
        }
        // From here on, both purchaseListener and onActivityResult return at their helper null
        // checks.
        helper = null;
    }
}
