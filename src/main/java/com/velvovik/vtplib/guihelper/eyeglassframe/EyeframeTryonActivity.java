/*
 * Lets a user try eyeglass frames on a face photo. A horizontal list of frame thumbnails sits
 * under a zoom-locked image, and picking one places an EyeglassFrameTool over the eye points
 * through an EyeglassFrameController that listens to the image view. All setup comes from intent
 * extras read in onCreate: title, highlighted items, frame size, eye points, image path,
 * preselected index and an optional ad card. A usage tracker counts frame visits within sessions
 * opened in onResume and closed in onPause, and after enough visits an ad card slides in once. The
 * share menu saves a capture of the screen as a JPEG and shares it with text picked from the app
 * label.
 */
package com.velvovik.vtplib.guihelper.eyeglassframe;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.velvovik.vtplib.guihelper.InfoCard;
import com.velvovik.vtplib.guihelper.R;
import com.velvovik.vtplib.guihelper.frames.FrameCatalog;
import com.velvovik.vtplib.image.BitmapUtils;
import com.velvovik.vtplib.image.FileUtils;
import com.velvovik.vtplib.image.ShareHelper;
import com.velvovik.vtplib.image.UsageTracker;
import com.velvovik.vtplib.imagemeasure.ZoomListenerDispatcher;
import com.velvovik.vtplib.imagemeasure.ZoomableImageView;
import com.velvovik.vtplib.imagemeasure.shape.Scale;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class EyeframeTryonActivity extends AppCompatActivity {

    /**
     * Zoom is locked in onCreate, and the try-on controller is installed as this view's listener.
     */
    ZoomableImageView faceImageView;
    InfoCard adCard;
    RecyclerView framesRecycler;

    private RecyclerView.LayoutManager framesLayoutManager;
    private FrameCatalog frameCatalog = null;
    /**
     * Null until showFrame first runs with valid inputs; it is also rebuilt whenever it holds no
     * shapes.
     */
    EyeglassFrameController tryonRenderer = null;

    /**
     * Shows nothing when the index is negative (the -1 default) or the size or eye points are
     * missing; a non-negative index must be below the catalog size.
     */
    private void showFrame(int frameIndex, Scale frameSize, ArrayList<PointF> eyes) {
        if (frameIndex >= 0 && frameSize != null && eyes != null) {
            int frameId = frameCatalog.items.get(frameIndex).getImageRes();
            String frameName = frameCatalog.items.get(frameIndex).getTitle().toString();

            // A renderer with no shapes is replaced by a new one that carries a fresh tool.
            if (tryonRenderer == null || tryonRenderer.getShapes().isEmpty()) {
                setupTryon(frameSize);
            }

            if (tryonRenderer != null) {
                EyeglassFrameTool frameTool = (EyeglassFrameTool) tryonRenderer.getFirstShape();
                // The first placement seeds the handles from the eye points; a later frame refits
                // the existing handles and keeps the earlier tint.
                if (frameTool.model == null) {
                    frameTool.setDefaultHandles(eyes);
                    frameTool.attachModel(new EyeglassFrame(this, frameId, frameName));
                } else {
                    //keep the color and fit the new model
                    frameTool.fitHandlesToModel(new EyeglassFrame(this, frameId, frameName, frameTool.model.tintColor));
                }
                // The frame is expanded and then collapsed again after every selection, with 2500
                // passed to the collapse.
                tryonRenderer.expandFrame(frameTool);
                tryonRenderer.collapseFrame(frameTool, 2500);
            }
        }
    }

    private void setupTryon(Scale frameSize) {
        // Each call builds a new controller and makes it the image view's listener, replacing any
        // earlier one.
        tryonRenderer = new EyeglassFrameController(faceImageView);
        EyeglassFrameTool frameTool = new EyeglassFrameTool(this);
        // The tool starts from the frame size read from the extras.
        frameTool.restoreState(frameSize);
        tryonRenderer.addShape(frameTool);
        faceImageView.setViewListener(tryonRenderer);
    }

    /**
     * Captures the whole activity layout, not only the face image. Returns null when no cache file
     * is available, and an empty or missing file when saving fails.
     */
    private File captureFaceToFile() {
        final View contentView = findViewById(R.id.activity_eyeframe_tryon);
        final Bitmap screenshot = BitmapUtils.captureView(contentView);
        File faceImageFile = null;
        try {
            faceImageFile = FileUtils.getCacheFile(this, "frame_tryon.jpg");
            if (faceImageFile != null) {
                FileUtils.saveBitmapAsJpeg(screenshot, faceImageFile);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            // Recycled in finally, so the bitmap is freed whether or not the save throws; the
            // caller then checks the file length.
            BitmapUtils.recycleBitmap(screenshot);
        }

        return faceImageFile;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The layout must contain the ivFace, rvFrames and flAd views used below, or the casts and
        // calls fail.
        setContentView(R.layout.activity_eyeframe_tryon);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().show();
        }

        faceImageView = (ZoomableImageView) findViewById(R.id.ivFace);
        // Locked so the face does not move under the frame placed over it.
        faceImageView.setZoomLocked(true);

        //frames
        framesRecycler = (RecyclerView) findViewById(R.id.rvFrames);
        framesRecycler.setHasFixedSize(true);
        // Horizontal, so the thumbnails scroll sideways.
        framesLayoutManager = new LinearLayoutManager(LinearLayoutManager.HORIZONTAL);
        framesRecycler.setItemAnimator(new DefaultItemAnimator());
        framesRecycler.setLayoutManager(framesLayoutManager);

        //ad card
        adCard = (InfoCard) findViewById(R.id.flAd);

        //frame catalog
        if (frameCatalog == null) {
            // Loaded from three array resources.
            frameCatalog = new FrameCatalog();
            frameCatalog.load(
                    this,
                    R.array.vtplib_guihelper_grid_header,
                    R.array.vtplib_guihelper_eyeframe_icons,
                    R.array.vtplib_guihelper_grid_footer
            );
        }

        //frame adapter
        final EyeglassFrameAdapter adapter = new EyeglassFrameAdapter(this, framesRecycler, frameCatalog.items);

        //frame bitmap measures
        //read by extras
        final Scale frameSize = new Scale();

        //eye coordinates
        ArrayList<PointF> eyes = new ArrayList<>();

        //image path
        String imagePath = "";

        //initial frame index
        int startFrameIndex = -1;

        Intent startIntent = getIntent();
        // Without extras the defaults stay: no title, zero frame size, no eyes, no image and index
        // -1, so no frame is shown.
        if (startIntent != null && startIntent.getExtras() != null) {
            Bundle extras = startIntent.getExtras();
            // A missing title is formatted as the text null.
            setTitle(String.format(Locale.US, "%s", extras.getString("extra_title")));
            // Each adapter change is followed by notifyDataSetChanged so the list redraws its
            // highlights.
            adapter.highlightIds = extras.getIntArray("extra_active_items");
            adapter.notifyDataSetChanged();
            adapter.forceHighlight = extras.getBoolean("extra_all_active_items", false);
            adapter.notifyDataSetChanged();
            // Missing sizes read as 0.
            frameSize.width = extras.getInt("extra_frame_width");
            frameSize.height = extras.getInt("extra_frame_height");

            // Replaces the empty list, and is null when the extra is absent, which then stops
            // showFrame from drawing.
            eyes = startIntent.getParcelableArrayListExtra("extra_eyes");

            imagePath = extras.getString("extra_image", "");

            //pre-select idx
            startFrameIndex = extras.getInt("extra_selected_pos", -1);

            //ad card
            boolean hasAd = extras.getBoolean("extra_adview", false);
            if (hasAd) {
                String adTitle = extras.getString("extra_adview_title", "");
                String adDescription = extras.getString("extra_adview_descr", "");
                int adImageResource = extras.getInt("extra_adview_image", -1);
                String adActionUrl = extras.getString("extra_adview_url", "");

                // Only a positive resource id is applied, so the -1 default leaves the card's
                // image as it is.
                if (adImageResource > 0) {
                    adCard.image.setImageResource(adImageResource);
                    adCard.image.requestLayout();
                }
                adCard.title.setText(adTitle);
                adCard.title.requestLayout();
                adCard.description.setText(adDescription);
                adCard.description.requestLayout();
                // Kept on the card for its action; the card stays hidden until the slide-in below.
                adCard.website = adActionUrl;
            }
        }

        // A final copy, so the anonymous listener can capture it.
        final ArrayList<PointF> eyesFinal = eyes;
        adapter.itemSelectedListener = new EyeglassFrameAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View v, int position) {
                // The adapter reports both selection and deselection through this one callback.
                if (v.isSelected()) {
                    UsageTracker.getInstance().recordFeatureVisit("feature_tryon_frame");
                    showFrame(position, frameSize, eyesFinal);

                    //show the ad card once, after more than 3 frame visits
                    if (UsageTracker.getInstance().getFeatureCount("feature_tryon_adshow") == 0 &&
                            UsageTracker.getInstance().getFeatureCount("feature_tryon_frame") > 3) {
                        // Recorded before showing, so the check fails from then on while the
                        // tracker keeps the count. Worked example: onCreate records one frame
                        // visit, and three more taps make the count 4, which is over 3.
                        UsageTracker.getInstance().recordFeatureVisit("feature_tryon_adshow");
                        if (adCard.getChildCount() > 0 && adCard.getVisibility() != View.VISIBLE) {
                            // Shown only if the card has content and is not already visible, after
                            // a 700 ms delay.
                            adCard.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //slide in from the right
                                    int width = adCard.getWidth();
                                    // Starts one card width to the right of its place, then slides
                                    // back to 0 over 300 ms.
                                    adCard.setTranslationX(width);
                                    adCard.setVisibility(View.VISIBLE);

                                    adCard.animate()
                                            .translationX(0)
                                            .setDuration(300)
                                            .start();
                                }
                            }, 700);
                        }
                    }
                } else {
                    //remove existing frames; without eye points there are none
                    if (tryonRenderer != null) {
                        // Mode 0 and removing the listener take the frame off the image.
                        tryonRenderer.setMode(0);
                    }
                    ZoomListenerDispatcher listener = faceImageView.getViewListener();
                    if (listener != null) {
                        listener.removeListener(tryonRenderer);
                    }
                }
                // Redraws in both branches.
                faceImageView.invalidate();
            }
        };
        // Set before the adapter is attached, so the first bind marks the preselected item.
        adapter.selectedPosition = startFrameIndex;
        framesRecycler.setAdapter(adapter);

        //image
        if (imagePath.length() > 0) {
            faceImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final String imagePathFinal = imagePath;
            // Posted so the image is loaded after the view has been laid out and has its size.
            faceImageView.post(new Runnable() {
                @Override
                public void run() {
                    BitmapUtils.setScaledImage(faceImageView, imagePathFinal);
                }
            });
        }

        //update the image view for the current frame
        UsageTracker.getInstance().recordFeatureVisit("feature_tryon_frame");
        // Shows the preselected frame at once; with index -1 nothing is drawn, but the visit still
        // counts.
        showFrame(startFrameIndex, frameSize, eyes);

        //scroll the pre-selected frame to the center of the list
        final int startFrameIdx = startFrameIndex;
        // Posted so the list has children to measure.
        framesRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (framesRecycler.getChildCount() > 0) {
                    int width = framesRecycler.getChildAt(0).getWidth();
                    LinearLayoutManager lm = (LinearLayoutManager) framesRecycler.getLayoutManager();
                    // The offset centers the item: a list 1080 wide with items 200 wide gives 440.
                    // It assumes every item has the first child's width.
                    int additionalOffset = (int) (0.5f * (framesRecycler.getWidth() - width));
                    // The layout manager's pending scroll fields are set directly so the next
                    // layout puts the item at that offset; clearing the saved anchor keeps
                    // restored state from overriding it.
                    lm.mPendingScrollPosition = startFrameIdx;
                    lm.mPendingScrollPositionOffset = additionalOffset;
                    if (lm.mPendingSavedState != null) {
                        lm.mPendingSavedState.mAnchorPosition = -1;
                    }
                    lm.requestLayout();
                }
            }
        });

        faceImageView.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vtplib_eyeframetryon_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.tryon_share) {
            //capture the whole activity layout to a JPEG file
            File sourceImageFile = captureFaceToFile();

            // Nothing is shared when no file was made or nothing was written to it.
            if (sourceImageFile == null || sourceImageFile.length() == 0) {
                return true;
            }

            //share captured bitmap to the app
            String shareSubject = getString(R.string.vtplib_tryon_share_subject);
            String appLabel = "";
            try {
                PackageManager pm = getPackageManager();
                // If the lookup fails, the label stays empty and the plain body is used.
                appLabel = (String) pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }

            // The default body has an empty link. "face" is tested before "pupil", so a label
            // containing both gets the face link.
            String shareBody = getString(R.string.vtplib_tryon_share_body, "");
            String lowerCaseLabel = appLabel.trim().toLowerCase();
            if (lowerCaseLabel.contains("face")) {
                shareBody = getString(R.string.vtplib_tryon_share_body, getString(R.string.vtplib_tryon_share_fsm_link));
            } else if (lowerCaseLabel.contains("pupil")) {
                shareBody = getString(R.string.vtplib_tryon_share_body, getString(R.string.vtplib_tryon_share_pdm_link));
            }
            //share result
            ShareHelper.share(this, getString(R.string.vtplib_guihelper_nav_share), shareSubject, shareBody, sourceImageFile);
            // Counted only after the share has been handed off.
            UsageTracker.getInstance().recordFeatureVisit("feature_tryon_share");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Ends the tracker session before the activity pauses, paired with startSession in
        // onResume.
        UsageTracker.getInstance().endSession();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        UsageTracker.getInstance().startSession();
    }
}
