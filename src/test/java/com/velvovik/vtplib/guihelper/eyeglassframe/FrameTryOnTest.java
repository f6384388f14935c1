/*
 * Runs the eyeglass frame try-on end to end with native graphics, so photos are really encoded and
 * drawn. A blank photo is sent to the main screen and measured by pressing its camera button
 * through each step. The try-on screen is then built from the intent the main screen starts.
 * Touches are given in image coordinates and converted by the zoomable face view, and each one is
 * stamped 30 ms after the last. The first test places, drags, scales, recolours, removes and
 * re-adds frames, then opens the advert card and shares the result; the second picks a frame with
 * no photo at all.
 */
package com.velvovik.vtplib.guihelper.eyeglassframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.velvovik.camerameasure.MainActivity;
import com.velvovik.vtplib.guihelper.R;
import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.ZoomableImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTryOnTest {

	/**
	 * Set by whichever setup path the test takes; the helpers below read it.
	 */
	private EyeframeTryonActivity tryOn;
	private ZoomableImageView face;
	/**
	 * Event clock shared by all touches in a test; it only ever moves forward.
	 */
	private long time = SystemClock.uptimeMillis();

	/** Measures a sent 400 x 300 photo with the shapes where they start, then opens the try-on. */
	private void openFromMeasuredPhoto() throws Exception {
		// The photo is written to the app cache so the main screen can open it by file URI.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Three presses take the measurement to its end, with each shape left at its starting
		// point.
		for (int step = 0; step < 3; step++) {
			main.cameraButton.performClick();
		}
		main.findViewById(com.velvovik.pupildistancemetercustom.R.id.btnTryOn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The try-on is built from the very intent the main screen started, so it receives the
		// measured data.
		tryOn = Robolectric.buildActivity(EyeframeTryonActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		face = (ZoomableImageView) tryOn.findViewById(R.id.ivFace);
	}

	/**
	 * Frame cards sit two levels inside the frame list; index counts the cards in order.
	 */
	private View frameCard(int index) {
		ViewGroup list = (ViewGroup) tryOn.findViewById(R.id.rvFrames);
		return ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(index);
	}

	private void touch(int action, PointF imagePoint) {
		// Converting through the view keeps gestures in image pixels whatever zoom the view
		// applies.
		PointF at = face.toViewPoint(imagePoint);
		time += 30;
		face.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at.x, at.y, 0));
	}

	private void drag(PointF from, PointF to) {
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, new PointF((from.x + to.x) / 2, (from.y + to.y) / 2));
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
	}

	@Test
	public void framesArePickedMovedScaledRecolouredRemovedAndShared() throws Exception {
		openFromMeasuredPhoto();
		assertNotNull(face.getDrawable());

		frameCard(0).performClick();
		EyeglassFrameTool frame = (EyeglassFrameTool) tryOn.tryonRenderer.getFirstShape();
		// The frame's pupils (30 and 90 of its 120 units) sit on the measured pupils (140, 120) and
		// (260, 120): 2 image pixels a unit, so its top left corner (2, 6) is at (84, 90).
		assertEquals(84, frame.getPoint(0).x, 1);
		assertEquals(90, frame.getPoint(0).y, 1);
		// Point 1 lies 232 px, which is 116 frame units, to the right of point 0.
		assertEquals(316, frame.getPoint(1).x, 1);

		// The first move inside the frame starts the drag; the frame follows from there.
		drag(new PointF(130, 135), new PointF(150, 145));
		// From (130, 135) to (150, 145) the midpoint is (140, 140). The frame follows from there
		// by (10, 5), so its corner moves from (84, 90) to (94, 95).
		assertEquals(94, frame.getPoint(0).x, 1);
		assertEquals(95, frame.getPoint(0).y, 1);

		float width = PointUtils.distance(frame.getPoint(0), frame.getPoint(1));
		// Dragging point 1 down and right by 30 px enlarges the frame and tilts it, so the two
		// points no longer share a y.
		drag(frame.getPoint(1), new PointF(frame.getPoint(1).x + 30, frame.getPoint(1).y + 30));
		assertTrue(PointUtils.distance(frame.getPoint(0), frame.getPoint(1)) > width);
		assertNotEquals(frame.getPoint(0).y, frame.getPoint(1).y, 1);

		// A tap on point 2 opens the colour picker dialog fragment.
		touch(MotionEvent.ACTION_DOWN, frame.getPoint(2));
		touch(MotionEvent.ACTION_UP, frame.getPoint(2));
		// Idles so the fragment transaction has committed before the fragment is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment picker = (DialogFragment) tryOn.getFragmentManager().findFragmentByTag("color_picker");
		// The swatch grid is the first child of the dialog's custom area; swatch 2 must set the
		// tint to entry 2 of frame_colors_2.
		GridLayout swatches = (GridLayout) ((ViewGroup) picker.getDialog().findViewById(android.R.id.custom)).getChildAt(0);
		swatches.getChildAt(2).performClick();
		assertEquals(tryOn.getResources().getIntArray(R.array.frame_colors_2)[2], frame.model.tintColor);

		// Each hide reuses its animator, which keeps a single update listener.
		ValueAnimator hide = ReflectionHelpers.getField(tryOn.tryonRenderer, "deselectAnimator");
		// Reads the animator's private update listener list by reflection.
		assertEquals(1, ((java.util.List<?>) ReflectionHelpers.getField(hide, "mUpdateListeners")).size());
		// Picking the card of the frame already shown removes that frame; picking another card
		// adds one.
		frameCard(0).performClick();
		assertTrue(tryOn.tryonRenderer.getShapes().isEmpty());
		frameCard(1).performClick();
		assertEquals(1, tryOn.tryonRenderer.getShapes().size());

		// The fourth pick slides in the advert card for the Pro app.
		frameCard(0).performClick();
		frameCard(1).performClick();
		// One second of looper time lets the slide-in finish before visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, tryOn.adCard.getVisibility());
		assertEquals("Pupil Distance Meter Pro", tryOn.adCard.title.getText().toString());
		assertNotEquals("", tryOn.adCard.description.getText().toString());
		tryOn.findViewById(R.id.infoview_btnLink).performClick();
		// The card's link opens the store listing of the other app.
		assertEquals("market://details?id=com.example.pupildistancemeterpro", shadowOf(tryOn).getNextStartedActivity().getDataString());

		// Sharing writes the picture and sends it as a JPEG content URI through a chooser.
		shadowOf(tryOn).clickMenuItem(R.id.tryon_share);
		Intent chooser = shadowOf(tryOn).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", sent.getType());
		Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", picture.getScheme());
		// The shared picture must be readable and yield at least one byte.
		assertTrue(tryOn.getContentResolver().openInputStream(picture).read() >= 0);
	}

	@Test
	public void withoutPhotoOrEyesAFrameIsPickedAndUnpickedWithNothingDrawn() {
		// Built with no photo and no measured eyes, only a title extra.
		tryOn = Robolectric.buildActivity(EyeframeTryonActivity.class, new Intent().putExtra("extra_title", "Frames")).setup().get();
		frameCard(0).performClick();
		frameCard(0).performClick();
		// Nothing creates a renderer on this path, and the card ends unselected after the second
		// click.
		assertEquals(null, tryOn.tryonRenderer);
		assertEquals(false, frameCard(0).isSelected());
	}
}
