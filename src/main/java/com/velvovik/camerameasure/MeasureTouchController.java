/*
 * Lets the user drag the image's first shape as a whole by touching inside its rotated outline
 * away from its handle points; touches on a handle or outside the shape go on to the base
 * MeasureController. dragState carries the gesture from ACTION_DOWN through ACTION_MOVE to
 * ACTION_UP, and lastPoint holds the previous touch position in view pixels. A touch down fades
 * the shape's handles in through one reused ValueAnimator. A touch up fades them out through
 * another, at once if the touch began outside the shape and after 2.5 s otherwise.
 * isGestureEnabled also opens a color picker for the selected shape's icon.
 */
package com.velvovik.camerameasure;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.velvovik.camerameasure.shapes.IconMarker;
import com.velvovik.camerameasure.shapes.RotatableShape;
import com.velvovik.pupildistancemetercustom.R;
import com.velvovik.vtplib.image.ActivityUtils;
import com.velvovik.vtplib.image.DensityUtils;
import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.MeasureController;
import com.velvovik.vtplib.imagemeasure.ZoomableImageView;
import com.velvovik.vtplib.imagemeasure.listener.PointMapper;
import com.velvovik.vtplib.imagemeasure.shape.ImageMeasureTool;

/**
 * Touch controller for the ImageView input:
 * drags the first shape, animates its guides and lets the user pick its icon color.
 *
 */
public final class MeasureTouchController extends MeasureController {

    /**
     * The constants run from 1 to 6 in declaration order; this class assigns or tests only IDLE,
     * PRESSED, DRAGGING and RELEASED.
     */
    static final class TouchState {
        public static final int IDLE = 1;
        public static final int PRESSED = IDLE + 1;
        public static final int DRAGGING = PRESSED + 1;
        public static final int PINCHING = DRAGGING + 1;
        public static final int ROTATING = PINCHING + 1;
        public static final int RELEASED = ROTATING + 1;

        private static final int[] VALUES = new int[]{IDLE, PRESSED,DRAGGING,PINCHING,ROTATING, RELEASED};

        protected TouchState() {

        }
    }

    private ValueAnimator exitAnimator;
    private ValueAnimator enterAnimator;
    private PointF lastPoint;
    /**
     * Starts at 0, which matches none of the TouchState constants until the first ACTION_DOWN.
     */
    private int dragState;

    private void animateEnter(RotatableShape shape) {

        // When guides are already shown, only a pending or running fade-out is stopped, with its
        // listeners removed first so its onAnimationEnd cannot hide them.
        if (shape.showGuides) {
            // cancel exit animation
            if (exitAnimator != null) {
                exitAnimator.removeAllListeners();
                exitAnimator.cancel();
            }
            return;
        }
        // The handle radius grows from 0 to 10 with no delay.
        runAnimator(shape,enterAnimator, 0, 10, 0);

    }

    private void animateExit(RotatableShape shape, int delay) {
        // There is nothing to hide while guides are off; any earlier fade-out is cancelled so only
        // one runs.
        if (!shape.showGuides)
            return;

        if (exitAnimator != null) {
            exitAnimator.removeAllListeners();
            exitAnimator.cancel();
        }
        // The delay is in milliseconds; onTouch passes 0 or 2500.
        runAnimator(shape,exitAnimator, 10, 0, delay);
    }

    private void runAnimator(final RotatableShape where, ValueAnimator what, float from, float to, int delay) {
        if (what == null)
            return;
        // True for the enter run (0 to 10) and false for the exit run; onAnimationEnd stores it as
        // both the guides' visibility and the shape's editability.
        final boolean fadeToShow = (to > from);

        what.setFloatValues(from, to);
        what.setDuration(150).setStartDelay(delay);
        // This interpolator lets the radius swing briefly outside the from-to range at both ends
        // before it settles.
        what.setInterpolator(new AnticipateOvershootInterpolator());

        // Reused animators would otherwise gather one more lifecycle and update listener on every
        // run.
        what.removeAllListeners();
        what.removeAllUpdateListeners();
        what.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newScale = ((Float) animation.getAnimatedValue());
                where.setHandleRadius(newScale);
                redraw();
            }
        });
        what.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator a) {
                where.showGuides = true;
                // Parsed as (active and point selected) or dragging; listeners are removed before
                // cancel so onAnimationEnd cannot apply fadeToShow while the user is interacting.
                if (where.hasSelection()
                        && touchState.hit
                        || (dragState == TouchState.DRAGGING)) {
                    a.removeAllListeners();
                    a.cancel();
                    return;
                }
            }


            // This also runs on cancel while listeners are still attached, which is why every
            // cancel in this class removes them first; an exit fade turns guides and editing off
            // together.
            @Override
            public void onAnimationEnd(Animator animator) {
                where.setEditable(where.showGuides = fadeToShow);
            }


            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        what.start();
    }

    @Override
    public void onDrawOverlay(ZoomableImageView view, Canvas canvas) {
        super.onDrawOverlay(view,canvas);
    }

    @Override
    public boolean isGestureEnabled(){

        // The selected shape must be a RotatableShape or the cast throws; with no selection,
        // gestures are disabled.
        RotatableShape shape = (RotatableShape) getSelectedShape();
        if(shape==null)
            return false;
        // mode 2 lets the user pick the color of the shape's icon
        if(shape.getSelectedIndex()==2) {
            final IconMarker icon = shape.icon;

            // The dialog needs an Activity for its fragment manager; without one no picker opens,
            // but true is still returned.
            final Activity activity = ActivityUtils.getActivity(view.getContext());
            if (activity != null) {
                int[] colors =activity.getResources().getIntArray(R.array.frame_colors_2);

                // A new picker is built and shown on every call while index 2 is selected, and the
                // icon's current style is passed as the preselected color.
                ColorPickerDialog cp = new ColorPickerDialog();
                    cp.initialize(
                            R.string.color_picker_default_title,
                            colors,
                            icon.style,
                            colors.length);
                    cp.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int color) {
                            // The chosen color is kept in style, so the next picker starts from
                            // it, and it tints the drawable at once.
                            icon.style = color;
                            icon.icon.setTint(color);
                            redraw();
                        }
                    });
                cp.show(activity.getFragmentManager(), "color_picker");
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PointF point = new PointF();

        // touchRadius is in dp; converting it to pixels keeps the hit area the same physical size
        // on screens of any density.
        final float threshold = DensityUtils.dpToPx(v, touchState.touchRadius);
        point.x = event.getX();
        point.y = event.getY();

        ImageMeasureTool entity = getFirstShape();
        // Without a first shape or its points there is nothing to drag, so the base controller
        // handles the event.
        if (entity == null || entity.getPoints().isEmpty())
            return super.onTouch(v, event);


        // Reads points 0, 1 and 3; the edge from point 0 to point 1 gives the shape's rotation.
        PointF p_0 = entity.getPoint(0);
        PointF p_1 = entity.getPoint(1);
        PointF p_3 = entity.getPoint(3);
        float deltaAngle = (float) Math.toDegrees(PointUtils.angle(p_0, p_1));
        // The view must implement PointMapper; the touch is mapped into image coordinates so it
        // can be tested against the shape's points.
        PointF p = ((PointMapper) v).toImagePoint(point);
        Matrix deltaMatrix = new Matrix();

        deltaMatrix.setRotate(-deltaAngle, p_0.x, p_0.y);

        // rotate around top point so the shape becomes axis aligned
        float[] pp = new float[]{
                p_0.x, p_0.y,
                p_1.x, p_1.y,
                p_3.x, p_3.y,
                p.x, p.y
        };
        deltaMatrix.mapPoints(pp);

        // The box spans rotated point 0 (left, top) to rotated point 1's x and point 3's y.
        // RectF.contains returns false when left >= right or top >= bottom, so if those rotated
        // points land left of or above point 0, no press can start a drag.
        RectF boundingBox = new RectF(
                pp[0],pp[1],
                pp[2],pp[5]);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragState = TouchState.IDLE;
                // findNearestPoint sets touchState.hit when a handle lies within threshold pixels
                // of the touch.
                findNearestPoint((PointMapper) v, point, threshold);
                if (touchState.hit) {
                    // On a handle hit the guides fade in and the event goes to the base controller
                    // instead of starting a drag.
                    animateEnter((RotatableShape) getFirstShape());
                    dragState = TouchState.IDLE;
                } else {
                    if (boundingBox.contains(pp[6], pp[7])) {
                        dragState = TouchState.PRESSED;
                        // lastPoint keeps raw view pixels, not image coordinates, because drag
                        // deltas are scaled from the view size below.
                        lastPoint.x = point.x;
                        lastPoint.y = point.y;
                        animateEnter((RotatableShape) getFirstShape());
                        // The event is consumed so the base controller does not also act on this
                        // press.
                        return true;
                    } else {
                        // A touch outside the shape makes the ACTION_UP branch hide the guides
                        // with no delay.
                        dragState = TouchState.RELEASED;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // A press becomes a drag on its first move that is still inside the box;
                // recordSelection is called once at that point and lastPoint is reset.
                if (dragState == TouchState.PRESSED && boundingBox.contains(pp[6], pp[7])) {
                    recordSelection(entity);
                    lastPoint.x = point.x;
                    lastPoint.y = point.y;
                    dragState = TouchState.DRAGGING;
                }
                if (dragState == TouchState.DRAGGING) {
                    // View-pixel deltas are scaled by the entity's scale over the view size, e.g.
                    // a 10 px move with scale width 1000 on a 500 px wide view gives diffX 20.
                    float diffX = ((point.x - lastPoint.x) * entity.getScale().width) / v.getWidth();
                    float diffY = ((point.y - lastPoint.y) * entity.getScale().height) / v.getHeight();
                    lastPoint.x = point.x;
                    lastPoint.y = point.y;
                    entity.translateAll(diffX,diffY,true);
                    v.invalidate();
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                // Any release hides the guides, at once when the touch started outside the shape
                // and 2500 ms later otherwise.
                if(dragState == TouchState.RELEASED)
                    animateExit((RotatableShape) getFirstShape(),0);
                else
                    animateExit((RotatableShape) getFirstShape(), 2500);
                // A finished drag goes back to IDLE and calls recordShape; other releases fall
                // through to the base controller. A press with no move stays PRESSED until the
                // next ACTION_DOWN resets it.
                if(dragState == TouchState.DRAGGING) {
                    dragState = TouchState.IDLE;
                    recordShape(entity);
                    return true;
                }
                break;
        }


        return super.onTouch(v, event);
    }

    /** Sets the touch state, for example back to none (0) when the controller is taken off. */
    public void setState(int state) {
        dragState = state;
    }

    public MeasureTouchController(ZoomableImageView view) {
        super(view);
        // The animators and lastPoint must exist before the first touch, since onTouch writes to
        // lastPoint with no null check.
        enterAnimator = new ValueAnimator();
        exitAnimator = new ValueAnimator();
        lastPoint = new PointF();

    }
}
