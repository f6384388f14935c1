/*
 * Shape that only carries a vector drawable and an int style; RotatableShape.attachIcon sets the
 * style to the icon's tint colour.
 */
package com.velvovik.camerameasure.shapes;

import android.support.graphics.drawable.VectorDrawableCompat;

import com.velvovik.vtplib.imagemeasure.shape.MeasuredShape;

public final class IconMarker extends MeasuredShape {
    protected IconMarker() {
        super(0, null);
    }

    public VectorDrawableCompat icon;
    public int style;
}
