package com.velvovik.vtplib.guihelper.eyeglassframe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.MeasureDrawing;
import com.velvovik.vtplib.imagemeasure.PaintConfig;
import com.velvovik.vtplib.imagemeasure.shape.ImageMeasureTool;
import com.velvovik.vtplib.imagemeasure.listener.PointMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Manipulation of points of the eyeglass frame measuring tool:
 * 1. when [0] point moved, the [1] point retained fixed
 * 2. when [1] point moved, the [0] point retained fixed and [0]-[1] segment rotated to follow the [1] point
 * 3. [3] and [2] points and the frame handles follow the movings of the [0]-[1] segment
 * 4. [3] point is moved perpendicular to the [0]-[1] axis and is kept on its side of the axis
 * 5. movings are cancelled when the moved points fail the grid check
 */

public final class EyeglassFrameTool extends ImageMeasureTool {
    //INITIAL DATA
    public int highlightColor = Color.parseColor("#ff00ddff");
    //TOOL'S SPECIFIC CONSTANTS
    private int handleColor= Color.parseColor("#ff00ddff");
    //WORKING FIELDS
    EyeglassFrame model = null;
    private Context context = null;

    //Optional frame-relative points for aligning the source model by handle points on imageView
    private PointF[] handles = new PointF[2];
    private PointF[] defaultHandles = new PointF[]{new PointF(0.3f, 0.6f), new PointF(0.7f, 0.6f)};

    boolean showPoints = true;
    public EyeglassFrameTool(Context context) {
        super();
        paint = new PaintConfig(Color.WHITE, 1f, Paint.Style.STROKE, highlightColor); //base paint
        handleRadius = 10;
        this.context = context;
    }

    /**
     * Helper method for the frame's manipulation, to keep the initial model's shape.
     * @return - new matrix that maps fix1-fix2 segment to move1-move2 segment:
     *      - translation
     *      - scale diff (stretch, scale), alters distances.
     *      - rotation
     */
    private static Matrix computeTransform(PointF fix1, PointF fix2, PointF move1, PointF move2) {
        // Returns a matrix that takes fix1 onto move1 and fix2 onto move2, so the whole model
        // keeps its shape. Example: a fix segment 10 px long and a move segment 20 px long give
        // scale 2. fix1 and fix2 must differ, or the scale is not finite.
        PointF movePos = new PointF(move1.x, move1.y);
        float scale = PointUtils.distance(move1, move2) / PointUtils.distance(fix1, fix2);
        PointF shift = PointUtils.vectorBetween(fix1, movePos);
        float angleNew = (float) Math.toDegrees(PointUtils.angle(movePos, move2));
        float angleInitial = (float) Math.toDegrees(PointUtils.angle(fix1, fix2));
        Matrix m = new Matrix();
        m.setTranslate(shift.x, shift.y); //note: if translate pre - it will shift before transform, post - after
        // Scaling and rotating about movePos keeps the translated fix1 in place, so it lands
        // exactly on move1.
        m.postScale(scale, scale, movePos.x, movePos.y);
        m.postRotate(angleNew - angleInitial, movePos.x, movePos.y);
        return m;
    }

    /**
     * Customized translation of a group of the points.
     * Scaled handle points moves synchronously with the points.
     */
    @Override
    public final void translateAll(float tX, float tY, boolean byTouch) {
        //move points
        PointF p0 = getPoint(0);
        // The handles follow the displacement point [0] actually got from the superclass, not the
        // requested tX, tY.
        super.translateAll(tX, tY, byTouch);
        PointF p1 = getPoint(0);
        //move additional handle points
        handles[0] = translatePoint(handles[0], p1.x-p0.x, p1.y-p0.y);
        handles[1] = translatePoint(handles[1], p1.x-p0.x, p1.y-p0.y);
    }

    /**
     * Moves one of the model points.
     * Different logic for the different handle points (due to different behavior).
     */
    @Override
    public final void movePoint(int index, PointF newPos, boolean byTouch) {
        //Check conditions for moving
        if (scale.width > 0 && scale.height > 0 && isValidIndex(index)) {
            //[0] or [1] point moving - the other one stays fixed
            if (index == 0 || index == 1) {
                // The dragged end and the other end define one similarity transform that is
                // applied to [3], [2] and both handles.
                PointF p0 = getPoint(0);
                PointF p1 = getPoint(1);

                //Return if new position fails the grid check
                if (!isOnGrid(newPos)) {return;}

                //Compute result handles points
                Matrix m = (index == 0 ?
                        computeTransform(p0, p1, newPos, p1) :
                        computeTransform(p0, p1, p0, newPos)
                        );
                // Packed as x,y pairs for mapPoints: [3] at 0-1, [2] at 2-3 and the two handles in
                // image pixels at 4-7.
                float[] moved = new float[8];
                PointF cp0 = getPoint(3);
                PointF cp1 = getPoint(2);
                PointF hn0 = scaleToImage(handles[0]);
                PointF hn1 = scaleToImage(handles[1]);
                moved[0] = cp0.x; moved[1] = cp0.y;
                moved[2] = cp1.x; moved[3] = cp1.y;
                moved[4] = hn0.x; moved[5] = hn0.y;
                moved[6] = hn1.x; moved[7] = hn1.y;
                m.mapPoints(moved);

                //Compute new points
                PointF newCp0 = new PointF(moved[0], moved[1]);
                PointF newCp1 = new PointF(moved[2], moved[3]);

                //Check the translated elements before applying
                if (isOnGrid(newCp0) && isOnGrid(newCp1)) {
                    // Nothing moves unless both corner points pass the grid check, not even the
                    // dragged point.
                    super.movePoint(index, newPos, byTouch);
                    super.movePoint(3, newCp0, byTouch);
                    super.movePoint(2, newCp1, byTouch);
                    // Handles go back to the normalized range, the same form scaleToImage reads.
                    handles[0] = toNormalized(new PointF(moved[4], moved[5]));
                    handles[1] = toNormalized(new PointF(moved[6], moved[7]));
                }
            }

            //[3] point moving - stretching perpendicular to the [0]-[1] axis
            if (index == 3) {
                // Point [2] has no branch of its own; it only follows moves of [0], [1] or [3].
                PointF p0 = getPoint(0);
                PointF p1 = getPoint(1);
                float axisAngle = (float) Math.toDegrees(PointUtils.angle(p0, p1));
                Matrix m = new Matrix();

                //Rotate back so that the [0]-[1] axis is horizontal
                m.setRotate(-axisAngle, p0.x, p0.y);
                // Packed for mapPoints: old [3] at 0-1, new position at 2-3, handles at 4-7 and
                // [2] at 8-9.
                float[] arms = new float[10];
                PointF o0 = getPoint(3);
                PointF o1 = getPoint(2);
                PointF hn0 = scaleToImage(handles[0]);
                PointF hn1 = scaleToImage(handles[1]);
                arms[0] = o0.x; arms[1] = o0.y;
                arms[2] = newPos.x; arms[3] = newPos.y;
                arms[4] = hn0.x; arms[5] = hn0.y;
                arms[6] = hn1.x; arms[7] = hn1.y;
                arms[8] = o1.x; arms[9] = o1.y;
                m.mapPoints(arms);
                // Y0 is the distance of the current [3] from the axis in the unrotated frame. The
                // sign test below needs it nonzero, so the later division cannot be by zero.
                float Y0 = Math.abs(arms[1] - p0.y);

                //Only if the new position is on the same side of the axis as the [3] point
                if ((arms[3] - p0.y) * (arms[1] - p0.y) > 0) {
                    //keep some minimal height
                    float axisLength = PointUtils.distance(p0, p1);
                    // Example: an axis 200 px long gives a minimum height of 20 px; a drag to 5 px
                    // from the axis snaps to 20 px on [3]'s side.
                    float minHeight = axisLength * 0.1f;
                    if (Math.abs(arms[3] - p0.y) < minHeight) {
                        arms[3] = p0.y + minHeight * Math.signum(arms[1] - p0.y);
                    }
                    // The arms are already unrotated, so this scale replaces the back-rotation. It
                    // stretches distances from the axis only, e.g. from 40 px to 60 px is factor
                    // 1.5, and positions along the axis stay the same.
                    m.setScale(1, Math.abs(arms[3] - p0.y) / Y0, p0.x, p0.y);
                    m.postRotate(axisAngle, p0.x, p0.y);
                    m.mapPoints(arms);
                    // [3] comes from the scaled old [3], not from newPos, so it moves only
                    // perpendicular to the axis and the along-axis part of the drag is dropped.
                    PointF cp0 = new PointF(arms[0], arms[1]);
                    PointF cp1 = new PointF(arms[8], arms[9]);
                    //Check for bounds before applying
                    if (isOnGrid(cp0) && isOnGrid(cp1)) {
                        super.movePoint(3, cp0, byTouch);
                        super.movePoint(2, cp1, byTouch);
                        handles[0] = toNormalized(new PointF(arms[4], arms[5]));
                        handles[1] = toNormalized(new PointF(arms[6], arms[7]));
                    }
                }
            }
        }
    }

    @Override
    public final void drawBase(Canvas canvas, PointMapper mapper) {
        if (model == null) { return; } //nothing to draw

        //Config
        Paint whiteoutlinePaint = (new PaintConfig(Color.BLACK, 0.7f, Paint.Style.FILL_AND_STROKE, highlightColor)).createPaint();
        whiteoutlinePaint.setAlpha(120);
        Paint outlinePaint = (new PaintConfig(handleColor, 1f, Paint.Style.STROKE, highlightColor)).createPaint();
        Paint fillPaint = (new PaintConfig(handleColor, 1f, Paint.Style.FILL_AND_STROKE, highlightColor)).createPaint();
        // One axis angle orients the frame drawables and all the markers, so they turn together
        // with the [0]-[1] segment.
        float axisAngle = (float) Math.toDegrees(PointUtils.angle(getPoint(0), getPoint(1)));
        PointF[] handlesN = new PointF[]{scaleToImage(handles[0]), scaleToImage(handles[1])};
        // The body is drawn before the overlay, so the overlay ends up on top.
        MeasureDrawing.drawRotatedDrawable(canvas, model.bodyDrawable, handlesN, axisAngle, mapper);
        MeasureDrawing.drawRotatedDrawable(canvas, model.overlayDrawable, handlesN, axisAngle, mapper);

        //Draw points
        if (showPoints) {
            for (int i = 0; i < points.size(); i++) {
                PointF p = getPoint(i);
                if (i == 0 || i == 1) {
                    MeasureDrawing.drawCompassMarker(canvas, axisAngle, p, handleRadius, mapper, outlinePaint, whiteoutlinePaint);
                }
                if (i == 3) {
                    MeasureDrawing.drawDoubleArrow(canvas, axisAngle, p, handleRadius, mapper, outlinePaint, whiteoutlinePaint);
                }
                if (i == 2) {
                    fillPaint.setColor(model.tintColor);
                    // Three circles, largest first, so each smaller one stays visible: a
                    // translucent outline, a ring and a dot in the model's tint.
                    MeasureDrawing.drawPoint(canvas, p, handleRadius, mapper, whiteoutlinePaint);
                    MeasureDrawing.drawPoint(canvas, p, handleRadius * 0.9f, mapper, outlinePaint);
                    MeasureDrawing.drawPoint(canvas, p, handleRadius * 0.75f, mapper, fillPaint);
                }
            }
        }
    }

    @Override
    public final void drawSelected(Canvas canvas, PointMapper mapper) {}

    /**
     * Important: attaches model and fit points to original image size, mapping used by superclass.
     */
    public final void attachModel(EyeglassFrame model) {
        if (model == null) { return; }
        //Initialize - remember the model
        this.model = model;
        // Any earlier points are dropped; the model's points are rebuilt from scratch.
        points = new ArrayList<>();
        //Set X & Y frame handle points according to model dimension's rates
        float modelWidth = model.getScale().width;
        float modelHeight = model.getScale().height;
        //Set to original relative point values
        handles[0] = new PointF(0, 0);
        // The model's pixel box as fractions of scale, with [0] at its top-left corner. scale must
        // be nonzero before attaching.
        handles[1] = new PointF(modelWidth / scale.width, modelHeight / scale.height);

        //Map to scale of initial image matching
        PointF defH0 = scaleToImage(defaultHandles[0]);
        PointF defH1 = scaleToImage(defaultHandles[1]);
        PointF h0 = model.scaleToImage(model.pupilPoints[0]);
        PointF h1 = model.scaleToImage(model.pupilPoints[1]);
        // Maps the model's pupils onto the default handle positions on the image.
        Matrix m = computeTransform(h0, h1, defH0, defH1);
        float[] pts = new float[4];
        for (PointF fpt : model.getPoints()) {
            //Put model's relative points to the local frame context
            pts[0] = fpt.x * modelWidth;
            pts[1] = fpt.y * modelHeight;
            m.mapPoints(pts);
            addPoint(new PointF(pts[0], pts[1])); //store model point on the working image's features after transformation
        }

        //Transform X & Y handle points accordingly to the model's transform
        //Put model's relative points to the local frame context
        PointF h0n = scaleToImage(handles[0]);
        PointF h1n = scaleToImage(handles[1]);
        pts[0] = h0n.x;
        pts[1] = h0n.y;
        pts[2] = h1n.x;
        pts[3] = h1n.y;
        m.mapPoints(pts);
        handles[0] = toNormalized(new PointF(pts[0], pts[1])); //store them at [0;1] range to be independent from image 'zoom'
        handles[1] = toNormalized(new PointF(pts[2], pts[3]));
    }

    /**
     * Sets scaled handles to default positions in the ImageView bounds.
     */
    public final void setDefaultHandles(List<PointF> pts) {
        // Needs at least two entries. The values are copied and only take effect at the next
        // attachModel.
        defaultHandles[0] = new PointF(pts.get(0).x, pts.get(0).y);
        defaultHandles[1] = new PointF(pts.get(1).x, pts.get(1).y);
    }

    /**
     * Sets the default handles from the current pupil positions of the attached model and attaches the given model.
     */
    public final void fitHandlesToModel(EyeglassFrame model) {
        // The currently attached model is required; without it the given model is ignored.
        if (this.model == null) { return; }
        //get left & right
        PointF p0 = getPoint(0);
        PointF p1 = getPoint(1);

        PointF h0n = scaleToImage(handles[0]);
        PointF h1n = scaleToImage(handles[1]);
        float axisAngle = (float) Math.toDegrees(PointUtils.angle(p0, p1));
        Matrix m = new Matrix();
        // Unrotating about handle [0] makes Sx and Sy the frame box's size along and across the
        // axis.
        m.setRotate(-axisAngle, h0n.x, h0n.y); //back rotation
        float[] pupilHpts = new float[]{h0n.x, h0n.y, h1n.x, h1n.y};
        m.mapPoints(pupilHpts);
        float Sx = Math.abs(pupilHpts[2]-pupilHpts[0]);
        float Sy = Math.abs(pupilHpts[3]-pupilHpts[1]);
        //Transform relative model's points to initial model's relative to pixel frame
        pupilHpts[0] = h0n.x + this.model.pupilPoints[0].x * Sx;
        pupilHpts[1] = h0n.y + this.model.pupilPoints[0].y * Sy;
        pupilHpts[2] = h0n.x + this.model.pupilPoints[1].x * Sx;
        pupilHpts[3] = h0n.y + this.model.pupilPoints[1].y * Sy;
        //Set transformation back to the point with axis angle
        m.setRotate(axisAngle, h0n.x, h0n.y);
        m.mapPoints(pupilHpts);
        //Copy to relative variables used to restore transform
        PointF[] handlesNew = {toNormalized(new PointF(pupilHpts[0], pupilHpts[1])),
                toNormalized(new PointF(pupilHpts[2], pupilHpts[3]))};
        // The new defaults are where the current pupils sit, so the new model's pupils land on the
        // same spots.
        defaultHandles[0] = new PointF(handlesNew[0].x, handlesNew[0].y);
        defaultHandles[1] = new PointF(handlesNew[1].x, handlesNew[1].y);
        //Update model to actual handles
        attachModel(model);
    }
}
