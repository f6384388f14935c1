// Stand-in for the licence library's Base64DecoderException.
package com.android.vending.licensing.util;

public class Base64DecoderException extends Exception {
}
