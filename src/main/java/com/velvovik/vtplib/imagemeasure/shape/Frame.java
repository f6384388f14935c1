package com.velvovik.vtplib.imagemeasure.shape;

import android.graphics.PointF;

import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.state.ShapeRegistry;
import com.velvovik.vtplib.imagemeasure.state.ShapeState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Frame {

    /**
     * Points are normalized to the scale: four points around the centre, then the centre itself.
     * Example: at scale 200x100 the first point maps to (50, 50).
     */
    protected static final PointF[] DEFAULT_POINTS = {
            new PointF(0.25f, 0.5f),
            new PointF(0.5f, 0.25f),
            new PointF(0.75f, 0.5f),
            new PointF(0.5f, 0.75f),
            new PointF(0.5f, 0.5f)
    };

    /**
     * The scale starts at 1x1, so normalized and scaled coordinates are the same until setScale is
     * called.
     */
    protected Scale scale = new Scale((byte) 0);
    protected List<PointF> points = new ArrayList<>();

    /**
     * Unique UUID of this frame
     *
     */
    public String uuid;

    /**
     * Instantiates a new Frame with the default points.
     */
    public Frame() {

        uuid = UUID.randomUUID().toString();
        resetPoints();
    }

    /**
     * Replace existing list data.
     *
     * @param points the new points
     */
    private void replacePoints(List<PointF> points) {
        this.points.clear();
        for (PointF point : points) {
            this.points.add(new PointF(point.x, point.y));
        }
    }

    /**
     * Clear list and copy the points of a saved state.
     *
     * @param state the saved state
     */
    public final void restorePoints(ShapeState state) {
        // The saved state keeps its own points, because replacePoints stores copies.
        replacePoints(state.points);
    }

    /**
     * Sets the scale of this frame; points are not changed.
     *
     * @param newScale the new scaling frame
     */
    public final void restoreState(Scale newScale) {
        // The given Scale object is stored, not copied, so later setScale calls change the
        // caller's object as well.
        this.scale = newScale;
    }

    /**
     * Sets scale of this frame.
     *
     * @param width  the width
     * @param height the height
     */
    public final void setScale(int width, int height) {
        this.scale.width = width;
        this.scale.height = height;
    }

    /**
     * Normalizes a scaled point and adds it to the points, if the scale is set.
     *
     * @param point the point in scaled coordinates
     */
    public final void addPoint(PointF point) {
        // If the scale is zero or unset, the point is dropped. Otherwise the given PointF is
        // changed in place and stored itself. Example: (50, 25) at 200x100 becomes (0.25, 0.25).
        if (scale.width > 0 && scale.height > 0) {
            point.x /= (float) scale.width;
            point.y /= (float) scale.height;
            points.add(point);
        }
    }

    /**
     * Copy a list of normalized points to this shape, if all of them are in bounds.
     *
     * @param points the points
     */
    public final void setPoints(List<PointF> points) {

        // Input invalid
        for (PointF p : points) {
            // If any point fails the PointUtils.isClampedTo check against 1, the whole list is
            // rejected and the current points stay.
            if (!PointUtils.isClampedTo(p.x, 1f) || !PointUtils.isClampedTo(p.y, 1f)) {
                return;
            }
        }

        if (this.points != null && points != null) {
            this.points.clear();
            for (PointF point : points) {
                this.points.add(new PointF(point.x, point.y));
            }
        }
    }

    /**
     * Scale point.
     *
     * @param point the normalized point
     * @return the scaled point in respective image point
     */
    public final PointF scaleToImage(PointF point) {
        // Example: (0.5, 0.25) at scale 200x100 becomes (100, 25). A null point gives null.
        return point != null ? new PointF(point.x * scale.width, point.y * scale.height) : null;
    }

    /**
     * Check range.
     *
     * @param index the index
     * @return true, if index is in range.
     */
    public final boolean isValidIndex(int index) {
        return index >= 0 && index < points.size();
    }

    /**
     * The list is replaced with a new one rather than cleared, so a list obtained earlier from
     * getPoints keeps its old points.
     */
    public void resetPoints() {
        this.points = new ArrayList<>();
        for (PointF point : DEFAULT_POINTS) {
            this.points.add(new PointF(point.x, point.y));
        }
    }

    /**
     * Converts a scaled point to normalized coordinates.
     *
     * @param res the point
     * @return converted point.
     */
    public final PointF toNormalized(PointF res) {
        // Example: (100, 50) at scale 200x100 becomes (0.5, 0.5).
        return new PointF((res.x / scale.width), (res.y / scale.height));
    }


    /**
     * Gets other than normalized points.
     *
     * @param index the index in points list
     * @return point in origin coordinate by multiplying the normalized point with the current scale
     */
    public final PointF getPoint(int index) {
        // A new PointF is returned, so changing it does not move the stored point. An invalid
        // index gives null.
        return isValidIndex(index) ? new PointF(points.get(index).x * scale.width, points.get(index).y * scale.height) : null;
    }

    /**
     * Point is in range boolean.
     *
     * @param res the res
     * @return the boolean
     */
    public final boolean isOnGrid(PointF res) {
        return PointUtils.isClampedTo(res.x, scale.width) && PointUtils.isClampedTo(res.y, scale.height);
    }

    /**
     * Moves the given normalized point by the given scaled offsets in x and y direction
     *
     * @param disposition the location
     * @param offsetX the offset in x direction
     * @param offsetY the offset in y direction
     * @return the moved point
     */
    public final PointF translatePoint(PointF disposition, float offsetX, float offsetY) {
        if (disposition == null) {
            return disposition;
        }

        // The point is changed in place. Offsets are in scaled units. Example: offsetX 20 at width
        // 200 adds 0.1.
        disposition.set(disposition.x + (offsetX / scale.width), disposition.y + (offsetY / scale.height));
        return disposition;

    }

    /**
     * Translate all the shape points with an offset x and y
     *  @param offsetX the x offset
     * @param offsetY the y offset
     * @param ensureBounds if true, nothing is moved when a point would leave the bounds
     */
    public void translateAll(float offsetX, float offsetY, boolean ensureBounds) {

        // Check if dragging is valid
        if(ensureBounds ) {
            // Every point is checked before any is moved, so the shape either moves as a whole or
            // not at all.
            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                float x1 = p.x + offsetX / scale.width;
                float y1 = p.y + offsetY / scale.height;

                boolean xInBounds = PointUtils.isClampedTo(x1, 1f);
                boolean yInBounds = PointUtils.isClampedTo(y1, 1f);

                if (!(xInBounds && yInBounds)) {
                    return;
                }
            }
        }

        // translate
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            // The stored PointF objects are changed in place, so references taken from getPoints
            // see the move.
            p.set(p.x + offsetX / scale.width, p.y + offsetY / scale.height);
        }
    }

    /**
     * Moves the point at index to the given position in scaled coordinates
     * @param index the point index
     * @param pPoint the new position, normalized in place
     * @param ensureBounds if true, the position is clamped to the bounds
     */
    public void movePoint(int index, PointF pPoint, boolean ensureBounds) {

        // This guard runs before the divisions below, so a zero scale leaves the point unchanged.
        if( scale.width <= 0 || scale.height <= 0 ) {
            return;
        }

        if (!isValidIndex(index)) {
            return;
        }

        // The caller's pPoint is normalized in place and so changed by this call.
        pPoint.x = pPoint.x / scale.width;
        pPoint.y = pPoint.y / scale.height;

        if (isValidIndex(index)) {
            PointF point = points.get(index);
            if( ensureBounds ) {
                pPoint.x = PointUtils.clamp(pPoint.x, 1f);
                pPoint.y = PointUtils.clamp(pPoint.y, 1f);
            }
            // The values are copied into the stored point, so pPoint itself is not kept.
            point.set(pPoint);
        }
    }

    /**
     * Current reference frame
     *
     * @return scale scale
     */
    public final Scale getScale() {
        return scale;
    }

    /**
     * All the points of the shape in a normalised coord system(when scale 1,1).
     *
     * @return list points
     */
    public final List<PointF> getPoints() {
        // The live list is returned, so changes to it change the shape.
        return points;
    }

    /**
     * Get the underlying state of this frame to use for undostack
     *
     * @return the shape state
     */
    public final ShapeState toState() {
        // ShapeState copies the points, so this undo entry is not affected by later edits. An
        // ImageMeasureTool is saved as TOOL, and any other Frame as FRAME.
        return new ShapeState(uuid, this instanceof ImageMeasureTool ? ShapeRegistry.types.TOOL : ShapeRegistry.types.FRAME, points);
    }

    @Override
    public String toString() {
        String res = "Frame: " + scale.width + " x " + scale.height + "\n";
        for (int i = 0; i < points.size(); i++) {
            res += String.format("%s, %s\n", points.get(i).x, points.get(i).y);
        }
        return res;
    }
}
