/*
 * Runs a full-screen camera capture screen that returns a photo and the camera's reported view
 * angles, focal length and picture size to the caller. The capture flow is tracked in the `state`
 * field as IDLE, COUNTDOWN or SNAPSHOT, and `onReset` redraws the overlays to match it whenever
 * the preview or the state changes. An orientation sensor drives `onOrientationChanged`, which
 * enables shooting only while the device is held level and can start an automatic countdown.
 * `onResume` opens the camera and sensor, and `releaseCamera` (called from `onPause`) undoes all
 * of it and remembers the camera id. `onAreaChanged` sizes the face outline from the camera's view
 * angle.
 */
package com.velvovik.vtplib.cameramodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.vtplib.guihelper.AnalyticsTracker;
import com.velvovik.vtplib.guihelper.tutorial.TutorialHelper;
import com.velvovik.vtplib.guihelper.tutorial.TutorialOverlay;
import com.velvovik.vtplib.guihelper.tutorial.TutorialStep;
import com.velvovik.vtplib.image.BitmapUtils;
import com.velvovik.vtplib.image.MathUtils;
import com.velvovik.vtplib.image.SensorHelper;
import com.velvovik.vtplib.image.UsageTracker;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class CameraActivity extends Activity implements SensorHelper.OrientationListener, AreaListener {

	/**
	 * Integer constants for the capture flow held in `state`; `onReset` switches on these three
	 * values to pick which overlays are visible.
	 */
	static final class CaptureState {

		public static final int IDLE = 1;
		public static final int COUNTDOWN = 2;
		public static final int SNAPSHOT = 3;
		private static final int[] states = new int[] { IDLE, COUNTDOWN, SNAPSHOT };

		/**
		 * Returns a copy, so a caller that changes the returned array cannot alter the constants
		 * list.
		 */
		public static int[] getStates() {
			return states.clone();
		}

		protected CaptureState() {
		}
	}

	/**
	 * Current capture phase. Set by `startCountdown`, `resetCapture` and retake, and forced to
	 * SNAPSHOT in `onReset` whenever the preview reports a snapshot.
	 */
	private int state = CaptureState.IDLE;

	private CameraPreview cameraController;
	
	private FrameLayout cameraFrame;

	private TextView timerHint;
	private TextView sensorHint;
	private TextView shotHint;
	private TextView customShotHint;
	private LinearLayout shotHintOverlay;

	/**
	 * Copy of the launching intent's extras, or null when there were none; read for the tutorial
	 * ids and the face pattern setup.
	 */
	private Bundle extras;

	private RelativeLayout mainOverlay;
	private RelativeLayout confirmOverlay;
	private RelativeLayout timerOverlay;
	private RelativeLayout sensorOverlay;
	private AppCompatImageButton takePicButton;
	private AppCompatImageButton cancelPicButton;

	private CustomFaceOverlay faceOverlay;

	private ToneGenerator toneGenerator;

	AppCompatImageView takenImage;

    private SensorHelper.OrientationSensorBase orientationSensor;

    private TutorialOverlay tutorial;

    private int cameraCount = 0;

	private Handler handler;

	/**
	 * Remaining countdown ticks; the countdown runnable shows and decrements it once per second
	 * until it reaches 0.
	 */
	private int countdown = 0;
	/**
	 * True while the auto-capture checkbox is checked; the shot buttons are then disabled and a
	 * level device starts the countdown by itself.
	 */
	private boolean autoCapture = false;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before `setContentView`, which is why the title and
		// fullscreen setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LOW_PROFILE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
				);
		setContentView(R.layout.activity_camera);

		// `pictureHint` keeps its default empty string unless the intent carries `picture_hint`,
		// and an empty hint means the shutter takes the picture without a countdown.
		if(getIntent() != null){
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				extras = new Bundle(bundle);
				pictureHint = extras.getString("picture_hint", "");
			}
		}

		// check debugging
		debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		cameraFrame = (FrameLayout) findViewById(R.id.flCameraFrame);
		mainOverlay = (RelativeLayout) findViewById(R.id.rlCameraMainOverlay);
		confirmOverlay = (RelativeLayout) findViewById(R.id.rlImageConfirmOverlay);
		timerOverlay = (RelativeLayout) findViewById(R.id.rlTimerOverlay);
		sensorOverlay = (RelativeLayout) findViewById(R.id.rlSensorOverlay);

		// Resolves the theme's primary colour so the three control bars match the host app's
		// theme.
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
		@ColorInt int color = typedValue.data;

		FrameLayout controls = (FrameLayout) findViewById(R.id.flCameraControls);
		FrameLayout takenImageControls = (FrameLayout) findViewById(R.id.flTakenImageControls);
		FrameLayout timerControls = (FrameLayout) findViewById(R.id.flTimerControls);

		controls.setBackgroundColor(color);
		takenImageControls.setBackgroundColor(color);
		timerControls.setBackgroundColor(color);

		timerHint = (TextView) findViewById(R.id.tvTimerHintOverlay);

		sensorHint = (TextView) findViewById(R.id.tvSensorHintOverlay);
		shotHintOverlay = (LinearLayout) findViewById(R.id.llShotHintOverlay);
		shotHint = (TextView) findViewById(R.id.tvShotHint);
		customShotHint = (TextView) findViewById(R.id.tvCustomShotHint);

		cameraController = new CameraPreview(this);
		cameraFrame.addView(cameraController);

		takePicButton = (AppCompatImageButton) findViewById(R.id.takePic);
		cancelPicButton = (AppCompatImageButton) findViewById(R.id.cancelPic);

		AppCompatImageButton switchCamButton = (AppCompatImageButton) findViewById(R.id.switchCam);
		AppCompatImageButton exitCamButton = (AppCompatImageButton) findViewById(R.id.exitCam);
		AppCompatImageButton retakePicButton = (AppCompatImageButton) findViewById(R.id.ibRetakePic);
		AppCompatImageButton usePicButton = (AppCompatImageButton) findViewById(R.id.ibUsePic);

		takenImage = (AppCompatImageView) findViewById(R.id.ivTakenImage);

		faceOverlay = (CustomFaceOverlay) findViewById(R.id.ivFaceOutline);

		// The count is also checked in `onResume` as a fallback when the package manager reports
		// no camera feature.
		cameraCount = Camera.getNumberOfCameras();

		if (cameraCount > 1) {
			switchCamButton.setEnabled(true);
		}

		switchCamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance().sendEvent("Cam Module Custom Cam", " Switch Cam Btn");

				if (cameraController != null) {

					// Cycles through the camera ids and wraps at the count, e.g. with two cameras
					// id 1 goes back to 0; the old camera is released before the next one opens.
					int nextCameraId = (cameraController.cameraId + 1) % Camera.getNumberOfCameras();
					cameraController.release();
					cameraController.openCamera(nextCameraId);
					cameraController.startPreview();

				}
			}
		});

		cancelPicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetCapture();
			}
		});

		takePicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsTracker.getInstance().sendEvent("Cam Module Custom Cam", " Take Pic Btn");

				// With a picture hint the shot goes through a 2-second countdown that shows the
				// hint; otherwise `autoFocus` is called at once.
				if (cameraController != null) {
					if(pictureHint.length() > 0)
						startCountdown(2);
					else
						cameraController.autoFocus();
				}
			}
		});

		// Hidden gesture: four taps on the disabled shutter open the tutorial at the step for the
		// sensor overlay's close button.
		controls.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Rect bounds = new Rect();
				takePicButton.getHitRect(bounds);

				// Counts only finger-up events that land inside the shutter's hit rectangle while
				// the shutter is disabled, i.e. while tilted or in auto mode.
				if(!takePicButton.isEnabled() && bounds.contains((int)event.getX(), (int)event.getY()) && event.getAction() == MotionEvent.ACTION_UP) {
					debugTapCount++;
					if(debugTapCount > 3) {
						debugTapCount = 0;
						showTutorial();
						if(tutorial != null) {
							// jump straight to the tutorial step of the sensor overlay close button
							int closeSensorId = R.id.ibCloseSensorOverlay;
							TutorialStep step = TutorialHelper.findStep(closeSensorId);
							if (TutorialOverlay.isViewVisible(tutorial.rootView.findViewById(closeSensorId))) {
								if (tutorial.active) {
									tutorial.active = false;
									tutorial.clear();
									tutorial.rootView.removeView(tutorial.highlightView);
								}
								tutorial.stepIndex = TutorialHelper.steps.indexOf(step);
								tutorial.singleStep = true;
								tutorial.showStep(tutorial.rootView, tutorial.overlayView, TutorialHelper.steps.get(tutorial.stepIndex));
							}
						}
					}
				}

				// Returning false leaves the touch unconsumed, so the control bar's children still
				// receive it.
				return false;
			}
		});

		shotHintOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance().sendEvent("Cam Module Custom Cam", " Take Pic Scr");
				// The overlay's alpha is 1 only when `onOrientationChanged` finds the device
				// level, so taps on the screen take a picture only then.
				if ((takePicButton != null) && (v.getAlpha() >= 0.99)) {
					takePicButton.performClick();
				}
			}
		});

		exitCamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance().sendEvent("Cam Module Custom Cam", " Exit Btn");
				releaseCamera();
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		findViewById(R.id.ibRotatePic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance().sendEvent("Cam Module Custom Cam", " Rotate Pic Btn");
				// Rotates only the shown bitmap by 90°. The accumulated degrees are written into
				// the file's EXIF on accept. Nothing is rotated while no picture is shown.
				if (BitmapUtils.getBitmapFromImageView(takenImage) == null) return;
				takenImage.setImageBitmap(BitmapUtils.applyExifOrientation(BitmapUtils.getBitmapFromImageView(takenImage), ExifInterface.ORIENTATION_ROTATE_90));
				rotation = rotation + 90;
			}
		});

		retakePicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AnalyticsTracker.getInstance().sendEvent("Cam Module Custom Cam", " Re-Take Pic Btn");

				if (cameraController != null) {
					state = CaptureState.IDLE;
					cameraController.startPreview();
				}
			}
		});

		usePicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance().sendEvent("Cam Module Custom Cam", " Accept Pic Btn");

				// A result is only returned while a camera is open; otherwise the caller gets
				// RESULT_CANCELED.
				if (cameraController != null && cameraController.camera != null) {

					// Writes the accumulated rotation into the file's EXIF orientation tag. If
					// that fails the stack trace is printed and the result is still sent with the
					// file as is.
					File imageFile = cameraController.tempFile;
					try {
						ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
						exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(BitmapUtils.degreesToExifOrientation(rotation)));
						exifInterface.saveAttributes();
					} catch (IOException e) {e.printStackTrace();}

					Camera.Parameters p = cameraController.camera.getParameters();

					Intent intent = new Intent();

					intent.putExtra("cam_id", cameraController.cameraId);
					intent.putExtra("taken_image_uri", cameraController.tempFile.toURI().toString());
					// Each angle and the focal length come from the camera's parameter strings and
					// read as 0 when the camera leaves them out.
					intent.putExtra("V_angle", reported(p, "vertical-view-angle"));
					intent.putExtra("H_angle", reported(p, "horizontal-view-angle"));
					intent.putExtra("focal", reported(p, "focal-length"));
					intent.putExtra("pic_w", p.getPictureSize().width);
					intent.putExtra("pic_h", p.getPictureSize().height);

					setResult(RESULT_OK, intent);
				}
				else {
					setResult(RESULT_CANCELED);
				}

				finish();
			}
		});

		// Turning auto mode off cancels any running countdown. While it is on, the shutter and
		// screen tap are disabled and the cancel button is hidden.
		AppCompatCheckBox check = (AppCompatCheckBox) findViewById(R.id.cbAutoCapture);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AnalyticsTracker.getInstance().sendEvent("Cam Module Custom Cam", " Auto Mode");
				autoCapture = isChecked;
				if(!autoCapture)
					resetCapture();
				setShotButtonsEnabled(!autoCapture);
				cancelPicButton.setVisibility(autoCapture ? View.INVISIBLE : View.VISIBLE);
			}
		});

		AppCompatImageButton closeSensorButton = (AppCompatImageButton) findViewById(R.id.ibCloseSensorOverlay);
		closeSensorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // Asks for confirmation before the tilt sensor is switched off for the rest of
                // this activity's life.
                AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
                builder.setTitle(R.string.warning_text_sensor_turn_off_title).setMessage(R.string.warning_text_sensor_turn_off);
                builder.setPositiveButton(R.string.btn_text_turn_off, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is nulled so `onResume` does not restart the sensor.
                        // `onOrientationChanged` then treats the tilt as 0, which enables the shot
                        // buttons, and `onReset` hides the sensor overlay.
                        releaseSensors();
                        orientationSensor = null;
                        onOrientationChanged();
                        onReset();
                    }
                });
                builder.setNegativeButton(R.string.btn_text_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
			}
		});

        // Setup sensor
        SensorManager manager = SensorHelper.getSensorManager(this);
        // Prefers the rotation vector sensor, falls back to the accelerometer, and leaves the
        // field null when neither exists, which turns off all tilt gating.
        orientationSensor = null;
		if (SensorHelper.hasSensor(manager, Sensor.TYPE_ROTATION_VECTOR)) {
			orientationSensor = new SensorHelper.RotationVectorSensor(this);
		} else if (SensorHelper.hasSensor(manager, Sensor.TYPE_ACCELEROMETER)) {
			orientationSensor = new SensorHelper.AccelerometerSensor(this);
        }

		handler = new Handler();

		findViewById(R.id.helpCam).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance().sendEvent("Cam Module Custom Cam", " Tutorial Btn");
				showTutorial();
			}
		});

		if(pictureHint.length() > 0) customShotHint.setText(pictureHint);

		if(faceOverlay != null && extras != null){
			faceOverlay.setupFacePattern(extras);
		}


        AnalyticsTracker.getInstance().sendScreen("Cam Module Custom Cam Activity");

	}

    /**
     * Creates the tutorial overlay once, then reloads its steps on every call before starting it
     * if it is not already showing.
     */
    private void showTutorial() {

        FrameLayout mainContainer = (FrameLayout) findViewById(R.id.flCameraOverlay);

        if (tutorial == null) {
            tutorial = new TutorialOverlay(this, mainContainer);
        }

	    // `tutorial_ids` must hold at least three resource ids, used in order as the id, resource
	    // and text arrays; without it the built-in camera arrays are used.
	    if(extras != null && extras.getIntArray("tutorial_ids") != null) {
	    	int[] tutorialRes = extras.getIntArray("tutorial_ids");
		    TutorialHelper.loadSteps(this, tutorialRes[0], tutorialRes[1], tutorialRes[2]);
	    }
	    else {
		    TutorialHelper.loadSteps(this, R.array.cam_tutorial_id_array, R.array.cam_tutorial_res_array,
				    R.array.cam_tutorial_text_array);
	    }


        if (!tutorial.isShowing())
            tutorial.start();

    }

    /**
     * Stops the overlay and clears the loaded steps, so the next `showTutorial` must load them
     * again.
     */
    private void dismissTutorial() {
        if (tutorial != null)
            tutorial.stop();
        TutorialHelper.clearSteps();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When no camera is found, the dialog only finishes the activity once OK is pressed; the
        // rest of this method still runs.
        boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || cameraCount > 0;

        if (!hasCamera) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
            builder.setMessage("Can't find camera on this device.")
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

		// The id saved by `releaseCamera` is restored so the same camera reopens; -1 is used when
		// nothing was saved yet.
		if(cameraController == null)
			return;

		SharedPreferences settings = getSharedPreferences("cam_prefs", MODE_PRIVATE);
		cameraController.cameraId = settings.getInt("cameraId", -1);

		cameraController.listener = this;
		cameraController.open();

		// A preview left in the snapshot state stays stopped, so the taken picture stays on screen
		// across pause and resume.
		if (cameraController.previewState == CameraPreview.PreviewState.LIVE) {
			cameraController.startPreview();
		} else {
			cameraController.stopPreview();
		}

		// Sensor updates go to `onOrientationChanged`, and the face overlay also reads the same
		// sensor for its tilt.
		if (orientationSensor != null) {
			orientationSensor.setListener(this);
			orientationSensor.start();
            faceOverlay.setTiltSensor(orientationSensor);
		}

		// Calls the area and reset callbacks directly so the face outline and overlays match the
		// reopened camera at once.
		if(cameraController.listener != null && cameraController.previewRect != null)
			cameraController.listener.onAreaChanged(cameraController.previewRect);

		if(cameraController.listener != null)
			cameraController.listener.onReset();

        // The tutorial opens by itself only on the first launch; the stored flag stops it from
        // opening again.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("firstCamLaunch", false)) {
            showTutorial();
            prefs.edit().putBoolean("firstCamLaunch", true).apply();
        }

        // Paired with `endSession` in `onPause`.
        UsageTracker.getInstance().startSession();
    }

    @Override
	protected void onPause() {
		releaseCamera();

        UsageTracker.getInstance().endSession();
        super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK && tutorial != null && tutorial.isShowing()) {
            dismissTutorial();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Undoes what `onResume` set up and brings the capture flow back to IDLE. The controller's
     * listener is cleared so no area or reset callbacks arrive while paused.
     */
    final void releaseCamera() {

        // Stores the current camera id so the next onResume reopens the same camera. A camera
        // released already has no id, and the one stored then stays.
        SharedPreferences settings = getSharedPreferences("cam_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (cameraController.cameraId >= 0) editor.putInt("cameraId", cameraController.cameraId);
        editor.apply();

        if(cameraController != null) {
            cameraController.release();
            cameraController.listener = null;
        }
        // The sensor is stopped but the field keeps its object, so the next `onResume` restarts
        // it.
        releaseSensors();
        resetCapture();
        dismissTutorial();
    }

    /**
     * Stops updates and detaches both this activity and the face overlay from the sensor.
     */
    private void releaseSensors() {

        if (orientationSensor != null) {
            orientationSensor.stop();
            orientationSensor.clearListener();
            faceOverlay.setTiltSensor(null);
        }

    }

    /**
     * True for debuggable builds; `onReset` and `onOrientationChanged` then fill the camera and
     * sensor debug text views.
     */
    private boolean debugMode = false;
	private int debugTapCount = 0;

	/**
	 * Redraws all overlays for the current capture state and is called after every state change
	 * and from the preview controller as the listener.
	 */
	@Override
	public void onReset() {

		if(debugMode && cameraController != null) {
			TextView dView = ((TextView) findViewById(R.id.tvCameraDebug));
			dView.setVisibility(View.VISIBLE);
			StringBuilder info = new StringBuilder();
			String camInfo;
			if (cameraController.camera == null) {
				camInfo = "Camera is NULL";
			} else {
				Camera.Parameters params = cameraController.camera.getParameters();
				camInfo = info.append("Camera Id: " + cameraController.cameraId + "\n")
						.append("F: " + params.getFocalLength() + "\n")
						.append("Screen resolution: " + cameraController.screenSize.width + "x" + cameraController.screenSize.height + "\n")
						.append("Preview resolution: " + params.getPreviewSize().width + "x"
								+ params.getPreviewSize().height + "\n")
						.append("Picture resolution: " + params.getPictureSize().width + "x"
								+ params.getPictureSize().height + "\n")
						.append("Angle V: " + cameraController.camera.getParameters().getVerticalViewAngle() + "\n")
						.append("Angle H: " + cameraController.camera.getParameters().getHorizontalViewAngle() + "\n")
						.append("Camera State : " + cameraController.cameraState + "\n")
						.append("Preview State : " + cameraController.previewState + "\n").toString();
			}
			dView.setText(camInfo);
		}

		// A snapshot reported by the preview takes precedence over the activity's own state, which
		// moves the screen to the confirm overlay.
		if(cameraController != null && cameraController.previewState == CameraPreview.PreviewState.SNAPSHOT)
			state = CaptureState.SNAPSHOT;

		switch(state) {
			case CaptureState.IDLE: {
				mainOverlay.setVisibility(View.VISIBLE);
				confirmOverlay.setVisibility(View.GONE);
				timerOverlay.setVisibility(View.GONE);
				shotHint.setVisibility(autoCapture ? View.INVISIBLE : View.VISIBLE);
				cameraFrame.setVisibility(View.VISIBLE);
			}
			break;
			case CaptureState.COUNTDOWN: {
				mainOverlay.setVisibility(View.VISIBLE);
				confirmOverlay.setVisibility(View.GONE);
				timerOverlay.setVisibility(View.VISIBLE);
				shotHint.setVisibility(View.GONE);
				cameraFrame.setVisibility(View.VISIBLE);
			}
			break;
			case CaptureState.SNAPSHOT: {
				mainOverlay.setVisibility(View.GONE);
				confirmOverlay.setVisibility(View.VISIBLE);
				timerOverlay.setVisibility(View.GONE);
				cameraFrame.setVisibility(View.GONE);

				// Loads the photo only when the file exists and is not empty. The decode is posted
				// to the view so it runs later on the UI thread, and `rotation` is reset from the
				// file's EXIF so later rotate clicks add to it.
				final File taken = cameraController.tempFile;
				if(taken != null && taken.exists() && taken.length() > 0) {
					takenImage.post(new Runnable() {
						public void run() {
							Bitmap bitmap = BitmapUtils.decodeScaledForView(takenImage, taken.getAbsolutePath());
							if(bitmap != null) {
								takenImage.setImageBitmap(bitmap);
								rotation = BitmapUtils.orientationToDegrees(BitmapUtils.readExifOrientation(taken.getPath()));
							}
						}
					});
				}

			}
			break;
		}

        // Without a sensor there is no tilt hint to show.
        sensorOverlay.setVisibility(orientationSensor == null ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Cancels any pending countdown step, stops and frees the beep generator, returns to IDLE and
	 * redraws. It does nothing before `onCreate` has created the handler.
	 */
	private void resetCapture() {
		if(handler != null) {
			if(toneGenerator != null) {
				toneGenerator.stopTone();
				toneGenerator.release();
				toneGenerator = null;
			}
			// Removing all callbacks stops the countdown runnable from posting itself again.
			handler.removeCallbacksAndMessages(null);
			state = CaptureState.IDLE;
			onReset();
		}
	}

	/**
	 * The shutter's alpha follows its enabled state: 1.0 when usable and 0.5 when greyed out.
	 */
	private void setShotButtonsEnabled(boolean enabled) {
		shotHintOverlay.setEnabled(enabled);
		takePicButton.setEnabled(enabled);
		takePicButton.setClickable(enabled);
		takePicButton.setAlpha(takePicButton.isEnabled() ? 1.0f : 0.5f);
	}

	/**
	 * Starts a countdown that ends by calling `autoFocus`. It runs for 2 seconds from the shutter
	 * when a picture hint is set, and for 4 seconds in auto mode.
	 */
	private void startCountdown(int seconds) {

		state = CaptureState.COUNTDOWN;

		// Clears earlier runnables so two countdowns never tick on the same handler.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);

		countdown = seconds;

		// Created on demand because `resetCapture` releases and nulls it after every countdown.
		if(toneGenerator == null)
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 90);

		Runnable countdownRunnable = new Runnable() {
			@Override
			public void run() {

				// The first run is posted at once, so with 4 seconds the ticks run at 0, 1, 2 and
				// 3 s showing 4, 3, 2 and 1, and at 4 s the count is 0 and focusing starts.
				if(countdown > 0) {

					timerHint.setVisibility(View.VISIBLE);
					timerHint.setAlpha(1);
					timerHint.setScaleX(1);
					timerHint.setScaleY(1);

					// With a hint, the last two ticks show the hint text instead of a number.
					// Otherwise the number grows five-fold and fades out over 600 ms.
					if(pictureHint.length() > 0 && countdown <= 2) {
						timerHint.setText(pictureHint);
					}
					else {
						timerHint.setText(String.format(Locale.US, "%d", countdown));
						timerHint.animate().scaleYBy(5).scaleXBy(5).setDuration(600).alpha(0).start();
					}
					// Beeps only on the last three ticks, so a 4-second countdown beeps at 3, 2
					// and 1 and a 2-second one at 2 and 1.
					if(countdown <= 3) {
						toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 100);
					}
					countdown --;
					handler.postDelayed(this, 1000);
				}
				else {
					// The state stays COUNTDOWN here; `onReset` switches the screen only once the
					// preview reports a snapshot.
					timerHint.setVisibility(View.GONE);
					if(cameraController != null)
						cameraController.autoFocus();
					onReset();
				}
			}
		};

		handler.post(countdownRunnable);

        onReset();

    }

    /**
     * Scales the face outline to the size a 70 mm face would have in the preview. The factor is
     * 24.65 / (tan(half the wider view angle) × 70). For example, angles of 50° and 60° use 30°:
     * tan 30° × 70 ≈ 40.4, so the factor is about 0.61, and a 1000 px tall preview gets a 610 px
     * square outline.
     */
    @Override
    public void onAreaChanged(Rect previewRect) {

        if (faceOverlay != null && cameraController != null && cameraController.camera != null) {

            Camera.Parameters p = cameraController.camera.getParameters();
            double faceHeightMm = 70;
            float spaceFrame = 24.65f;

            float VA = reported(p, "vertical-view-angle");
            float HA = reported(p, "horizontal-view-angle");
            float dMax = Math.max(HA, VA); // use max view angle
            if (dMax <= 0) return; // no view angle reported: the outline keeps its size
            float angle = dMax/2; // use half of view angle
            float scale = (float) (spaceFrame / (Math.tan(Math.toRadians(angle))*faceHeightMm)); // use angle to calculate the scale

            Matrix m = faceOverlay.getImageMatrix();
            float scaledHeight = scale*previewRect.height();
            // Both sides use the preview height, so the target is a square centred on the preview.
            float scaledWidth = scale*previewRect.height();
            RectF src = new RectF(0, 0, faceOverlay.imageWidth, faceOverlay.imageHeight);
            RectF dst = new RectF(
                previewRect.centerX() - scaledWidth / 2,
                previewRect.centerY() - scaledHeight / 2,
                previewRect.centerX() + scaledWidth / 2,
                previewRect.centerY() + scaledHeight / 2
            );
            // CENTER fits the whole outline image into that square while keeping its aspect ratio.
            m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            faceOverlay.setImageMatrix(m);
            faceOverlay.requestLayout();
        }

    }

	/** A value the camera does not report, as some hosts leave out the view angles, reads as 0. */
	private static float reported(Camera.Parameters p, String key) {
		return p.get(key) == null ? 0 : Float.parseFloat(p.get(key));
	}

	/**
	 * Text from the `picture_hint` extra; empty when absent, and its length decides whether the
	 * shutter uses a countdown.
	 */
	private String pictureHint = "";

    /**
     * Clockwise degrees the shown picture has been turned, starting from the file's EXIF value and
     * increased by 90 per rotate click.
     */
    int rotation = 0;

	/**
	 * Called for each sensor update and once by hand when the sensor is turned off. It fades
	 * between the tilt hint and the shot hint and gates manual or automatic capture on the pitch.
	 */
	@Override
	public void onOrientationChanged() {

		if(debugMode && orientationSensor != null) {
			TextView tView = ((TextView) findViewById(R.id.tvSensorDebug));
			tView.setVisibility(View.VISIBLE);
			String infoText = "Pitch: " + MathUtils.roundToTenth(Math.toDegrees(orientationSensor.getPitch())) +
					"\nRoll: " + MathUtils.roundToTenth(Math.toDegrees(orientationSensor.getRoll())) +
					"\nAzimuth: " + MathUtils.roundToTenth(orientationSensor.getAzimuth());
			tView.setText(infoText);
		}

		if(state == CaptureState.SNAPSHOT)
			return;

		// Maps pitch in degrees to a fade value of |pitch|/3 − 1. Up to 3° it is 0 or less
		// (level). Above 6° it exceeds 1 (too tilted). In between, e.g. 4.5° gives 0.5 and a hint
		// alpha of 0.8. With no sensor it is −1, so the device counts as level.
		double sensorAlphaAngle = orientationSensor != null ? Math.toDegrees(orientationSensor.getPitch()) : 0;
		sensorAlphaAngle = (Math.abs(sensorAlphaAngle)/3) - 1;

        // Manage overlay hints visibility based on sensor tilt angle.
        if (sensorAlphaAngle > 1) {
			sensorHint.setAlpha(1f);
			shotHintOverlay.setAlpha(0f);

			resetCapture();
        } else if (sensorAlphaAngle <= 0) {
            sensorHint.setAlpha(0f);
            shotHintOverlay.setAlpha(1f);
        } else {
            shotHintOverlay.setAlpha(0f);
            sensorHint.setAlpha(0.3f + (float) sensorAlphaAngle);

            resetCapture();
        }

        // Only the level branch gives the shot overlay an alpha of 1, so this flag is true in both
        // tilted branches.
        boolean tooTilted = shotHintOverlay.getAlpha() < 0.99;
		// In auto mode, leaving level cancels a running countdown and becoming level starts a
		// 4-second one. Without auto mode or a sensor, the tilt only enables or disables the
		// shutter.
		if (autoCapture && orientationSensor != null) {
			if (state == CaptureState.COUNTDOWN) {
				if (tooTilted) {
					resetCapture();
				}
			} else if (!tooTilted) {
				startCountdown(4);
			}
		} else {
			setShotButtonsEnabled(!tooTilted);
		}

        // Redraws the face outline so it reflects the latest tilt from the sensor it shares.
        faceOverlay.invalidate();

	}
}
