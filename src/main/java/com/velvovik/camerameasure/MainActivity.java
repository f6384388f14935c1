/*
 * Runs the pupil-distance wizard screen. onCreate builds the views, the two measuring shapes, the
 * touch controllers and one step object per wizard stage. Both bottom buttons only forward clicks
 * to whichever step setMeasureState last installed. A photo arrives from the camera screen through
 * onActivityResult or from a launch intent through openSentImage; both pass through showPhoto,
 * which decodes it, sizes the shapes to it and moves to the confirm step. recordMeasurement turns
 * the current shape lengths into a reading, folds it into the session statistics and refreshes the
 * result text, the progress and the history list. The steps are built with this activity and use
 * its public fields and methods.
 */
package com.velvovik.camerameasure;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.camerameasure.history.HistoryAdapter;
import com.velvovik.camerameasure.history.HistoryItem;
import com.velvovik.camerameasure.measure.MeasurementSession;
import com.velvovik.camerameasure.measure.PupilReading;
import com.velvovik.camerameasure.shapes.PupilDistanceShape;
import com.velvovik.camerameasure.shapes.ReferenceLineShape;
import com.velvovik.camerameasure.shapes.RotatableShape;
import com.velvovik.camerameasure.steps.AlignRollStep;
import com.velvovik.camerameasure.steps.AlignRulerStep;
import com.velvovik.camerameasure.steps.ConfirmStep;
import com.velvovik.camerameasure.steps.ResetStep;
import com.velvovik.camerameasure.steps.ReviewStep;
import com.velvovik.camerameasure.steps.StepAction;
import com.velvovik.camerameasure.steps.TakePhotoStep;
import com.velvovik.pupildistancemetercustom.R;
import com.velvovik.vtplib.cameramodule.CameraActivity;
import com.velvovik.vtplib.guihelper.AboutActivity;
import com.velvovik.vtplib.guihelper.AnalyticsTracker;
import com.velvovik.vtplib.guihelper.AppRater;
import com.velvovik.vtplib.guihelper.eyeglassframe.EyeframeTryonActivity;
import com.velvovik.vtplib.guihelper.iab.BaseIABActivity;
import com.velvovik.vtplib.guihelper.iab.Inventory;
import com.velvovik.vtplib.guihelper.iab.util.IabHelper;
import com.velvovik.vtplib.guihelper.screenslide.ScreenSlideActivity;
import com.velvovik.vtplib.image.BitmapUtils;
import com.velvovik.vtplib.image.FileUtils;
import com.velvovik.vtplib.image.GuiHelper;
import com.velvovik.vtplib.image.PermissionUtils;
import com.velvovik.vtplib.image.UsageTracker;
import com.velvovik.vtplib.imagemeasure.ZoomableImageView;
import com.velvovik.vtplib.imagemeasure.ratio.UnitRatios;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The measurement wizard: a photo of the face with a card held under the eyes, the PD shape placed
 * on the pupils and the card line on the card's width, then a reading per photo, averaged over the
 * session. Each step sets what the two buttons do.
 */
public class MainActivity extends BaseIABActivity {

    /**
     * onActivityResult handles only REQUEST_PHOTO itself and passes every other request code to
     * the base activity. REQUEST_CAMERA_PERMISSION is matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    /**
     * Kept as an array because the PermissionUtils calls take a list of permissions.
     */
    private static final String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};
    /** The features whose visits the usage counters keep. */
    private static final String[] FEATURE_KEYS = {"feature_tryon_frame", "feature_tryon_adshow", "feature_tryon_share"};

    /**
     * Public, like the other view, controller and step fields below, because the step classes get
     * this activity and not the individual objects.
     */
    public ZoomableImageView photoView;
    /** Main tool: the card line; secondary tool: the PD shape. */
    public MeasureTouchHandler controller;
    /** Icon marker put on the photo from the result; ResetStep takes it off again. */
    public MeasureTouchController sessionTracker;
    /**
     * Primary button. Its click always runs currentState.performPrimary, and setMeasureState casts
     * it to ImageView to set its icon, so the layout view must be an ImageView.
     */
    public View cameraButton;
    public StepAction editState;
    public StepAction adjustState;
    public StepAction resultState;
    private StepAction takePhotoState;
    private StepAction confirmState;
    private StepAction resetState;
    /**
     * The step the two buttons dispatch to. It is assigned only in setMeasureState, and onCreate
     * sets it to the photo step before it returns.
     */
    private StepAction currentState;

    private ImageView backButton;
    private TextView stepLabel;
    private TextView resultText;
    private View tryOnButton;
    private View guideButton;
    /**
     * The last photo that decoded successfully. tryOnFrames passes its path on.
     */
    private File photoFile;
    private ProgressBarFAB progressBarFab;
    private PupilDistanceShape pdShape;
    private ReferenceLineShape rulerShape;
    /**
     * Holds the readings of every photo measured since the last startNewMeasurement, so the
     * average and the confidence cover several photos.
     */
    private final MeasurementSession session = new MeasurementSession();
    /**
     * Newest entry first, because recordMeasurement inserts at index 0.
     */
    private final ArrayList<HistoryItem> history = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    /**
     * Replaced for each incoming photo. It stays null until the first photo arrives, and while it
     * is null recordMeasurement leaves the reading's distance unset.
     */
    private CameraMeasure cameraMeasure;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The analytics context and the usage counters are set before the base activity's onCreate
        // runs, and isRatePromptDue further down reads the counters loaded here.
        AnalyticsTracker.getInstance().context = getApplicationContext();
        UsageTracker.getInstance().load(this, FEATURE_KEYS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Stays empty if the package lookup fails, so the about text is still built, just without
        // a version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // No version to show
        }
        // aboutIntent, inventory and helper are fields inherited from the base activity, filled in
        // here.
        aboutIntent = new Intent(this, AboutActivity.class)
                .putExtra("about_text", GuiHelper.getAboutText(this, getString(R.string.app_name), version))
                .putExtra("about_website", getString(R.string.vtplib_guihelper_market_app_web_link, getPackageName()));
        inventory = new Inventory();
        helper = new IabHelper(this, "");
        // startSetup calls the listener synchronously, before it returns, with a
        // billing-unavailable result.
        helper.startSetup(setupListener);

        photoView = (ZoomableImageView) findViewById(R.id.photoView);
        cameraButton = findViewById(R.id.cameraButton);
        backButton = (ImageView) findViewById(R.id.backButton);
        stepLabel = (TextView) findViewById(R.id.tvStepLabel);
        resultText = (TextView) findViewById(R.id.tvResult);
        tryOnButton = findViewById(R.id.btnTryOn);
        guideButton = findViewById(R.id.btnGuide);
        progressBarFab = (ProgressBarFAB) findViewById(R.id.progressBarFab);
        historyAdapter = new HistoryAdapter(this, history);
        ((ListView) findViewById(R.id.lvHistory)).setAdapter(historyAdapter);

        // Full mode and reset points come first so the PD shape starts from its default points
        // before the controller is given it.
        pdShape = new PupilDistanceShape();
        pdShape.fullMode = true;
        pdShape.resetPoints();
        pdShape.markModified();
        rulerShape = new ReferenceLineShape();
        rulerShape.markModified();
        // The controller draws and edits both shapes. startHistory runs after both are added, and
        // startNewMeasurement clears that history later.
        controller = new MeasureTouchHandler(photoView);
        controller.addShape(pdShape);
        controller.addShape(rulerShape);
        controller.state = new MeasurePair(pdShape, rulerShape);
        controller.startHistory();
        // This controller receives touches at first. Tapping the result text swaps in
        // sessionTracker.
        photoView.setViewListener(controller);

        // A second controller that holds only the icon marker. It gets the photo view's touches
        // only after the result is tapped.
        sessionTracker = new MeasureTouchController(photoView);
        RotatableShape marker = new RotatableShape();
        marker.attachIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_frame_marker, getTheme()), Color.BLACK);
        sessionTracker.addShape(marker);

        // All steps are built before the click listeners and the first setMeasureState, both of
        // which dereference them.
        takePhotoState = new TakePhotoStep(this);
        confirmState = new ConfirmStep(this);
        editState = new AlignRollStep(this);
        adjustState = new AlignRulerStep(this);
        resultState = new ReviewStep(this);
        resetState = new ResetStep(this);

        // What a click means depends only on the current step, so adding a stage means writing a
        // StepAction, not changing these listeners.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentState.performPrimary();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentState.performSecondary();
            }
        });
        // Only the review step reacts to this tap: touches move to the marker controller, the view
        // redraws with it, and the reset step takes over. In the reset step the text stays visible
        // but a tap does nothing.
        resultText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentState == resultState) {
                    photoView.setViewListener(sessionTracker);
                    photoView.invalidate();
                    setMeasureState(resetState);
                }
            }
        });

        tryOnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tryOnFrames();
            }
        });

        guideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ScreenSlideActivity.class).putExtra("startedBy", "MA"));
            }
        });

        // The screen starts with both shapes shown and locked and the photo free to zoom, in the
        // take-photo step.
        enterMeasureMode();
        setMeasureState(takePhotoState);
        if (isRatePromptDue()) {
            AppRater.show(this);
        }
        // Opened once the photo view is laid out, since the photo is decoded to the view's size.
        photoView.post(new Runnable() {
            public void run() {
                // Only the launch intent is checked, so an app started with no stream or data
                // stays on the photo step.
                openSentImage(getIntent());
            }
        });
    }

    /**
     * The rate prompt is due once the app has been launched launchesBeforeRate times, until it is
     * rated, cancelled cancelInterval times, or shown in this run.
     */
    private boolean isRatePromptDue() {
        // Every condition must hold: not yet rated, not shown in this run, cancelled fewer than
        // cancelInterval times, and enough launches.
        UsageTracker usage = UsageTracker.getInstance();
        // The launch count is read from the app_prefs preferences; 0 when it was never stored.
        long launches = getSharedPreferences("app_prefs", MODE_PRIVATE).getLong("launch_count", 0);
        // With launchesBeforeRate at 5, for example, a count of 4 keeps the prompt hidden and a
        // count of 5 shows it, as long as the other three conditions hold.
        return usage.appRate == 0 && !usage.ratePromptShown && usage.rateCancelCount < usage.cancelInterval
                && launches >= usage.launchesBeforeRate;
    }

    /** A photo sent to the app (through the licence gate) is measured like a taken one. */
    private void openSentImage(Intent intent) {
        // A shared image comes as EXTRA_STREAM and an opened one as the intent data. The stream is
        // tried first, and when neither is present nothing changes.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            uri = intent.getData();
        }
        if (uri == null) {
            return;
        }
        // The copy always goes to the same cache file name, so each sent photo replaces the
        // previous one. It is made before decoding, which reads only a file path.
        File photo = FileUtils.getCacheFile(this, "sent_photo.jpg");
        FileUtils.copyUriToFile(this, photo, uri);
        // Built without camera result data, unlike a photo taken in the app.
        cameraMeasure = new CameraMeasure(this, "PDM ");
        showPhoto(photo);
    }

    public void setMeasureState(StepAction state) {
        currentState = state;
        // Index 0 is the primary button's icon and index 1 the back button's. A value of -1 hides
        // that button, as showIcon shows.
        int[] icons = state.getIconIds();
        showIcon((ImageView) cameraButton, icons[0]);
        showIcon(backButton, icons[1]);
        String label = state.getLabel();
        stepLabel.setText(label);
        // An empty label hides the label view rather than leaving an empty line.
        stepLabel.setVisibility(label.isEmpty() ? View.GONE : View.VISIBLE);
        // The result text shows in the review and reset steps, the try-on button only in review,
        // and the guide button only in the photo step.
        resultText.setVisibility(state == resultState || state == resetState ? View.VISIBLE : View.GONE);
        tryOnButton.setVisibility(state == resultState ? View.VISIBLE : View.GONE);
        guideButton.setVisibility(state == takePhotoState ? View.VISIBLE : View.GONE);
    }

    private static void showIcon(ImageView button, int icon) {
        if (icon == -1) {
            button.setVisibility(View.GONE);
        } else {
            button.setImageResource(icon);
            button.setVisibility(View.VISIBLE);
        }
    }

    /** Asks for the camera first; the camera screen opens once it is granted. */
    public void clickCamera() {
        if (PermissionUtils.isAnyPermissionMissing(this, CAMERA_PERMISSION)) {
            PermissionUtils.requestPermissions(this, CAMERA_PERMISSION, REQUEST_CAMERA_PERMISSION);
            return;
        }
        Intent camera = new Intent(this, CameraActivity.class);
        camera.putExtra("picture_hint", getString(R.string.pdm_picture_hint));
        startActivityForResult(camera, REQUEST_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (PermissionUtils.isAnyPermissionMissing(this, CAMERA_PERMISSION)) {
            PermissionUtils.requestPermissionsWithSnackbar(this, CAMERA_PERMISSION, REQUEST_CAMERA_PERMISSION, photoView,
                    getString(R.string.pdm_camera_permission), getString(R.string.pdm_camera_permission_settings));
        } else {
            clickCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PHOTO) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Only a successful result carrying taken_image_uri is used. Otherwise the current step
        // and photo stay as they were.
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("taken_image_uri") != null) {
            cameraMeasure = new CameraMeasure(this, "PDM ", data);
            // The path part of the returned URI is used as a file path, so the URI is expected to
            // point at a local file.
            showPhoto(new File(Uri.parse(data.getStringExtra("taken_image_uri")).getPath()));
        }
    }

    private void showPhoto(File photo) {
        // Decoded to fit the photo view. If decoding fails, photoFile, the image and the step all
        // stay as they were, although the caller has already replaced cameraMeasure.
        Bitmap bitmap = BitmapUtils.decodeScaledForView(photoView, photo.getAbsolutePath());
        if (bitmap == null) {
            return;
        }
        photoFile = photo;
        controller.setImage(bitmap);
        // The shapes are resized to the bitmap's own pixel size, so their lengths are in the same
        // units as the decoded image.
        controller.resizeShapes(bitmap.getWidth(), bitmap.getHeight());
        // The zoom is reset so a new photo starts unzoomed, and the confirm step then follows with
        // both shapes locked.
        photoView.resetMatrix();
        enterMeasureMode();
        setMeasureState(confirmState);
    }

    /** The PD shape is placed on the pupils; the card line waits. */
    public void enterEditMode() {
        // Zoom is locked while the PD shape is being edited; enterMeasureMode unlocks it again.
        photoView.setZoomLocked(true);
        pdShape.setEnabled(true);
        pdShape.setEditable(true);
        // The card line is turned off, so only the PD shape can be touched in this mode.
        rulerShape.setEnabled(false);
        controller.redraw();
    }

    /** Both shapes are shown and neither moves; the photo zooms. */
    public void enterMeasureMode() {
        photoView.setZoomLocked(false);
        pdShape.setEnabled(true);
        pdShape.setEditable(false);
        rulerShape.setEnabled(true);
        rulerShape.setEditable(false);
        controller.redraw();
    }

    /**
     * The PD in mm is the PD shape's length over the card line's length, times the card width. The
     * camera's focal length in pixels for this photo then gives the distance of the card.
     */
    public void recordMeasurement() {
        PupilReading reading = new PupilReading();
        // Both lengths are in image pixels, so their ratio has no unit.
        reading.rol = pdShape.getLength();
        reading.rul = rulerShape.getLength();
        // Scaled by 1000 to give millimetres. If referenceWidth were 0.085, cardWidthMm is 85, and
        // with rol 120 and rul 170 the reading is 120 / 170 × 85 = 60 mm. A rul of 0 makes the
        // double division give infinity or NaN.
        double cardWidthMm = UnitRatios.referenceWidth * 1000;
        reading.pupilDistance = reading.rol / reading.rul * cardWidthMm;
        reading.k = 1;
        if (cameraMeasure != null) {
            // Focal length in pixels times the card's real width over its width in pixels. The
            // scale size passed in is what the focal length is derived from. Computed only when a
            // CameraMeasure exists for the photo.
            reading.z = cameraMeasure.computeFocalFromSize(pdShape.getScale().width, pdShape.getScale().height) * cardWidthMm / reading.rul;
        }
        session.readings.add(reading);
        // The average must be recomputed first, because the spread is taken around averagePd.
        session.computeAverages();
        session.computeSigma(session.averagePd);
        // Covers the last two readings: with 1 reading the range is 0..0, with 3 it is 1..2. The
        // Math.max keeps the start from going below 0.
        session.computeLimit(Math.max(0, session.readings.size() - 2), session.readings.size() - 1);
        // The standard error: the spread divided by the square root of the reading count. With
        // sigma 1.2 over 4 readings it is 0.6.
        session.uncertainty = session.sigma / Math.sqrt(session.readings.size());

        // Confidence grows as the readings agree; a single reading has nothing to agree with.
        float confidence = session.readings.size() > 1 ? (float) Math.max(0, 100 * (1 - session.uncertainty / session.averagePd)) : 0;
        progressBarFab.setProgress(confidence);
        // Locale.US always writes a dot as the decimal mark. The shown value is the session's
        // rounded average, not just this photo's reading.
        String pd = String.format(Locale.US, "%.1f", session.getRoundedAveragePd());
        resultText.setText(getString(R.string.pdm_result, pd));
        // Each reading adds a history row at the top, stamped with the device's date-time format.
        history.add(0, new HistoryItem(pd, DateFormat.getDateTimeInstance().format(new Date())));
        historyAdapter.notifyDataSetChanged();
    }

    /** Opens the frame try-on on the measured photo, with the frames between the pupils. */
    private void tryOnFrames() {
        ArrayList<PointF> eyes = new ArrayList<>();
        // Points 0 and 1 of the PD shape are passed as the two eyes, so the shape must hold at
        // least two points.
        eyes.add(pdShape.getPoints().get(0));
        eyes.add(pdShape.getPoints().get(1));
        Intent tryOn = new Intent(this, EyeframeTryonActivity.class);
        tryOn.putExtra("extra_title", getString(R.string.pdm_try_on));
        // The PD shape's scale size is passed as the frame size.
        tryOn.putExtra("extra_frame_width", pdShape.getScale().width);
        tryOn.putExtra("extra_frame_height", pdShape.getScale().height);
        tryOn.putParcelableArrayListExtra("extra_eyes", eyes);
        tryOn.putExtra("extra_image", photoFile.getAbsolutePath());
        tryOn.putExtra("extra_adview", true);
        tryOn.putExtra("extra_adview_title", getString(R.string.pdm_pro_title));
        tryOn.putExtra("extra_adview_descr", getString(R.string.pdm_pro_description));
        tryOn.putExtra("extra_adview_image", R.drawable.grid_icon_pd);
        tryOn.putExtra("extra_adview_url", "com.example.pupildistancemeterpro");
        startActivity(tryOn);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The counters loaded in onCreate are saved on every pause.
        UsageTracker.getInstance().save(this);
    }

    /** Clears the session's readings and starts again from the first photo. */
    public void startNewMeasurement() {
        // Both the readings list and the derived statistics are cleared, so the next
        // recordMeasurement starts a fresh average.
        session.readings.clear();
        session.reset();
        progressBarFab.setProgress(0);
        resultText.setText("");
        pdShape.resetPoints();
        rulerShape.resetPoints();
        // Shape points and the controller's history are reset before returning to the photo step.
        controller.clearHistory();
        setMeasureState(takePhotoState);
    }
}
