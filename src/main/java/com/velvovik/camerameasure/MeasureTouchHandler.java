/*
 * Touch controller for pupil-distance measuring: on top of MeasureController it keeps the extra
 * points of a full-mode PupilDistanceShape tied to the line between points 0 and 1. onTouch
 * records where points 3 and 4 sit along that line as clamped ratios before passing the event on.
 * onTouchEnded then acts on the point that was dragged: it re-places 3 and 4 at those ratios,
 * projects them back onto the line, or recentres point 2. Each of these paths ends by setting
 * point 2 to the midpoint of 3 and 4.
 */
package com.velvovik.camerameasure;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.velvovik.camerameasure.shapes.Measurable;
import com.velvovik.camerameasure.shapes.PupilDistanceShape;
import com.velvovik.camerameasure.shapes.ReferenceLineShape;
import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.MeasureController;
import com.velvovik.vtplib.imagemeasure.ZoomableImageView;
import com.velvovik.vtplib.imagemeasure.shape.ImageMeasureTool;

public final class MeasureTouchHandler extends MeasureController {

    /**
     * Fractions along the 0→1 line at which points 3 and 4 are re-placed after an end point is
     * dragged. onTouch overwrites them with values clamped to 0.2–0.8, so the 0.25 start values
     * apply only until the first full-mode touch.
     */
    private double ratioLeft = 0.25;
    private double ratioRight = 0.25;

    public MeasureTouchHandler(ZoomableImageView view) {
        super(view);
        touchState.touchRadius = 60.0f;
    }

    /**
     * Holds the measured shape and its reference line. getShape and getReferenceLine read first
     * and second and return null while it is unset.
     */
    MeasurePair state;

    /**
     * Moves point 2 of the selected PupilDistanceShape to the midpoint of points 3 and 4; e.g.
     * (100,50) and (140,60) give (120,55). Any other selected shape type is left alone.
     */
    private void updateCenterPoint() {
        ImageMeasureTool shape = getSelectedShape();
        if (shape instanceof PupilDistanceShape) {
            PupilDistanceShape pds = (PupilDistanceShape) shape;
            PointF p3 = pds.getPoint(3);
            PointF p4 = pds.getPoint(4);
            PointF center = new PointF((p3.x + p4.x) * 0.5f, (p3.y + p4.y) * 0.5f);
            shape.movePoint(2, center, true);
        }
    }

    @Override
    public final void onTouchEnded(View view) {
        super.onTouchEnded(view);
        ImageMeasureTool tool = getSelectedShape();
        if (tool instanceof PupilDistanceShape) {
            PupilDistanceShape shape = (PupilDistanceShape) tool;
            boolean full = shape.fullMode;
            if (full) {
                // Point 2 itself was dragged: it is snapped back to the midpoint of 3 and 4, and
                // the selection moves on to point 3.
                if (shape.getSelectedIndex() == 2) {
                    updateCenterPoint();
                    shape.select(3);
                    view.invalidate();
                }
                else if (shape.getSelectedIndex() <= 2) {

                    PointF p3 = PointUtils.interpolate(shape.getPoint(0), shape.getPoint(1), (float)ratioLeft);
                    PointF p4 = PointUtils.interpolate(shape.getPoint(0), shape.getPoint(1), (float)ratioRight);

                    shape.movePoint(3, p3, true);
                    shape.movePoint(4, p4, true);
                    updateCenterPoint();
                    view.invalidate();
                }
                else {
                    PointF proj3 = PointUtils.closestPointOnSegment(shape.getPoint(0), shape.getPoint(1), shape.getPoint(3));
                    PointF proj4 = PointUtils.closestPointOnSegment(shape.getPoint(0), shape.getPoint(1), shape.getPoint(4));
                    shape.movePoint(3, proj3, true);
                    shape.movePoint(4, proj4, true);
                    updateCenterPoint();
                    view.invalidate();
                }
            }
        }
    }

    @Override
    public final void onDrawOverlay(ZoomableImageView view, Canvas canvas) {
        super.onDrawOverlay(view, canvas);
    }

    public final Measurable getShape() {
        return (state != null) ? state.first : null;
    }

    public final ReferenceLineShape getReferenceLine() {
        return (state != null) ? state.second : null;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent me) {
        Measurable ts = getShape();
        if (ts instanceof PupilDistanceShape) {
            PupilDistanceShape shape = (PupilDistanceShape) ts;
            boolean full = shape.fullMode;
            if (full) {
                ratioLeft = PointUtils.segmentRatio(shape.getPoint(0), shape.getPoint(1), shape.getPoint(3));
                ratioLeft = Math.min(Math.max(ratioLeft, 0.2f), 0.8f);
                ratioRight = PointUtils.segmentRatio(shape.getPoint(0), shape.getPoint(1), shape.getPoint(4));
                ratioRight = Math.min(Math.max(ratioRight, 0.2f), 0.8f);
            }
        }
		return super.onTouch(view,me);
    }

}
