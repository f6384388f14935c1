/*
 * Holds one purchase result: the raw purchase JSON and its signature as received, plus the product
 * id read from that JSON.
 */
package com.velvovik.vtplib.guihelper.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, as the store reports it: its SKU and the signed purchase data.
 */
public final class Purchase {
    public String sku;
    String originalJson;
    String signature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // optString gives an empty string when productId is absent. Text that is not a JSON object
        // makes the constructor throw JSONException.
        this.sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
