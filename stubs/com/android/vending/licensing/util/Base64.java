// Stand-in for the licence library's Base64. It decodes nothing: decode hands back the bytes of
// its input unchanged, so the code's encoded strings stay encoded (and stay distinct as keys).
package com.android.vending.licensing.util;

public class Base64 {

	public static byte[] decode(String s) throws Base64DecoderException {
		// Never throws, unlike the library's decode.
		return s.getBytes();
	}
}
