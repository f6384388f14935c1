package com.velvovik.vtplib.imagemeasure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velvovik.vtplib.image.BitmapUtils;
import com.velvovik.vtplib.image.DensityUtils;
import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.state.ShapeRegistry;
import com.velvovik.vtplib.imagemeasure.state.ShapeState;
import com.velvovik.vtplib.imagemeasure.state.UndoStack;
import com.velvovik.vtplib.imagemeasure.shape.ImageMeasureTool;
import com.velvovik.vtplib.imagemeasure.listener.DrawListener;
import com.velvovik.vtplib.imagemeasure.listener.PointMapper;
import com.velvovik.vtplib.imagemeasure.listener.ZoomListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the overlay shapes for a zoomable image, lets a touch grab and drag a shape point, and
 * records shape states for undo and redo.
 */
public class MeasureController implements ZoomListener {

    protected ZoomableImageView view;
    protected DrawListener      drawListener;

    /**
     * Shapes are drawn in list order, so the last shape is painted on top of the others.
     */
    protected List<ImageMeasureTool> shapes  = new ArrayList<>();
    public    TouchState             touchState = new TouchState();

    protected GestureDetectorCompat gestureDetector;
    /**
     * Stays null until startHistory is called; every history operation does nothing while it is
     * null.
     */
    protected UndoStack history  = null;
    /**
     * View capture taken when a modifiable point is grabbed, then passed to every shape when it is
     * drawn.
     */
    protected Bitmap    snapshot = null;

    public MeasureController(ZoomableImageView view) {
        this.view = view;

        gestureDetector = new GestureDetectorCompat(this.view.getContext(), new GestureListener());
    }

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            return isGestureEnabled();
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    }

    /**
     * Tap gestures are consumed only when a subclass returns true here.
     */
    protected boolean isGestureEnabled() { return false; }

    /**
     * Record the shape's state in the history unless it is already the current entry.
     *
     * @param shape Shape to be recorded.
     */
    protected final void recordSelection(ImageMeasureTool shape) {
        // Skips the push when the newest entry already belongs to this shape, so touching the same
        // shape repeatedly adds no duplicate entries.
        if (history != null &&
                (history.states.size() == 0 || !shape.uuid.equals(history.current().name))) {
            history.push(shape.toState());
        }
    }

    /**
     * Unlike recordSelection, this always pushes, so the state after a drag is kept even when it
     * follows that shape's selection entry.
     */
    protected final void recordShape(ImageMeasureTool shape) {
        if (history != null) {
            history.push(shape.toState());
        }
    }

    /**
     * Add the specified shape to the shape collection unless it is already present.
     *
     * @param shape Shape to be added.
     */
    public final void addShape(ImageMeasureTool shape) {
        // Duplicates are detected with equals, so an equal shape already in the list is not added
        // a second time.
        boolean found = false;
        if (shape != null) {
            for (ImageMeasureTool s : this.shapes) {
                if (s.equals(shape)) {
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            this.shapes.add(shape);
        }
    }

    /**
     * Remove the shape at the specified index from the current shape collection.
     *
     * @param index of the shape to be removed.
     *
     * @return Shape that has been removed.  If the index was out of range then null
     *         is returned.
     */
    public final ImageMeasureTool removeShape(int index) {
        ImageMeasureTool shape = null;

        if (index < 0 || index >= this.shapes.size()) {
            return null;
        }

        // The touch state refers to the list by index. If the selected shape were removed without
        // clearing it, it would point at whatever shape shifts into that slot.
        if (this.shapes.get(index).hasSelection()) {
            this.touchState.hit = false;
            this.touchState.hitIndex = -1;
            this.touchState.hitPointIndex = -1;
        }
        shape = this.shapes.remove(index);

        return shape;
    }

    /**
     * Rescale the shapes to the given size.
     *
     * @param w new width.
     * @param h new height.
     */
    public final void resizeShapes(int w, int h) {
        for (ImageMeasureTool shape : this.shapes) {
            shape.setScale(w, h);
        }
    }

    /**
     * Set the background image of the zoom view.
     *
     * @param image displayed on the zoom view.
     */
    public final void setImage(Bitmap image) {
        if (image == null) {
            return;
        }
        this.view.setImageBitmap(image);
    }

    protected void onTouchEnded(View view) {

    }

    @Override
    public final void onSizeChanged(ZoomableImageView view, int w, int h) {
    }

    /**
     * Draw the various overlays to the view in response to a draw event.
     *
     * @param view where the draw operation occurs
     * @param canvas that should be used
     */
    @Override
    public void onDrawOverlay(ZoomableImageView view, Canvas canvas) {
        for (ImageMeasureTool shape : this.shapes) {
            int imageWidth;
            int imageHeight;

            // The scale follows the drawable's intrinsic size, so shape positions stay tied to
            // image pixels. Without a drawable, the view's own size is used.
            if (this.view != null) {
                // Adjust shape scale to the current image dimensions
                if (this.view.getDrawable() != null) {
                    imageWidth = this.view.getDrawable().getIntrinsicWidth();
                    imageHeight = this.view.getDrawable().getIntrinsicHeight();
                } else {
                    imageWidth = this.view.getWidth();
                    imageHeight = this.view.getHeight();
                }
                shape.setScale(imageWidth, imageHeight);
            }
            shape.draw(canvas, view, snapshot);
        }
        // Called after every overlay draw, once all shapes are painted.
        if (drawListener != null) {
            drawListener.requestRedraw();
        }
    }

    public final void setDrawListener(DrawListener listener) {
        this.drawListener = listener;
    }

    /**
     * Select the shape point nearest to the touch position within the touch radius
     * and move the selected shape to the end of the shape list.
     *
     * @param mapper maps shape points for comparison with the touch position
     * @param pt touch position
     * @param touchRadius radius around the touch position in pixels
     */
    protected final void findNearestPoint(PointMapper mapper, PointF pt, float touchRadius) {
        // Starting at zero means only points closer than touchRadius qualify, because dist is the
        // distance minus the radius. With a 30 px radius, a point 12 px away scores -18 and beats
        // a point 25 px away at -5.
        float bestDistance = 0.0f;
        this.touchState.hit = false;
        for (ImageMeasureTool shape : this.shapes) {
            // Clear the shape's previous selection
            shape.deselect();
            // Every shape is deselected first, so at most one shape holds a selection when this
            // call returns.
            if (shape.isEnabled() && shape.isVisible()) {
                for (int idx = 0; idx < shape.getPoints().size(); idx++) {
                    PointF nearest = mapper.toViewPoint(shape.getPoint(idx));
                    float dx = nearest.x - pt.x;
                    float dy = nearest.y - pt.y;
                    float dist = (float)Math.sqrt((dx * dx) + (dy * dy)) - touchRadius;

                    if (dist < bestDistance)  {
                        bestDistance = dist;
                        this.touchState.hit = true;
                        // indexOf is needed because the for-each loop gives no index.
                        this.touchState.hitIndex = this.shapes.indexOf(shape);
                        this.touchState.hitPointIndex = idx;
                        // The gap from the touch to the point is kept, so a drag moves the point
                        // by the finger's motion instead of snapping it under the finger.
                        this.touchState.offsetX = dx;
                        this.touchState.offsetY = dy;
                    }
                }
            }
        }
        if (this.touchState.hit) {
            this.shapes.get(this.touchState.hitIndex).select(this.touchState.hitPointIndex);
        }

        int selected = -1;
        for (int i = 0; i < this.shapes.size(); i++) {
            if (shapes.get(i).hasSelection()) {
                selected = i;
                break;
            }
        }

        /*
         * If this is one of the shapes that is selected then re-add it to the end of the
         * list so that it will be visible ahead of the others.
         */
        if (selected >= 0) {
            ImageMeasureTool shape = removeShape(selected);

            addShape(shape);

            // removeShape cleared the touch state and addShape moved the shape, so the hit is
            // restored with the shape's new index at the end of the list.
            this.touchState.hit = true;
            this.touchState.hitIndex = this.shapes.indexOf(shape);
            this.touchState.hitPointIndex = shape.getSelectedIndex();
        }
    }

    public final List<ImageMeasureTool> getShapes() {
        return this.shapes;
    }

    public final ImageMeasureTool getFirstShape() {
        ImageMeasureTool shape = null;

        if (this.shapes.isEmpty()) {
            return null;
        }

        if (this.shapes.size() > 0)     {
            shape = this.shapes.get(0);
        }

        return shape;
    }

    public final ImageMeasureTool getSelectedShape() {
        ImageMeasureTool selection = null;

        for (ImageMeasureTool shape : this.shapes) {
            if (shape.hasSelection()) {
                selection = shape;
                break;
            }
        }

        return selection;
    }

    public final void startHistory() {
        this.history = new UndoStack();
    }

    public final void clearHistory() {
        if (this.history != null && this.history.states.size() > 0) {
            this.history.states.clear();
        }
    }

    public final boolean canUndo() {
        return (this.history != null && this.history.canUndo());
    }

    public final boolean canRedo() {
        return (this.history != null && this.history.canRedo());
    }

    public final void undo() {
        if (canUndo()) {
            String currentName = this.history.current().name;
            ShapeState state = this.history.undo();
            // The entry reached is applied only when it belongs to the same shape as the previous
            // current entry. Otherwise one more step back is taken and that entry is applied.
            if (state.name.equals(currentName)) {
                applyEntry(state);
            } else {
                state = this.history.undo();
                applyEntry(state);
            }
            this.view.invalidate();
        }
    }

    public final void redo() {
        if (canRedo()) {
            String currentName = this.history.current().name;
            ShapeState state = this.history.redo();
            // Same rule as undo: a step that lands on another shape's entry is followed by one
            // more step forward.
            if (state.name.equals(currentName)) {
                applyEntry(state);
            } else {
                state = this.history.redo();
                applyEntry(state);
            }
            this.view.invalidate();
        }
    }

    public final void redraw() {
        this.view.invalidate();
    }

    private ImageMeasureTool findShape(String name) {
        for (int s = 0; s < shapes.size(); s++) {
            if (shapes.get(s).uuid.equals(name)) {
                return shapes.get(s);
            }
        }
        return null;
    }

    private void applyEntry(ShapeState state) {
        // A null state is ignored.
        if (state == null) {
            return;
        }

        // Shapes are matched by comparing their uuid with the state's name.
        ImageMeasureTool shape = findShape(state.name);
        if (shape != null) {
            shape.restorePoints(state);
        } else  {
            shape = (ImageMeasureTool) ShapeRegistry.createShape(state.type);
            shape.uuid = state.name;
            shape.restorePoints(state);
            addShape(shape);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent evt) {
        PointF pt = new PointF();
        // Touch radius in pixels
        float touchRadius = DensityUtils.dpToPx(view, touchState.touchRadius);

        pt.x = evt.getX();
        pt.y = evt.getY();

        // Masking strips the pointer index, so multi-touch actions match their base constants.
        switch (evt.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The cast requires the touched view to implement PointMapper.
                findNearestPoint((PointMapper) view, pt, touchRadius);

                if (touchState.hit) {
                    ImageMeasureTool shape = shapes.get(touchState.hitIndex);
                    recordSelection(shape);
                    // If the shape is modifiable then create a snapshot and display the magnifier.
                    if (shape.isModified()) {
                        // The snapshot is the photo in its own coordinates, taken before the
                        // magnifier is turned on, and it is passed to every shape on later draws.
                        snapshot = BitmapUtils.getBitmapFromImageView(this.view);
                        shape.enableMagnifier();
                    }
                    view.invalidate();
                    onTouchEnded(view);
                    return gestureDetector.onTouchEvent(evt);
                }
                onTouchEnded(view);
                return gestureDetector.onTouchEvent(evt);
            case MotionEvent.ACTION_POINTER_DOWN:
                // There is no break, so a second finger ends the drag the same way as lifting the
                // finger: the shape is recorded and the magnifier is hidden.
            case MotionEvent.ACTION_UP:
                if (touchState.hit) {
                    recordShape(shapes.get(touchState.hitIndex));
                    shapes.get(touchState.hitIndex).disableMagnifier();
                    touchState.hit = false;
                }
                view.invalidate();
                onTouchEnded(view);
                return gestureDetector.onTouchEvent(evt);
            case MotionEvent.ACTION_MOVE:
                if (!touchState.hit) {              // If not a point then no drag support
                    onTouchEnded(view);
                    return gestureDetector.onTouchEvent(evt);
                }

                pt.x += touchState.offsetX;
                pt.y += touchState.offsetY;

                // Clamped to the view's size so a point cannot be dragged off the view.
                pt.x = PointUtils.clamp(pt.x, this.view.getWidth());
                pt.y = PointUtils.clamp(pt.y, this.view.getHeight());

                shapes.get(touchState.hitIndex).movePoint(
                        touchState.hitPointIndex, ((PointMapper) view).toImagePoint(pt), true);
                view.invalidate();
                onTouchEnded(view);
                gestureDetector.onTouchEvent(evt);
                // A drag always reports the event as handled, whatever the gesture detector
                // returns.
                return true;
            default:
                onTouchEnded(view);
                return gestureDetector.onTouchEvent(evt);
        }
    }
}
