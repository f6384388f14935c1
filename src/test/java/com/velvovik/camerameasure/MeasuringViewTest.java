/*
 * Unit tests for the touch layer over ZoomableImageView. They cover a MeasureTouchHandler with a
 * full-mode PupilDistanceShape, a MeasureTouchController with an icon marker, and the view's own
 * zoom. photoView builds a throwaway Activity that holds a 400 × 400 view laid out by hand, and
 * touch synthesises multi-pointer events on a rising clock. The asserts compare points to within
 * half a pixel. Every test makes its own view, so the activity and time fields only carry state
 * within one test.
 */
package com.velvovik.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Looper;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velvovik.camerameasure.shapes.PupilDistanceShape;
import com.velvovik.camerameasure.shapes.ReferenceLineShape;
import com.velvovik.camerameasure.shapes.RotatableShape;
import com.velvovik.pupildistancemetercustom.R;
import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.ZoomableImageView;
import com.velvovik.vtplib.imagemeasure.listener.ZoomListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MeasuringViewTest {

	private Activity activity;
	/**
	 * Event time in ms, raised by 100 before each event so that events keep their order and two
	 * taps land 100 ms apart.
	 */
	private long time;

	/** A 400 x 400 photo in a 400 x 400 view: view and image pixels coincide. */
	private ZoomableImageView photoView() {
		return photoView(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
	}

	private ZoomableImageView photoView(Bitmap photo) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZoomableImageView view = new ZoomableImageView(activity, Robolectric.buildAttributeSet().build());
		view.setImageBitmap(photo);
		activity.setContentView(view, new ViewGroup.LayoutParams(400, 400));
		// Measured and laid out directly with exact 400 × 400 specs so that the view has its size
		// before the first draw and before any touch.
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 400);
		draw(view);
		return view;
	}

	private static void draw(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
	}

	private void touch(View view, int action, float... xy) {
		// xy holds x, y pairs, one per pointer; pointer ids follow their index, counting up from
		// 0.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int p = 0; p < count; p++) {
			props[p] = new MotionEvent.PointerProperties();
			props[p].id = p;
			coords[p] = new MotionEvent.PointerCoords();
			coords[p].x = xy[2 * p];
			coords[p].y = xy[2 * p + 1];
		}
		time += 100;
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void drag(View view, float x0, float y0, float x1, float y1) {
		touch(view, MotionEvent.ACTION_DOWN, x0, y0);
		touch(view, MotionEvent.ACTION_MOVE, x1, y1);
		touch(view, MotionEvent.ACTION_UP, x1, y1);
	}

	private static float scaleOf(ZoomableImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// MSCALE_X reads the horizontal scale. For a 400-pixel image in a 400-pixel view the
		// fitted scale is 1, as the zoom test's reset expects.
		return values[Matrix.MSCALE_X];
	}

	private static void assertPoint(float x, float y, PointF p) {
		assertEquals(x, p.x, 0.5f);
		assertEquals(y, p.y, 0.5f);
	}

	private MeasureTouchHandler handlerWithFullPd(ZoomableImageView view, PupilDistanceShape pd) {
		MeasureTouchHandler handler = new MeasureTouchHandler(view);
		view.setViewListener(handler);
		// fullMode must be set before resetPoints so that the reset lays out the full-mode point
		// set, which the first test checks is five points.
		pd.fullMode = true;
		pd.resetPoints();
		handler.addShape(pd);
		handler.state = new MeasurePair(pd, new ReferenceLineShape());
		draw(view);
		return handler;
	}

	@Test
	public void dragKeepsFullModeGuidesOnThePdLine() {
		ZoomableImageView view = photoView();
		PupilDistanceShape pd = new PupilDistanceShape();
		handlerWithFullPd(view, pd);
		assertEquals(5, pd.getPoints().size());

		// Point 0 starts at (140, 160) and point 1 at (260, 160). Dragging point 0 to (100, 200)
		// makes the line run to (260, 160), so its first third lies at (100 + 160/3, 200 − 40/3),
		// about (153.3, 186.7).
		drag(view, 140, 160, 100, 200);

		assertPoint(100, 200, pd.getPoint(0));
		for (int guide = 3; guide <= 4; guide++) {
			PointF onLine = PointUtils.closestPointOnSegment(pd.getPoint(0), pd.getPoint(1), pd.getPoint(guide));
			assertPoint(onLine.x, onLine.y, pd.getPoint(guide));
		}
		assertPoint((pd.getPoint(3).x + pd.getPoint(4).x) / 2, (pd.getPoint(3).y + pd.getPoint(4).y) / 2, pd.getPoint(2));
		// The guides keep their place along the line: a third and two thirds of it, as before.
		assertPoint(100 + 160 / 3f, 200 - 40 / 3f, pd.getPoint(3));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loupeShowsThePhotoUnderTheFinger() {
		// An 800 x 600 photo fitted at half size, black but for a red square around (600, 300).
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLACK);
		android.graphics.Paint red = new android.graphics.Paint();
		red.setColor(Color.RED);
		new Canvas(photo).drawRect(570, 270, 630, 330, red);
		ZoomableImageView view = photoView(photo);
		PupilDistanceShape pd = new PupilDistanceShape();
		handlerWithFullPd(view, pd);
		pd.markModified();
		PointF from = view.toViewPoint(pd.getPoint(0));
		// Image coordinates go through toViewPoint so that the finger lands where the red square
		// is drawn at the fitted scale.
		PointF to = view.toViewPoint(new PointF(600, 300));
		touch(view, MotionEvent.ACTION_DOWN, from.x, from.y);
		// No ACTION_UP follows, so the finger is still down while the view is drawn.
		touch(view, MotionEvent.ACTION_MOVE, to.x, to.y);

		Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// The loupe sits 60 px above the finger; a point beside its centre mark.
		assertEquals(Color.RED, screen.getPixel((int) to.x + 15, (int) to.y - 60 + 15));
	}

	@Test
	public void aCancelledGrabIsNotDraggedByTheNextTouch() {
		ZoomableImageView view = photoView();
		PupilDistanceShape pd = new PupilDistanceShape();
		handlerWithFullPd(view, pd);
		touch(view, MotionEvent.ACTION_DOWN, 260, 160);
		// CANCEL ends the grab of point 1 taken on DOWN. The later drag starts far from every
		// point, and point 1 must stay at (260, 160).
		touch(view, MotionEvent.ACTION_CANCEL, 260, 160);
		drag(view, 20, 380, 30, 370);
		assertPoint(260, 160, pd.getPoint(1));
	}

	@Test
	public void undoAndRedoRestorePointsAndAreHarmlessWhenEmpty() {
		ZoomableImageView view = photoView();
		PupilDistanceShape pd = new PupilDistanceShape();
		MeasureTouchHandler handler = handlerWithFullPd(view, pd);
		// Undo before startHistory, then undo and redo on an empty history, must neither throw nor
		// change anything.
		handler.undo();
		handler.startHistory();
		handler.undo();
		handler.redo();

		drag(view, 140, 160, 100, 200);
		assertTrue(handler.canUndo());
		// One drag is one history step. A single undo brings point 0 back from (100, 200) to (140,
		// 160), and the extra undo after it changes nothing.
		handler.undo();
		assertPoint(140, 160, pd.getPoint(0));
		handler.undo();
		handler.redo();
		assertPoint(100, 200, pd.getPoint(0));
		handler.redo();
		assertFalse(handler.canRedo());

		// Undo brings back a shape that was taken off the view.
		drag(view, 100, 200, 120, 180);
		handler.removeShape(0);
		handler.undo();
		assertEquals(pd.uuid, handler.getFirstShape().uuid);
	}

	@Test
	public void everyListenerOfTheViewSeesADrag() {
		ZoomableImageView view = photoView();
		handlerWithFullPd(view, new PupilDistanceShape());
		final int[] moves = {0};
		// The counting listener is set after the handler and returns false, yet it must still get
		// the drag's single MOVE.
		view.setViewListener(new ZoomListener() {
			public void onSizeChanged(ZoomableImageView v, int w, int h) {}
			public void onDrawOverlay(ZoomableImageView v, Canvas canvas) {}
			public boolean onTouch(View v, MotionEvent event) {
				moves[0] += event.getActionMasked() == MotionEvent.ACTION_MOVE ? 1 : 0;
				return false;
			}
		});
		drag(view, 140, 160, 100, 200);
		assertEquals(1, moves[0]);
	}

	@Test
	public void zoomStaysWithinItsClamps() {
		ZoomableImageView view = photoView();
		view.setMaxZoom(2);
		touch(view, MotionEvent.ACTION_DOWN, 150, 200);
		// POINTER_DOWN with index 1 in the action's pointer-index bits adds the second finger, and
		// the two fingers start 100 px apart.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200);
		// Spreading the fingers to 400 px apart asks for 4×, which maxZoom 2 caps at 2.
		touch(view, MotionEvent.ACTION_MOVE, 0, 200, 400, 200);
		assertEquals(2f, scaleOf(view), 0.01f);
		// Pinching to 20 px apart would go below the fitted scale, so the scale stops at 1.
		touch(view, MotionEvent.ACTION_MOVE, 190, 200, 210, 200);
		assertEquals(1f, scaleOf(view), 0.01f);
		touch(view, MotionEvent.ACTION_UP, 190, 200);

		view.setDoubleZoom(7);
		// Two taps at one spot, 100 ms apart on the event clock, form a double tap; with
		// doubleZoom 7 set, the scale ends at 5.
		touch(view, MotionEvent.ACTION_DOWN, 200, 200);
		touch(view, MotionEvent.ACTION_UP, 200, 200);
		touch(view, MotionEvent.ACTION_DOWN, 200, 200);
		touch(view, MotionEvent.ACTION_UP, 200, 200);
		assertEquals(5f, scaleOf(view), 0.01f);
		view.resetMatrix();
		assertEquals(1f, scaleOf(view), 0.01f);
	}

	@Test
	public void iconMarkerIsPlacedDraggedAndRecoloured() {
		ZoomableImageView view = photoView();
		MeasureTouchController controller = new MeasureTouchController(view);
		view.setViewListener(controller);
		RotatableShape marker = new RotatableShape();
		marker.attachIcon(VectorDrawableCompat.create(activity.getResources(), android.R.drawable.ic_menu_camera, activity.getTheme()), Color.BLACK);
		controller.addShape(marker);
		draw(view);
		assertPoint(140, 160, marker.getPoint(0));

		// A drag inside the icon moves all of it; the touch shows the guides.
		touch(view, MotionEvent.ACTION_DOWN, 170, 220);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(marker.showGuides);
		touch(view, MotionEvent.ACTION_MOVE, 180, 230);
		// The points move by 20, 20, the step between the two MOVE events, rather than 30, 30 from
		// the DOWN. Point 0 goes from (140, 160) to (160, 180), and point 3 from (200, 240) to
		// (220, 260).
		touch(view, MotionEvent.ACTION_MOVE, 200, 250);
		touch(view, MotionEvent.ACTION_UP, 200, 250);
		assertPoint(160, 180, marker.getPoint(0));
		assertPoint(220, 260, marker.getPoint(3));

		// A tap on the colour dot opens the picker; a swatch recolours the icon.
		touch(view, MotionEvent.ACTION_DOWN, 220, 220);
		touch(view, MotionEvent.ACTION_UP, 220, 220);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("color_picker");
		assertNotNull(picker);
		int[] colors = activity.getResources().getIntArray(R.array.frame_colors_2);
		// The third swatch in the picker's grid must set style to the third entry of
		// frame_colors_2.
		View red = findSwatches(picker.getDialog().getWindow().getDecorView()).getChildAt(2);
		red.performClick();
		assertEquals(colors[2], marker.icon.style);
	}

	@Test
	public void aMarkerWithoutAnIconStillMoves() {
		RotatableShape marker = new RotatableShape();
		// With no icon attached, setScale, translateAll and movePoint must still run, and point 0
		// must land exactly where movePoint put it.
		marker.setScale(400, 400);
		marker.translateAll(20, 0, true);
		marker.movePoint(0, new PointF(80, 200), true);
		assertPoint(80, 200, marker.getPoint(0));
	}

	private static ViewGroup findSwatches(View root) {
		// Depth-first search for the first GridLayout under the dialog's decor view; null if there
		// is none.
		if (root instanceof android.widget.GridLayout) {
			return (ViewGroup) root;
		}
		if (root instanceof ViewGroup) {
			for (int c = 0; c < ((ViewGroup) root).getChildCount(); c++) {
				ViewGroup found = findSwatches(((ViewGroup) root).getChildAt(c));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
