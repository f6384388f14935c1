/*
 * Rounds a double to one decimal and tests integer oddness.
 */
package com.velvovik.vtplib.image;

public final class MathUtils {

    public static double roundToTenth(double d) {
		return Math.round(d * 10d) / 10d;
	}

	public static boolean isOdd(int n) {
		return (n & 1) == 1;
	}
}
