/*
 * Exercises the camera capture screen under Robolectric with shadow cameras and a shadow
 * accelerometer. Each test registers fake cameras before building the screen, then drives buttons
 * and overlays by id and inspects the preview, the result intent and stored preferences. A shot
 * runs from the take button, through an autofocus callback fired by hand, to the confirm overlay.
 * The screen returns its extras only after the shot is used. Setup marks help as already seen, so
 * the tutorial only appears in the one test that clears that flag.
 */
package com.velvovik.vtplib.cameramodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

	/**
	 * Every extra the screen's result must carry after a shot is used; the first test checks each
	 * one by name.
	 */
	private static final String[] EXTRAS = {"cam_id", "taken_image_uri", "V_angle", "H_angle", "focal", "pic_w", "pic_h"};

	@Before
	public void setUp() {
		// Help has been seen already, so the tutorial does not cover the screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("firstCamLaunch", true).commit();
	}

	/**
	 * Camera ids run from 0 to count - 1, and each camera's facing equals its id, so id 0 faces
	 * back and id 1 faces front.
	 */
	private static void addCameras(int count) {
		for (int id = 0; id < count; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	/**
	 * Takes the preview to be the first child of the camera frame; a layout that puts another view
	 * first would break this cast.
	 */
	private static CameraPreview preview(Activity activity) {
		return (CameraPreview) ((FrameLayout) activity.findViewById(R.id.flCameraFrame)).getChildAt(0);
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Takes a picture and waits for the file to be written and the confirm overlay to show. */
	private static void shoot(Activity activity) throws InterruptedException {
		activity.findViewById(R.id.takePic).performClick();
		Camera camera = preview(activity).camera;
		// The shadow camera never focuses by itself, so the test fires the autofocus callback with
		// success, which lets the capture go on.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// Polls up to 100 times with 20 ms sleeps, about two seconds in all. Sleeping gives the
		// file write time to finish, and idling runs whatever it posted. If the overlay never
		// appears, the caller's assertion reports it.
		for (int i = 0; i < 100 && !shown(activity, R.id.rlImageConfirmOverlay); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void shotIsConfirmedAndReturnsAllExtras() throws Exception {
		addCameras(2);
		Activity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		shoot(activity);
		assertTrue(shown(activity, R.id.rlImageConfirmOverlay));
		// While the shot is being confirmed, the main overlay is gone, not merely invisible.
		assertEquals(View.GONE, activity.findViewById(R.id.rlCameraMainOverlay).getVisibility());
		// Nothing is shown yet from the empty shot: rotating must leave it alone.
		activity.findViewById(R.id.ibRotatePic).performClick();

		// Using the picture sets RESULT_OK with the extras and finishes the screen.
		activity.findViewById(R.id.ibUsePic).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		for (String extra : EXTRAS) {
			assertTrue(extra, result.hasExtra(extra));
		}
		// The image URI points at the screen's temporary file, whose name contains cam_tmpimg.
		assertTrue(result.getStringExtra("taken_image_uri").contains("cam_tmpimg"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void retakeReturnsToThePreview() throws Exception {
		addCameras(1);
		Activity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		shoot(activity);
		// Retake swaps the overlays back: the main overlay becomes visible and the confirm overlay
		// gone.
		activity.findViewById(R.id.ibRetakePic).performClick();
		assertTrue(shown(activity, R.id.rlCameraMainOverlay));
		assertEquals(View.GONE, activity.findViewById(R.id.rlImageConfirmOverlay).getVisibility());
	}

	@Test
	public void pictureHintCountsDownBeforeTheShot() {
		addCameras(1);
		Intent intent = new Intent().putExtra("picture_hint", "Look up");
		// The hint extra is shown unchanged in the custom hint view.
		Activity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		assertEquals("Look up", ((android.widget.TextView) activity.findViewById(R.id.tvCustomShotHint)).getText().toString());
		activity.findViewById(R.id.takePic).performClick();
		// With a hint set, the take button starts the timer overlay instead of shooting at once.
		assertTrue(shown(activity, R.id.rlTimerOverlay));
	}

	@Test
	public void switchCyclesCamerasAndExitKeepsTheChoice() {
		addCameras(2);
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		Activity activity = controller.get();
		// Reads the live preview's cameraId; with two cameras, one switch must land on the other
		// id.
		int first = preview(activity).cameraId;
		assertTrue(activity.findViewById(R.id.switchCam).isEnabled());
		activity.findViewById(R.id.switchCam).performClick();
		int second = preview(activity).cameraId;
		assertNotEquals(first, second);

		activity.findViewById(R.id.exitCam).performClick();
		// The full teardown runs before the stored choice is read, so whichever lifecycle step
		// writes it has already run.
		controller.pause().stop().destroy();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// A default of -1 tells a missing entry apart from either real camera id.
		assertEquals(second, activity.getSharedPreferences("cam_prefs", Context.MODE_PRIVATE).getInt("cameraId", -1));
	}

	/**
	 * Sends the same accelerometer reading 60 times with x fixed at 0, so only the y and z axes
	 * tilt the device.
	 */
	private static void tilt(ShadowSensorManager sensors, Sensor accelerometer, float y, float z) {
		for (int i = 0; i < 60; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {0f, y, z}).build());
		}
	}

	@Test
	public void tiltShowsTheLevelHintAndLevelStartsTheAutoCapture() {
		addCameras(1);
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowManager = shadowOf(manager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowManager.addSensor(accelerometer);
		Activity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// The sensor overlay shows as soon as an accelerometer exists.
		assertTrue(shown(activity, R.id.rlSensorOverlay));
		// y 9.65 and z 1.7 put the device about 10° off upright, since atan(1.7 / 9.65) ≈ 10°. At
		// that tilt the hint becomes fully opaque and shooting is blocked.
		tilt(shadowManager, accelerometer, 9.65f, 1.7f);
		assertEquals(1f, activity.findViewById(R.id.tvSensorHintOverlay).getAlpha(), 0.01f);
		assertTrue(!activity.findViewById(R.id.takePic).isEnabled());

		activity.findViewById(R.id.cbAutoCapture).performClick();
		// Turning on auto capture does not start the timer while the device is still tilted.
		assertFalse(shown(activity, R.id.rlTimerOverlay));
		// y 9.8 and z 0 put gravity entirely on the y axis, so the device is upright: the hint
		// fades out and the auto-capture timer starts.
		tilt(shadowManager, accelerometer, 9.8f, 0f);
		assertEquals(0f, activity.findViewById(R.id.tvSensorHintOverlay).getAlpha(), 0.01f);
		assertTrue(shown(activity, R.id.rlTimerOverlay));
		// Tilting again cancels the running timer.
		tilt(shadowManager, accelerometer, 9.65f, 1.7f);
		assertFalse(shown(activity, R.id.rlTimerOverlay));
	}

	@Test
	public void helpShowsOnFirstLaunchAndBackClosesIt() {
		// Clearing the default preferences drops the firstCamLaunch flag written in setUp, so the
		// tutorial appears.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		addCameras(1);
		Activity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// Idles the looper so posted work has run before the overlay is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.findViewById(R.id.flCameraOverlay);
		assertTrue(root.findViewWithTag("TUTORIAL_OVERLAY") != null);
		// While the tutorial is up, the back key is consumed (onKeyDown returns true), and
		// consuming it removes the overlay.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(root.findViewWithTag("TUTORIAL_OVERLAY") == null);
		// The help button brings the same tutorial back on demand.
		activity.findViewById(R.id.helpCam).performClick();
		assertTrue(root.findViewWithTag("TUTORIAL_OVERLAY") != null);
	}

	@Test
	public void noCameraShowsItsDialog() {
		// The screen is only created at this point, and no camera is registered yet.
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).create();
		// Before any camera is open, a layout 1 px wide has nothing to scale the preview to.
		preview(controller.get()).layout(0, 0, 1, 300);
		// The host still opens a camera after that, so it gets one once the screen has counted none.
		addCameras(1);
		controller.start().resume();
		// The latest dialog is the no-camera one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Can't find camera on this device.", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog cancels the result and finishes the screen; the idle lets the
		// click's effects run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		assertTrue(controller.get().isFinishing());
	}
}
