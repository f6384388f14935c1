package com.velvovik.camerameasure.shapes;

import android.support.c.a.i;

import com.velvovik.vtplib.imagemeasure.shape.MeasuredShape;

/**
 * Data holder for RotatableShape, which applies style as a paint colour.
 */
public final class IconMarker extends MeasuredShape {
    protected IconMarker() {
        super(0, null);
    }

    public i icon;
    public int style;
}
