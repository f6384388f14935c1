/*
 * In-app billing helper with a setup call that always reports billing unavailable and a
 * purchase-result handler. Callers create it with a public key, call startSetup, and route
 * activity results through handleActivityResult; a purchase reaches the callback only after the
 * store's response code, the signature check and the JSON parse all succeed.
 */
package com.velvovik.vtplib.guihelper.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.json.JSONException;

/**
 * In-app billing helper. The store's billing service is not on this device, so setup reports
 * billing unavailable. A purchase result counts only when its data is signed with the app's key.
 */
public class IabHelper {
    /**
     * Store response codes are small non-negative numbers; the helper's own codes are negative so
     * they cannot clash with them.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    /** Request code of the purchase screen, whose result comes back through handleActivityResult. */
    public static final int PURCHASE_REQUEST = 10001;

    /**
     * Indexed by store response code: 0 is "OK", 3 "Billing Unavailable".
     */
    private static final String[] RESPONSE_DESC = {"OK", "User Canceled", "Unknown", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};

    public boolean setupDone = false;
    public boolean disposed = false;
    public Context context;
    public ServiceConnection serviceConnection;
    public Object service;
    public PurchaseFinishedListener callback;
    private final String signatureBase64;

    public IabHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so the helper does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    /** Told when setup ends; overriding is optional. */
    public static class SetupListener {
        public void onIabSetupFinished(IabResult result) {
        }
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Code 3 gives "Billing Unavailable", while 9 or −1003 fall outside the table and give
     * "9:Unknown IAB Helper Error" or "-1003:Unknown IAB Helper Error".
     */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return RESPONSE_DESC[code];
        }
        return code + ":Unknown IAB Helper Error";
    }

    /** There is no billing service to bind here, so setup always ends as unavailable. */
    public void startSetup(SetupListener listener) {
        // The listener is called before this method returns, and setupDone stays false.
        setupDone = false;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    /**
     * Handles the purchase screen's result: true when it was ours. The purchase is passed on only
     * when the store answered OK and its data verifies against the app's key.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST) {
            return false;
        }
        // A result for our request with no callback is still claimed, so the caller will not pass
        // it on elsewhere.
        if (callback == null) {
            return true;
        }
        // No data at all counts as a bad response, while data without RESPONSE_CODE defaults to
        // OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // A cancelled screen or a non-OK store code reports a failure with no purchase.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            callback.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        boolean verified;
        try {
            // Both extras must be present. An IllegalArgumentException while building the key or
            // checking the signature counts as a failed check.
            verified = purchaseData != null && signature != null
                    && Security.verifySignature(Security.generatePublicKey(signatureBase64), purchaseData, signature);
        } catch (IllegalArgumentException e) {
            verified = false;
        }
        if (!verified) {
            callback.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            return true;
        }
        try {
            callback.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
        } catch (JSONException e) {
            // Purchase data that is not a JSON object is reported as a bad response.
            callback.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }
}
