/*
 * Pupil-distance measuring tool whose length is the distance between end points 0 and 1. In full
 * mode it has three more points: 3 and 4 lie on the 0–1 line with dashed perpendicular guides, and
 * 2 is drawn as an anchor that MeasureTouchHandler keeps midway between them. Labels show PD along
 * 0–1, OD as an arrow from 0 to 2 and OS as an arrow from 2 to 1.
 */
package com.velvovik.camerameasure.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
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

public final class PupilDistanceShape extends ImageMeasureTool implements Measurable {

    /**
     * Default positions, all on one horizontal line: the ends, then 2 midway between them, with 3
     * and 4 on either side of it. resetPoints copies each one, so editing the shape's points
     * leaves this array unchanged.
     */
    protected static final PointF[] defaultPoints = new PointF[] { new PointF(0.35f, 0.4f), new PointF(0.65f, 0.4f), new PointF(0.5f, 0.4f), new PointF(0.45f, 0.4f), new PointF(0.55f, 0.4f) };

    /**
     * Decides in resetPoints whether points 2–4 are kept, so a change takes effect only at the
     * next reset.
     */
    public boolean fullMode = false;
    public int pointColor = 0xff00ff00;
    public int lineColor = 0xffffff00;

    public PupilDistanceShape() {
        paint = new PaintConfig(0xffffffff, 1.0f, Paint.Style.STROKE, lineColor);
        handleRadius = 14;
        getLabels().add(new Annotation(0, 1, "PD", Annotation.Kind.LINE));
        getLabels().add(new Annotation(0, 2, "OD", Annotation.Kind.ARROW));
        getLabels().add(new Annotation(2, 1, "OS", Annotation.Kind.ARROW));
    }

    @Override
    public final void drawBase(Canvas canvas, PointMapper pm) {

        Paint dim = new PaintConfig(0xff444444, 0.7f, Paint.Style.FILL_AND_STROKE, 0xffffffff).createPaint();
        dim.setAlpha(80);

        Paint cross = new PaintConfig(0xffffffff, 0.7f, Paint.Style.STROKE, 0xffffffff).createPaint();

        Paint line = new PaintConfig(0xffffffff, 1, Paint.Style.FILL_AND_STROKE, 0xffffffff).createPaint();

        PointF p1 = getPoint(0);
        PointF p2 = getPoint(1);

        float length = getLength();

        // Cross size follows the on-screen distance between the end points in dp: half of it times
        // 11.8/63.36, capped at 14. E.g. 100 dp gives about 9.3, while 200 dp would give 18.6 and
        // is capped.
        float crossRadius = DensityUtils.pxToDp(PointUtils.distance(pm.toViewPoint(getPoint(0)), pm.toViewPoint(getPoint(1)))) * 0.5f * 11.8f/63.36f;
        crossRadius = (crossRadius <= 14.0f) ? crossRadius : 14.0f;

        float angle = (float)Math.toDegrees(PointUtils.angle(p1, p2));
        Matrix matrix = new Matrix();

        for (int i=0; i<points.size(); i++) {
            PointF cur = getPoint(i);

            // Indexes 0 and 1 are the line ends, 2 the centre anchor, and 3 and 4 the guide
            // points.
            if (i < 2) {
                MeasureDrawing.drawPoint(canvas, cur, 16.0f, pm, dim);
                MeasureDrawing.drawPointWithCross(canvas, cur, crossRadius, pm, cross);
            }
            else if (i == 2) {
                MeasureDrawing.drawAnchor(canvas, cur, pm);
            }
            else {
                // draw a line through this point, perpendicular to the PD line
                matrix.setTranslate(cur.x, cur.y);
                matrix.postRotate(angle, cur.x, cur.y);

                // The guide reaches 0.3 of the PD length to each side of the point, so it is 0.6 ×
                // the PD length in total; e.g. 180 for a length of 300.
                float[] pp = new float[] { 0, -length * 0.3f, 0, 0.3f * length};
                matrix.mapPoints(pp);

                MeasureDrawing.drawDashedLine(canvas, new PointF(pp[0], pp[1]), new PointF(pp[2], pp[3]), pm, cross);
            }
        }

        // The PD line is drawn last, so it lies over the point markers.
        MeasureDrawing.drawDashedLine(canvas, p1, p2, pm, line);

    }

    @Override
    public final float getLength() {
        // Measured in the coordinates getPoint returns, not in view coordinates, which drawBase
        // obtains separately through the PointMapper.
        return PointUtils.distance(getPoint(0), getPoint(1));
    }

    @Override
    public final void resetPoints() {
        points = new ArrayList<>();
        for (PointF pp : defaultPoints) {
            points.add(new PointF(pp.x,pp.y));
        }
        boolean full = fullMode;
        // Outside full mode only the two ends remain; indexes are removed from the highest down so
        // that no removal shifts a later one.
        if (!full && points.size() > 2) {
            points.remove(4);
            points.remove(3);
            points.remove(2);
        }
    }


}
