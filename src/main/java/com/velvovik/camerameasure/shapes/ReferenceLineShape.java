/*
 * Two-point reference line, drawn as a dimension line between its ends using the shape's handle
 * radius; getLength gives the distance between the ends. Unlike the pupil shapes it does not
 * implement Measurable and adds no labels.
 */
package com.velvovik.camerameasure.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.MeasureDrawing;
import com.velvovik.vtplib.imagemeasure.PaintConfig;
import com.velvovik.vtplib.imagemeasure.shape.ImageMeasureTool;
import com.velvovik.vtplib.imagemeasure.listener.PointMapper;

import java.util.ArrayList;

public final class ReferenceLineShape extends ImageMeasureTool {

    /**
     * resetPoints copies each default, so moving a point does not alter these shared values.
     */
    protected static final PointF[] defaultPoints = new PointF[] { new PointF(0.3f, 0.6f), new PointF(0.7f, 0.6f) };

    public int lineColor = 0xffffff00;

    public ReferenceLineShape() {
        paint = new PaintConfig(0xffffffff, 1, Paint.Style.STROKE, lineColor);
        handleRadius = 14;
    }

    @Override
    public final void drawBase(Canvas canvas, PointMapper pm) {
        MeasureDrawing.drawDimensionLine(canvas, getPoint(0), getPoint(1), getHandleRadius(), pm);
    }

    public final float getLength() {
        return PointUtils.distance(getPoint(0), getPoint(1));
    }

    @Override
    public final void resetPoints() {
        // Rebuilds the list from the defaults, so both ends return to their starting places.
        points = new ArrayList<>();
        for (PointF pp : defaultPoints) {
            points.add(new PointF(pp.x,pp.y));
        }
    }


}
