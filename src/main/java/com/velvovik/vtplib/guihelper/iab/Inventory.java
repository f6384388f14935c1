/*
 * Keeps per-instance copies of class-wide SKU code and name lists, plus a purchase-flag array, all
 * indexed by the same position. Each instance copies the static lists when it is built, so later
 * changes to the static lists do not reach existing instances.
 */
package com.velvovik.vtplib.guihelper.iab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SKU Inventory
 */
public final class Inventory {
    private static String mSKUPrefix = "";

    private static String encodedData = "WWUjIEKeEJDpEjpENEPpPKMAENJKEUBELENjEKKl";


    /**
     * Each list holds one entry by default, so a fresh Inventory reports a SKU count of 1.
     */
    protected static List<String> mSKUs = new ArrayList<String>(Arrays.asList(""));
    protected static List<String> mSKUNames = new ArrayList<String>(Arrays.asList(""));

    /**
     * SKUs of this inventory
     */
    protected List<String> skus;

    /**
     * SKU names of this inventory
     */
    protected List<String> skuNames;

    public Inventory() {
        skus = new ArrayList<String>(mSKUs);
        skuNames = new ArrayList<String>(mSKUNames);
        // The flag array is sized to the SKU count at construction, so index i of skus, skuNames
        // and purchasedFlags all refer to the same SKU.
        purchasedFlags = new int[skus.size()];
    }

    /**
     * Retrieve Sku Count
     * @return
     */
    public final int getSkuCount() {
        return skus.size();
    }

    /**
     * Mark a SKU as purchased
     * @param mClaimedFeatureIndex
     */
    public final void markPurchased(int mClaimedFeatureIndex) {
        // An index outside 0..count-1 throws ArrayIndexOutOfBoundsException. Marking the same
        // index twice leaves it at 1.
        purchasedFlags[mClaimedFeatureIndex] = 1;
    }

    /**
     * Retrieve a Sku string using an SKU index
     * @param index
     * @return
     */
    public final String getSku(int index) {
        // List.get throws IndexOutOfBoundsException for an index outside 0..getSkuCount()-1.
        return skus.get(index);
    }

    /**
     * Retrieve an SKU Name using an SKU index
     * @param index
     * @return
     */
    public final String getSkuName(int index) {
        return skuNames.get(index);
    }

    /**
     * Purchased flags, 1 = purchased
     */
    protected int[] purchasedFlags;
}
