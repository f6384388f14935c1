/*
 * Reference width and height plus four named lengths, kept as mutable statics; each ratio is
 * computed from them on every call.
 */
package com.velvovik.vtplib.imagemeasure.ratio;

public final class UnitRatios  {
    /**
     * A zero here gives Infinity or NaN ratios.
     */
    public static double referenceWidth =0.0856;
    public static double referenceHeight=0.05398;

    public static double smallLength    =0.0125;
    public static double mediumLength   =0.0085;
    public static double thinLength     =0.0045;
    public static double fineLength     =0.00318;

    /**
     * 0.0856/0.05398 is about 1.586.
     */
    public static double aspectRatio() {
        return referenceWidth/referenceHeight;
    }

    /**
     * 0.0085/0.0856 is about 0.0993.
     */
    public static double mediumToWidthRatio() { return mediumLength/referenceWidth; }

    public static double smallToWidthRatio() { return smallLength/referenceWidth; }

    public static double thinToWidthRatio() {
        return thinLength/referenceWidth;
    }

    public static double fineToWidthRatio() {
        return fineLength/referenceWidth;
    }
}
