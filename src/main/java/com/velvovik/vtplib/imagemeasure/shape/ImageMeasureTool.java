package com.velvovik.vtplib.imagemeasure.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.velvovik.vtplib.image.DensityUtils;
import com.velvovik.vtplib.imagemeasure.MeasureDrawing;
import com.velvovik.vtplib.imagemeasure.PaintConfig;
import com.velvovik.vtplib.imagemeasure.listener.PointMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Image measure tool.
 *
 */
public class ImageMeasureTool extends Frame {

    /**
     * Paint helper for individual styles.
     */
    protected PaintConfig paint = new PaintConfig();

    /**
     * The selected marker index in the points array
     *
     */
    protected int selectedIndex =-1;

    /**
     * Controls whether the selected marker and the loupe are drawn; it is set by setEditable.
     */
    protected boolean visible = true;

    /**
     * When false, draw() draws nothing at all; it is set by setEnabled.
     */
    protected boolean enabled = true;

    /**
     * Enable modification of the shape and show loupe for the selected marker
     */
    protected boolean modified = false;

    /**
     * Only enableMagnifier sets this to true, and only while the shape is marked modified.
     */
    protected boolean magnifying = false;

    protected float magnifierRadius = 2.5f;

    protected float handleRadius = 8f;

    /**
     * Draw this as labels on the measure shape
     */
    protected List<Annotation> labels = new ArrayList<>();

    public final void setHandleRadius(float radius) {
        this.handleRadius = radius;
    }

    /**
     * Select a marker in the associated Frame points and store the index in this shape
     *
     * @param index the index
     */
    public final void select(int index) {
        // An index outside the points list is ignored and the previous selection stays.
        if (!points.isEmpty() && isValidIndex(index)) {
            this.selectedIndex = index;
        }
    }

    /**
     * Draw the Measurepoints.
     *
     * @param canvas the canvas
     * @param mapper the viewport for the image
     */
    protected void drawBase(Canvas canvas, PointMapper mapper) {
        MeasureDrawing.drawMarkers(canvas, this, mapper);
    }

    /**
     * Draw measurepoints, labels, loupe etc.
     *
     * @param canvas the canvas
     * @param mapper the viewport for the measured shape
     * @param bitmap the image
     */
    public final void draw(Canvas canvas, PointMapper mapper, Bitmap bitmap) {
        if (!enabled) {
            return;
        }

        // marker point overlay
        drawBase(canvas, mapper);

        // selected marker
        drawSelected(canvas, mapper);

        // Line and arrow labels need two different existing points and non-empty text, or they are
        // skipped. Path labels are checked on their own further down.
        if( labels != null && labels.size() > 0) {
            for (Annotation l : labels) {
                if(!l.visible)
                    continue;

                if( isValidIndex(l.startIndex) && isValidIndex(l.endIndex) && l.startIndex != l.endIndex && l.text.length() > 0) {
                    if( l.kind == Annotation.Kind.LINE ) {
                        MeasureDrawing.drawLabelAbove(canvas, l.text, getPoint(l.startIndex), getPoint(l.endIndex),
                            l.textSize, mapper, l.paint);
                    } else if( l.kind == Annotation.Kind.ARROW) {
                        MeasureDrawing.drawLabelBelow(canvas, l.text, getPoint(l.startIndex), getPoint(l.endIndex),
                            l.textSize, mapper, l.paint);
                    }
                }

                // Path label
                if (l.path != null && l.kind == Annotation.Kind.PATH) {
                    MeasureDrawing.drawPathLabel(canvas, l.text, l.path, l.textSize,
                            l.paint);
                }
            }
        }

        // zoom for current selected point
        if (visible && hasSelection() && magnifying) {
            MeasureDrawing.drawLoupe(canvas, getPoint(selectedIndex), mapper, bitmap, magnifierRadius);
        }
    }


    /**
     * Enables or disables drawing of this shape.
     *
     * @param enable the enable
     */
    public final void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Draw the current selected node on the canvas.
     *
     * @param canvas the canvas
     * @param mapper the offset/zoom transformer
     */
    protected void drawSelected(Canvas canvas, PointMapper mapper) {
        if (visible && hasSelection()) {
            PointF actualPoint = getPoint(selectedIndex);
            float radius = handleRadius;
            PaintConfig paintConf = paint;
            // A new Paint is built from the current PaintConfig on every draw, so style changes
            // show on the next frame.
            Paint paintMarker = new Paint();
            paintMarker.setColor(paintConf.secondaryColor);
            paintMarker.setStrokeWidth(DensityUtils.dpToPx(paintConf.strokeWidth));
            paintMarker.setStyle(paintConf.style);
            paintMarker.setAntiAlias(true);
            MeasureDrawing.drawPoint(canvas, actualPoint, radius, mapper, paintMarker);
        }
    }

    /**
     * Shows or hides the selected marker and the loupe.
     *
     * @param visible the visible
     */
    public final void setEditable(boolean visible) {
        this.visible = visible;
    }

    /**
     * Gets the paint configuration.
     *
     * @return the paint object
     */
    public final PaintConfig getPaintStyle() {
        return paint;
    }

    /**
     * Sets selected point to -1, default value.
     */
    public final void deselect() {
        selectedIndex = -1;
    }

    /**
     * Has selection boolean.
     *
     * @return true if the selected index is a valid point index
     */
    public final boolean hasSelection() {
        // The check is made against the current point count, so a selection can become invalid
        // when the points are replaced.
        return selectedIndex >=0 && selectedIndex < points.size();
    }

    /**
     * Gets selected index.
     *
     * @return the selectedIndex
     */
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns whether the shape is drawn.
     *
     * @return the enabled state
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns whether the selected marker is shown.
     *
     * @return the visible state
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Marks the shape as modified.
     */
    public final void markModified() {
        modified = true;
    }

    /**
     * Returns modification state of the shape.
     *
     * @return the bool
     */
    public final boolean isModified() {
        return modified;
    }

    /**
     * Enable magnifier if the shape is currently modified
     */
    public final void enableMagnifier() {
        // This has no effect until markModified has been called; before that, magnifying stays
        // false.
        magnifying = modified;
    }

    /**
     * Dont render the magnifier
     */
    public final void disableMagnifier() {
        magnifying = false;
    }

    /**
     * Gets Handle Radius.
     *
     * @return the handle radius
     */
    public final float getHandleRadius() {
        return handleRadius;
    }

    /**
     * Gets the marker labels of the shape.
     *
     * @return the labels
     */
    public final List<Annotation> getLabels() {
        return labels;
    }
}
