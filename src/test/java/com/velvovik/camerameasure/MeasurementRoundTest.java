/*
 * Integration tests for MainActivity's measuring flow: a full round of photo, alignment steps and
 * result, the camera permission prompts, the result marker, a photo sent from another app, and the
 * drawer's about entry. Before each test, setUp registers two cameras, grants the camera
 * permission and builds MainActivity; tests that need a refusal revoke the permission again.
 * takePhoto plays the camera screen end to end, while label and result read the step label and
 * result text so that assertions compare plain strings.
 */
package com.velvovik.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.pupildistancemetercustom.R;
import com.velvovik.vtplib.cameramodule.CameraActivity;
import com.velvovik.vtplib.guihelper.AboutActivity;
import com.velvovik.vtplib.imagemeasure.ZoomListenerDispatcher;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurementRoundTest {

	private MainActivity main;

	@Before
	public void setUp() {
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		// commit rather than apply writes the flag synchronously, before MainActivity is built and
		// can read it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("firstCamLaunch", true).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String label() {
		TextView label = (TextView) main.findViewById(R.id.tvStepLabel);
		// A hidden label reads as the empty string, which is how the tests tell that no step
		// prompt is showing.
		return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
	}

	private static void writePhoto(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Takes a photo on the camera screen, which the host's camera leaves empty: a real one is put in. */
	private void takePhoto() throws Exception {
		// Reads the request that the camera button made with startActivityForResult. This must
		// come right after that click, since the call takes the queued request.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), request.getComponent().getClassName());
		Activity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
		View takePic = camera.findViewById(com.velvovik.vtplib.cameramodule.R.id.takePic);
		takePic.performClick();
		// Advances the scheduler clock ten seconds in one-second steps so that each delayed task
		// after the shutter click runs in turn.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		}
		// The camera is a private field named camera on the first child of the camera frame, read
		// by reflection; renaming that field breaks this test.
		java.lang.reflect.Field field = ((FrameLayout) camera.findViewById(com.velvovik.vtplib.cameramodule.R.id.flCameraFrame)).getChildAt(0).getClass().getDeclaredField("camera");
		field.setAccessible(true);
		Camera device = (Camera) field.get(((FrameLayout) camera.findViewById(com.velvovik.vtplib.cameramodule.R.id.flCameraFrame)).getChildAt(0));
		shadowOf(device).invokeAutoFocusCallback(true, device);
		View confirm = camera.findViewById(com.velvovik.vtplib.cameramodule.R.id.rlImageConfirmOverlay);
		// Polls for at most about 2 s (100 tries of 20 ms of real time), idling the main looper
		// each time, until the confirm overlay shows.
		for (int i = 0; i < 100 && confirm.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		camera.findViewById(com.velvovik.vtplib.cameramodule.R.id.ibUsePic).performClick();
		Intent result = shadowOf(camera).getResultIntent();
		// The file at the path named by taken_image_uri must hold a JPEG before main receives the
		// result.
		writePhoto(new File(Uri.parse(result.getStringExtra("taken_image_uri")).getPath()));
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
	}

	private void drag(PointF imagePoint, float dx) {
		// Converts the image point to view coordinates first, so the drag lands on the point at
		// whatever scale the photo has; the move is horizontal by dx view pixels.
		PointF at = main.photoView.toViewPoint(imagePoint);
		main.photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		main.photoView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, at.x + dx, at.y, 0));
		main.photoView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, at.x + dx, at.y, 0));
	}

	private String result() {
		return ((TextView) main.findViewById(R.id.tvResult)).getText().toString();
	}

	@Test
	public void wholeRoundRecordsAndAveragesReadings() throws Exception {
		// The step order checked below runs as follows. Take picture, then photo loaded with no
		// label, then align_rol with the reference line off, then align_ruler with it on and
		// visible. Back returns to align_rol, and the flow then goes forward again to the result.
		assertEquals(main.getString(R.string.pdm_states_take_pic), label());
		main.cameraButton.performClick();
		takePhoto();
		assertNotNull(main.photoView.getDrawable());
		assertEquals("", label());
		assertEquals(View.GONE, main.findViewById(R.id.backButton).getVisibility());

		main.cameraButton.performClick();
		assertEquals(main.getString(R.string.pdm_states_align_rol), label());
		assertTrue(main.controller.getShape() != null && main.controller.getReferenceLine().isEnabled() == false);
		main.cameraButton.performClick();
		assertEquals(main.getString(R.string.pdm_states_align_ruler), label());
		assertTrue(main.controller.getReferenceLine().isEnabled() && main.controller.getReferenceLine().isVisible());
		main.findViewById(R.id.backButton).performClick();
		assertEquals(main.getString(R.string.pdm_states_align_rol), label());
		main.cameraButton.performClick();

		// PD 0.3 of the photo's width over a card line of 0.4 of it: 0.75 of 85.6 mm.
		main.cameraButton.performClick();
		assertEquals("PD 64.0 mm", result());
		assertEquals(1, ((ListView) main.findViewById(R.id.lvHistory)).getAdapter().getCount());

		// A second photo on which the pupils lie further apart.
		main.cameraButton.performClick();
		takePhoto();
		main.cameraButton.performClick();
		// Moves point 1 of the frame 40 view pixels to the right so that the second reading
		// differs from the first.
		drag(main.controller.getShape().getPoints().isEmpty() ? null : ((com.velvovik.vtplib.imagemeasure.shape.Frame) main.controller.getShape()).getPoint(1), 40);
		main.cameraButton.performClick();
		main.cameraButton.performClick();
		assertEquals(2, ((ListView) main.findViewById(R.id.lvHistory)).getAdapter().getCount());
		// With two readings in the history, the shown result no longer matches the first round's
		// value, and a confidence percentage appears.
		assertNotEquals("PD 64.0 mm", result());
		String confidence = ((TextView) main.findViewById(R.id.tvConfPercent)).getText().toString();
		assertFalse(confidence.isEmpty() || confidence.startsWith("0.0"));

		main.findViewById(R.id.backButton).performClick();
		assertEquals(main.getString(R.string.pdm_states_take_pic), label());
		assertEquals("", result());
	}

	private View barAction(String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		main.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Returns the last matching view in traversal order; with no match, get throws.
		return found.get(found.size() - 1);
	}

	@Test
	public void cameraIsAskedForAndARefusalShowsTheBar() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		main.cameraButton.performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		// -1 is PackageManager.PERMISSION_DENIED. With a rationale allowed, the bar offers Retry,
		// which must ask again with a new request.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
		barAction("Retry").performClick();
		assertTrue(asked != shadowOf(main).getLastRequestedPermission());

		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
		// Without a rationale the bar offers Settings instead, which opens the app's details page.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
		barAction("Settings").performClick();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// 0 is PERMISSION_GRANTED; once the permission is granted, the same result goes straight
		// on to the camera screen.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
		assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void markerOnTheResultIsTakenOffByBack() throws Exception {
		// Jumps straight to the result state without taking a photo. Clicking the result places
		// the marker, which hides the camera button and shows Back.
		main.setMeasureState(main.resultState);
		main.findViewById(R.id.tvResult).performClick();
		ZoomListenerDispatcher listeners = main.photoView.getViewListener();
		assertEquals(View.VISIBLE, main.findViewById(R.id.backButton).getVisibility());
		assertEquals(View.GONE, main.cameraButton.getVisibility());
		main.findViewById(R.id.backButton).performClick();
		assertEquals(View.VISIBLE, main.cameraButton.getVisibility());
		// Back must take the marker off without replacing the photo view's listener object.
		assertTrue(listeners == main.photoView.getViewListener());
	}

	@Test
	public void aSentPhotoOpensForMeasuring() throws Exception {
		File sent = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg");
		writePhoto(sent);
		// A file URI in EXTRA_STREAM, as a share from another app sends, must load the photo
		// without showing Back.
		Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sent));
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(opened.photoView.getDrawable());
		assertEquals(View.GONE, opened.findViewById(R.id.backButton).getVisibility());
	}

	@Test
	public void aboutFromTheDrawerShowsTheApp() {
		android.view.ViewGroup nav = (android.view.ViewGroup) main.findViewById(com.velvovik.vtplib.guihelper.R.id.vtplib_guihelper_nav_view);
		// The drawer's third child is taken as the about entry; reordering the drawer items breaks
		// this test.
		nav.getChildAt(2).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		assertTrue(about.getCharSequenceExtra("about_text").toString().contains("Pupil Distance Meter"));
	}
}
