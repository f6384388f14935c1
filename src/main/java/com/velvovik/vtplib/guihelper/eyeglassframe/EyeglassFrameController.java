package com.velvovik.vtplib.guihelper.eyeglassframe;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.velvovik.vtplib.guihelper.GuiHelperIds;
import com.velvovik.vtplib.image.ActivityUtils;
import com.velvovik.vtplib.image.DensityUtils;
import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.MeasureController;
import com.velvovik.vtplib.imagemeasure.ZoomableImageView;
import com.velvovik.vtplib.imagemeasure.listener.PointMapper;
import com.velvovik.vtplib.imagemeasure.shape.ImageMeasureTool;

public final class EyeglassFrameController extends MeasureController {
    /**
     * Only IDLE, PRESSED, DRAGGING and DISABLED are set in this controller. This state is separate
     * from the inherited touchState, which holds touchRadius and hit.
     */
    static final class TouchState {
        public static final int IDLE = 1;        // Waiting for event
        public static final int PRESSED = 2;     // Pressed
        public static final int DRAGGING = 3;    // Dragging the shape
        public static final int ROTATING = 4;
        public static final int SCALING = 5;
        public static final int DISABLED = 6;    // Touch started outside the frame

        private static final int[] ALL_STATES = new int[] {IDLE, PRESSED, DRAGGING, ROTATING, SCALING, DISABLED};
        protected TouchState() { }
    }

    /**
     * The current touch state, one of {@link TouchState}
     */
    private int dragState = TouchState.IDLE;
    // The last touch point on screen (untransformed)
    private PointF lastTouch = new PointF();

    public EyeglassFrameController(ZoomableImageView view) {
        super(view);
        // Proximity is in dp and is turned into pixels for the current view on each touch.
        touchState.touchRadius = 25;      // View proximity set to 25dp
    }

    /**
     * There is one animator each for showing and hiding. runFrameAnimation clears listeners before
     * adding new ones, so reuse never stacks them.
     */
    private ValueAnimator selectAnimator = new ValueAnimator();
    private ValueAnimator deselectAnimator = new ValueAnimator();

    private void runFrameAnimation(final EyeglassFrameTool frame, ValueAnimator animator,
            float highValue, float lowValue, int delay) {
        if (animator == null)
            return;

        // Growing means 0 to 10. When it ends, showPoints and editable become true when growing
        // and false when shrinking.
        final boolean isExpanding = (lowValue > highValue);
        animator.setFloatValues(highValue, lowValue);
        // Runs for 150 ms. The delay holds back the start, which is how the hide waits after the
        // finger lifts.
        animator.setDuration(150).setStartDelay(delay);
        AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
        animator.setInterpolator(interpolator);
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator updated) {
                float value = (Float) updated.getAnimatedValue();
                frame.setHandleRadius(value);
                redraw();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
                // Start by showing points.
                frame.showPoints = true;
                if ((frame.hasSelection() && touchState.hit)
                        || (dragState == TouchState.DRAGGING)) {
                    // Listeners are removed before cancel. Otherwise cancel would still run
                    // onAnimationEnd, which would hide the points while a point is held or the
                    // frame is being dragged.
                    animation.removeAllListeners();
                    animation.cancel();
                }
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                frame.setEditable(frame.showPoints = isExpanding);
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * If the points are already shown, a pending delayed hide is stopped so they stay up.
     * Otherwise the handle radius grows from 0 to 10.
     */
    public final void expandFrame(final EyeglassFrameTool frame) {
        if (frame.showPoints) {
            // Points shown. Stop preset animation
            if (deselectAnimator != null) {
                deselectAnimator.removeAllListeners();
                deselectAnimator.cancel();
            }
        } else {
            runFrameAnimation(frame, selectAnimator, 0, 10, 0);
        }
    }

    /**
     * Does nothing when the points are hidden. An earlier hide is cancelled so that the new delay
     * replaces it rather than running alongside it.
     */
    public final void collapseFrame(EyeglassFrameTool frame, int delay) {
        if (!frame.showPoints)
            return;
        if (deselectAnimator != null) {
            deselectAnimator.removeAllListeners();
            deselectAnimator.cancel();
        }
        runFrameAnimation(frame, deselectAnimator, 10, 0, delay);
    }

    @Override
    public final void onDrawOverlay(ZoomableImageView view, Canvas canvas) {
        super.onDrawOverlay(view, canvas);
    }

    /**
     * Returns false with no selected shape and true otherwise. When selected index 2 is hit, it
     * opens a picker with frame_colors_2 and the current tint, and applies and redraws the chosen
     * colour.
     */
    @Override
    public final boolean isGestureEnabled() {
        EyeglassFrameTool tool = (EyeglassFrameTool)getSelectedShape();
        if (tool == null)
            return false;
        if (tool.getSelectedIndex() == 2) {
            final EyeglassFrame frame = tool.model;
            // No dialog is shown if no activity is found from the view's context.
            final Activity activity = ActivityUtils.getActivity(view.getContext());
            if (activity != null) {
                int[] frameColors = activity.getResources().getIntArray(
                        GuiHelperIds.ArrayRes.frame_colors_2);
                ColorPickerDialog dialog = new ColorPickerDialog();
                dialog.initialize(GuiHelperIds.StringRes.color_picker_default_title,
                        frameColors, frame.tintColor, frameColors.length);
                dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public final void onColorSelected(int color) {
                        frame.setTintColor(color);
                        redraw();
                    }
                });
                FragmentManager fm = activity.getFragmentManager();
                dialog.show(fm, "color_picker");
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        PointF touchPoint = new PointF();       // local
        float screenRadius = DensityUtils.dpToPx(v, this.touchState.touchRadius);    // radius in pixels

        touchPoint.x = event.getX();
        touchPoint.y = event.getY();
        // The first shape is always the one dragged here. Without points, all touches go to the
        // base controller.
        ImageMeasureTool baseFrame = getFirstShape();   // The first frame
        if (baseFrame == null || baseFrame.getPoints().isEmpty())
            // No editing allowed.
            return super.onTouch(v, event);

        // Axes
        PointF pt_0 = baseFrame.getPoint(0);    // Top left
        PointF pt_1 = baseFrame.getPoint(1);    // Top right
        PointF pt_3 = baseFrame.getPoint(3);    // bottom left

        // X (horizontal axis)
        float angle = (float) Math.toDegrees(PointUtils.angle(pt_0, pt_1));
        // The tilt of the top edge, from point 0 to point 1, in degrees.
        PointMapper pointMapper = (PointMapper)v;
        PointF imageTouchPoint = pointMapper.toImagePoint(touchPoint);

        // Create rotation matrix
        Matrix rotateMatrix = new Matrix();
        // Turning by -angle around point 0 makes the top edge level, so a plain RectF can test the
        // touch. The touch point, after toImagePoint, is turned along with the frame points.
        rotateMatrix.setRotate(-angle, pt_0.x, pt_0.y);
        float[] pts = {pt_0.x, pt_0.y, pt_1.x, pt_1.y, pt_3.x, pt_3.y, imageTouchPoint.x, imageTouchPoint.y};
        // rotate
        rotateMatrix.mapPoints(pts);
        // Built from point 0 (left, top), point 1's x (right) and point 3's y (bottom). If point 1
        // ends up left of point 0 or point 3 above it, the rect is empty and contains is always
        // false.
        RectF rectf = new RectF(pts[0], pts[1], pts[2], pts[5]);    // Top Right and bottom left Y
        // The mask drops the pointer index bits, so the cases compare the action alone.
        switch (event.getAction() & MotionEvent.ACTION_MASK ) {
            case MotionEvent.ACTION_DOWN: {
                dragState = TouchState.IDLE;
                // Sets touchState.hit. On a hit the event is not used here, so the base
                // controller handles the point.
                findNearestPoint(pointMapper, touchPoint, screenRadius);
                if (touchState.hit) {
                    // A point was hit. Go to edit mode
                    expandFrame((EyeglassFrameTool) getFirstShape());
                    dragState = TouchState.IDLE;
                } else {
                    // Check if the touch is inside the unrotated frame rectangle
                    if (rectf.contains(pts[6], pts[7])) {
                        dragState = TouchState.PRESSED;
                        lastTouch.x = touchPoint.x;
                        lastTouch.y = touchPoint.y;
                        // Show the edit points
                        expandFrame((EyeglassFrameTool) getFirstShape());
                        // Used here so the base controller does not also start a gesture on this
                        // down.
                        return true;        // Consume the event
                    } else {
                        // Clicking elsewhere
                        dragState = TouchState.DISABLED;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The first move still inside the rect turns a press into a drag. The selection is
                // recorded before any change.
                if (dragState == TouchState.PRESSED) {
                    if (rectf.contains(pts[6], pts[7])) {
                        // Start capturing the shape, apply move to dragged shape only
                        recordSelection(baseFrame);
                        lastTouch.x = touchPoint.x;
                        lastTouch.y = touchPoint.y;
                        dragState = TouchState.DRAGGING;
                    }
                }
                if (dragState == TouchState.DRAGGING) {
                    // Moving the entire rectangle

                    // Both touches go through the inverse projection, so the shape moves in image
                    // units. With a 2x zoom, a 10 px finger move becomes 5 units.
                    Matrix viewToWorld = new Matrix();
                    pointMapper.getProjectionMatrix().invert(viewToWorld);
                    float[] vals = {lastTouch.x, lastTouch.y, touchPoint.x, touchPoint.y};
                    viewToWorld.mapPoints(vals);
                    baseFrame.translateAll(vals[2] - vals[0], vals[3] - vals[1], true);
                    // Updated on every move so each step moves only by the change since the last
                    // one.
                    lastTouch.x = touchPoint.x;
                    lastTouch.y = touchPoint.y;
                    v.invalidate();
                    return true;        // consume the event
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                int delay;
                EyeglassFrameTool selectedFrame;
                // A touch that began outside the frame hides the points at once. Otherwise they
                // stay 2500 ms after the finger lifts.
                if (dragState == TouchState.DISABLED) {
                    selectedFrame = (EyeglassFrameTool) getFirstShape();
                    delay = 0;
                } else {
                    selectedFrame = (EyeglassFrameTool) getFirstShape();
                        /*
                         * Delay hiding the edit points after the pointer is lifted.
                         */
                    delay = 2500;
                }
                collapseFrame(selectedFrame, delay);
                // Records the shape once, at the end of each drag.
                if (dragState == TouchState.DRAGGING) {
                    dragState = TouchState.IDLE;
                    recordShape(baseFrame);  // Record the change.
                    return true;
                }
                break;
            }
        }
        return super.onTouch(v, event);
    }

    /** Mode 0 removes every frame, so that the next pick builds and registers a new one. */
    public final void setMode(int mode) {
        if (mode == 0) {
            shapes.clear();
            touchState.hit = false;
        }
    }
}
