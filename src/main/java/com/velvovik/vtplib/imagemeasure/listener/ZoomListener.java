/*
 * Touch, size-change and overlay-drawing callbacks for a ZoomableImageView; MeasureController
 * implements them to hit-test, drag and draw shapes.
 */
package com.velvovik.vtplib.imagemeasure.listener;

import android.graphics.Canvas;
import android.view.View;

import com.velvovik.vtplib.imagemeasure.ZoomableImageView;

public interface ZoomListener extends View.OnTouchListener {
    void onSizeChanged(ZoomableImageView view, int w, int h);
    void onDrawOverlay(ZoomableImageView view, Canvas canvas);
}
