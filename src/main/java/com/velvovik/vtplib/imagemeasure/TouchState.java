/*
 * Per-touch drag state: the hit shape and point indices, the grab offset, and the touch radius in
 * dp.
 */
package com.velvovik.vtplib.imagemeasure;

public final class TouchState {
    public float touchRadius    =30.0f;
    public boolean hit          =false;
    /**
     * -1 means no shape was hit.
     */
    public int hitIndex         =-1;
    public int hitPointIndex    =-1;
    public float offsetX        =0;
    public float offsetY        =0;

    public TouchState() {
    }
}
