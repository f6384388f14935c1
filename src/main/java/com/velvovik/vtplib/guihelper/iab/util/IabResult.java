/*
 * Pairs a billing response code with a readable message, built at construction from the caller's
 * text and IabHelper's description of the code.
 */
package com.velvovik.vtplib.guihelper.iab.util;

/**
 * Represents the result of an in-app billing operation.
 */
public final class IabResult {
    /**
     * BaseIABActivity reads this field directly and treats 0 as success.
     */
    public int responseCode;

    /**
     * Message associated with response
     */
    String message;

    /**
     * Constructor
     * @param responseCode
     * @param message
     */
    public IabResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // A null or whitespace-only message yields the code description alone. Otherwise the
        // caller's text comes first, for example "Timeout (response: <description>)".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(responseCode);
        }
        else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(responseCode) + ")";
        }
    }

    /**
     * ToString
     * @return
     */
    @Override
    public final String toString() {
        return "IabResult: " + message;
    }
}
