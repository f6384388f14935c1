/*
 * Two-point pupil-distance tool: it draws the same end-point markers and dashed line as
 * PupilDistanceShape, without the full-mode points. It is labelled PD between points 0 and 1, and
 * getLength gives the distance between them.
 */
package com.velvovik.camerameasure.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.velvovik.vtplib.image.DensityUtils;
import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.MeasureDrawing;
import com.velvovik.vtplib.imagemeasure.PaintConfig;
import com.velvovik.vtplib.imagemeasure.shape.Annotation;
import com.velvovik.vtplib.imagemeasure.shape.ImageMeasureTool;
import com.velvovik.vtplib.imagemeasure.listener.PointMapper;

import java.util.ArrayList;

public final class SinglePupilShape extends ImageMeasureTool implements Measurable {

    /**
     * Default ends on one horizontal line; resetPoints copies them, so this array itself stays
     * unchanged.
     */
    protected static final PointF[] defaultPoints = new PointF[] { new PointF(0.35f, 0.4f), new PointF(0.65f, 0.4f) };

    public int pointColor = 0xff00ff00;
    public int lineColor = 0xffffff00;

    public SinglePupilShape() {
        paint = new PaintConfig(0xffffffff, 1.0f, Paint.Style.STROKE, lineColor);
        handleRadius = 14;
        getLabels().add(new Annotation(0, 1, "PD", Annotation.Kind.LINE));
    }

    @Override
    public final void drawBase(Canvas canvas, PointMapper pm) {

                Paint dim = new PaintConfig(0xff444444, 0.7f, Paint.Style.FILL_AND_STROKE, 0xffffffff).createPaint();
        dim.setAlpha(80);

                Paint cross = new PaintConfig(0xffffffff, 0.7f, Paint.Style.STROKE, 0xffffffff).createPaint();

                Paint line = new PaintConfig(0xffffffff, 1, Paint.Style.FILL_AND_STROKE, 0xffffffff).createPaint();

        PointF p1 = getPoint(0);
        PointF p2 = getPoint(1);

                // Same cross sizing as PupilDistanceShape: half the on-screen distance between the
                // end points in dp, times 11.8/63.36, capped at 14; e.g. 60 dp gives about 5.6.
                float crossRadius = DensityUtils.pxToDp(PointUtils.distance(pm.toViewPoint(getPoint(0)), pm.toViewPoint(getPoint(1)))) * 0.5f * 11.8f/63.36f;
        crossRadius = (crossRadius <= 14.0f) ? crossRadius : 14.0f;

        // Every point gets a dimmed disc of radius 16 with a cross on top. The dashed line is
        // drawn after the loop, so it lies over the markers.
        for (int i=0; i<points.size(); i++) {
            PointF cur = getPoint(i);

            MeasureDrawing.drawPoint(canvas, cur, 16.0f, pm, dim);

                        MeasureDrawing.drawPointWithCross(canvas, cur, crossRadius, pm, cross);

        }

        MeasureDrawing.drawDashedLine(canvas, p1, p2, pm, line);

    }

    @Override
    public final float getLength() {
        return PointUtils.distance(getPoint(0), getPoint(1));
    }

    @Override
    public final void resetPoints() {
        // Replaces the list rather than editing it in place, so both ends return to their
        // defaults.
        points = new ArrayList<>();
        for (PointF pp : defaultPoints) {
            points.add(new PointF(pp.x,pp.y));
        }
    }


}
