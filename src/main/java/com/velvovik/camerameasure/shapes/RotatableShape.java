/*
 * Places a vector icon over the image and lets the user rotate, scale and stretch it. After
 * attachIcon, points 0 and 1 form the base line that sets the icon's angle, point 2 is a colour
 * dot and point 3 a stretch point, while handles holds the icon's two corners in normalized form.
 * Dragging 0 or 1 applies one similarity transform to points 2 and 3 and to both corners; dragging
 * 3 scales them perpendicular to the base line only. translateAll carries the corners along with
 * the points, and drawBase draws nothing until an icon is attached.
 */
package com.velvovik.camerameasure.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import android.support.graphics.drawable.VectorDrawableCompat;

import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.MeasureDrawing;
import com.velvovik.vtplib.imagemeasure.PaintConfig;
import com.velvovik.vtplib.imagemeasure.shape.ImageMeasureTool;
import com.velvovik.vtplib.imagemeasure.listener.PointMapper;

import java.util.ArrayList;
import java.util.Arrays;

public final class RotatableShape extends ImageMeasureTool {

    // returns the transform (translation, scale, rotation) that maps segment (base->from) onto segment (trans->to)

    private static Matrix computeTransform(PointF base, PointF from, PointF trans, PointF to) {

		// Translates base onto trans, then scales by the ratio of the two segment lengths and
		// rotates by the difference of their angles, both about trans. E.g. a 100-long segment
		// mapped onto a 150-long one turned 30° further gives a scale of 1.5 and a 30° rotation.
		PointF baseNew = new PointF(trans.x, trans.y);

		float scale = PointUtils.distance(trans, to) / PointUtils.distance(base, from);
		PointF diff = PointUtils.vectorBetween(base, baseNew);
		float rot1 = (float) Math.toDegrees(PointUtils.angle(baseNew, to));
		float rot0 = (float) Math.toDegrees(PointUtils.angle(base, from));

		Matrix matrix = new Matrix();
		matrix.setTranslate(diff.x, diff.y);
		matrix.postScale(scale, scale, baseNew.x, baseNew.y);
		matrix.postRotate(rot1-rot0, baseNew.x, baseNew.y);

        return matrix;
    }

    /**
     * Corners of the icon's box in normalized form: scaleToImage converts them for drawing and for
     * movePoint, and toNormalized stores the results back. Only movePoint and translateAll change
     * them.
     */
    private PointF[] handles = { new PointF(0.35f, 0.4f), new PointF(0.65f, 0.6f) };

    /**
     * When set, drawBase also draws the point markers; otherwise it draws only the icon.
     */
    public boolean showGuides;

    public int textColor;
	private int lineColor = 0xffffffff;

    public IconMarker icon;

    /**
     * Attaches the icon in its colour and lays it out as EyeglassFrameTool.attachModel lays out its
     * frame: base points 0 and 1 on its top edge, the colour dot 2 at its centre, the stretch point 3
     * on its bottom edge; the handles start at its two corners.
     */
    public final void attachIcon(VectorDrawableCompat drawable, int color) {
        icon = new IconMarker();
        icon.icon = drawable;
        icon.style = color;
        drawable.setTint(color);
        points = new ArrayList<>(Arrays.asList(new PointF(0.35f, 0.4f), new PointF(0.65f, 0.4f),
                new PointF(0.5f, 0.5f), new PointF(0.5f, 0.6f)));
    }

    @Override
    public final void drawBase(Canvas canvas, PointMapper pm) {

        // Without an icon nothing is drawn, not even the guides.
        if (icon == null) return;

		Paint dim = new PaintConfig(0xff000000, 0.7f, Paint.Style.FILL_AND_STROKE, textColor).createPaint();
		dim.setAlpha(120);

        Paint cross = new PaintConfig(lineColor, 1, Paint.Style.STROKE, textColor).createPaint();
        Paint line = new PaintConfig(lineColor, 1, Paint.Style.FILL_AND_STROKE, textColor).createPaint();

        PointF p1 = getPoint(0);
        PointF p2 = getPoint(1);

        float angle = (float) Math.toDegrees(PointUtils.angle(p1, p2));

        PointF[] imageHandles = new PointF[] { scaleToImage(handles[0]), scaleToImage(handles[1]) };

        MeasureDrawing.drawRotatedDrawable(canvas, icon.icon, imageHandles, angle, pm);

        if (showGuides) {

            // Points 0 and 1 get compass markers, 3 gets a double arrow turned by the base angle,
            // and 2 gets three nested discs whose innermost one is painted in the icon's colour.
            for (int i=0; i<points.size(); i++) {
                PointF cur = getPoint(i);

                if (i==0 || i==1) {
                    MeasureDrawing.drawCompassMarker(canvas, angle, cur, handleRadius, pm, cross, dim);
                }
                if (i==3) MeasureDrawing.drawDoubleArrow(canvas, angle, cur, handleRadius, pm, cross, dim);
                if (i==2) {
                    line.setColor(icon.style);
                    MeasureDrawing.drawPoint(canvas, cur, handleRadius, pm, dim);
                    MeasureDrawing.drawPoint(canvas, cur, handleRadius * 0.9f, pm, cross);
                    MeasureDrawing.drawPoint(canvas, cur, handleRadius * 0.75f, pm, line);
                }
            }
        }
    }

    /**
     * This empty override replaces the base class's selected-state drawing, so selecting the shape
     * draws nothing extra.
     */
    @Override
    public final void drawSelected(Canvas canvas, PointMapper pm) {
    }

	@Override
	public final void translateAll(float dx, float dy, boolean ongoing) {
		// The handles are shifted by how far point 0 actually moved during the base call, not by
		// dx and dy directly.
		PointF before = getPoint(0);
		super.translateAll(dx, dy, ongoing);
		PointF after = getPoint(0);
		handles[0] = translatePoint(handles[0], after.x-before.x, after.y-before.y);
		handles[1] = translatePoint(handles[1], after.x-before.x, after.y-before.y);
	}
	
    @Override
    public final void movePoint(int index, PointF p, boolean fixed) {

        // Moves are ignored until the shape has a positive size, and for invalid indexes. Index 2
        // has no branch below, so dragging the colour dot does nothing.
        if (scale.width <= 0 || scale.height <= 0 || !isValidIndex(index))
            return;

        PointF p0 = getPoint(0);
        PointF p1 = getPoint(1);

        float angle = (float) Math.toDegrees(PointUtils.angle(p0, p1));

        if (index==0 || index==1) {

            if (!isOnGrid(p)) return;

            // For index 0 the transform keeps point 1 fixed and takes point 0 to p; for index 1 it
            // keeps point 0 fixed and takes point 1 to p.
            Matrix matrix = (index==0) ? computeTransform(p0, p1, p, p1) : computeTransform(p0, p1, p0, p);

            float[] vertices = new float[8];
            PointF pp3 = getPoint(3);
            PointF pp2 = getPoint(2);
            PointF b0 = scaleToImage(handles[0]);
            PointF b1 = scaleToImage(handles[1]);
            vertices[0] = pp3.x;
            vertices[1] = pp3.y;
            vertices[2] = pp2.x;
            vertices[3] = pp2.y;
            vertices[4] = b0.x;
            vertices[5] = b0.y;
            vertices[6] = b1.x;
            vertices[7] = b1.y;

            // Points 3 and 2 and both icon corners go through the same transform, so the whole
            // figure turns and scales with the base line.
            matrix.mapPoints(vertices);

            PointF p3 = new PointF(vertices[0], vertices[1]);
            PointF p4 = new PointF(vertices[2], vertices[3]);
            // If either moved point would leave the grid, the whole move is dropped before
            // anything is written, so it is never half-applied. Here p4 holds the new position of
            // point 2.
            if (!isOnGrid(p3) || !isOnGrid(p4)) return;

            super.movePoint(index, p, fixed);
            super.movePoint(3, p3, fixed);
            super.movePoint(2, p4, fixed);
            handles[0] = toNormalized(new PointF(vertices[4], vertices[5]));
            handles[1] = toNormalized(new PointF(vertices[6], vertices[7]));
        }
        else if (index==3) {

            Matrix matrix = new Matrix();
            // Rotating by minus the base angle about point 0 makes the base line horizontal at y =
            // p0.y, so distances from it become plain y differences.
            matrix.setRotate(-angle, p0.x, p0.y);

            PointF p3 = getPoint(3);
            PointF p2 = getPoint(2);
            PointF b0 = scaleToImage(handles[0]);
            PointF b1 = scaleToImage(handles[1]);

            // Order: old point 3, the requested position, both corners, then point 2. The
            // requested position only supplies the new distance from the base line; point 3 keeps
            // its place along the line.
            float[] vertices = new float[] { p3.x, p3.y, p.x, p.y,  b0.x, b0.y,  b1.x, b1.y, p2.x, p2.y };

            matrix.mapPoints(vertices);

            // Current distance of point 3 from the base line; the scale factor below divides by
            // it.
            float height = Math.abs(vertices[1] - p0.y);

            // the new position must stay on the same side of the base line
            if (!((vertices[3]-p0.y)*(vertices[1]-p0.y) > 0)) return;
            // The side check above also rejects a zero product, meaning a request on the base line
            // itself. A request closer than 50 is pushed out to 50 on the old side: with a height
            // of 120 and a request at 30, the scale becomes 50/120 ≈ 0.42.
            if (Math.abs(vertices[3]-p0.y) < 50) {
                vertices[3] = p0.y + 50 * Math.signum(vertices[1]-p0.y);
            }

            // Stretching only along y in the rotated frame changes distances from the base line
            // but not positions along it. Rotating back by the angle restores the orientation,
            // leaving point 3 at exactly the requested distance.
            matrix.setScale(1, Math.abs(vertices[3]-p0.y) / height, p0.x, p0.y);
            matrix.postRotate(angle, p0.x, p0.y);

            matrix.mapPoints(vertices);

            p3 = new PointF(vertices[0], vertices[1]);
            PointF p4 = new PointF(vertices[8], vertices[9]);
            // The same grid rule as for the base points applies: if either result is off the grid,
            // nothing is changed.
            if (!isOnGrid(p3) || !isOnGrid(p4)) return;

            super.movePoint(3, p3, fixed);
            super.movePoint(2, p4, fixed);
            handles[0] = toNormalized(new PointF(vertices[4], vertices[5]));
            handles[1] = toNormalized(new PointF(vertices[6], vertices[7]));
        }
    }

}
