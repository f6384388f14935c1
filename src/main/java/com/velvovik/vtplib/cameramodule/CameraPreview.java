/*
 * Shows a live camera preview in a SurfaceView and tracks the device's lifecycle through
 * CameraState. open or openCamera acquires the camera and picks picture and preview sizes.
 * startPreview applies those sizes and starts streaming. stopPreview pauses the camera and release
 * frees it. onLayout scales the surface child to the preview's aspect ratio and passes the
 * resulting rectangle to the AreaListener. autoFocus focuses and then takes a JPEG; a worker
 * thread writes the picture to a cache temp file, and stopPreview runs after the write. A
 * preview-frame callback can turn frames into a small thumbnail and a 3x enlargement of it.
 */
package com.velvovik.vtplib.cameramodule;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velvovik.vtplib.image.DensityUtils;
import com.velvovik.vtplib.image.FileUtils;
import com.velvovik.vtplib.image.YuvColorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
final class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	/**
	 * Integer constants for scaleType. onLayout acts only on CROP and FIT; any other value leaves
	 * the child unlaid and previewRect unchanged.
	 */
	public final static class ScaleType {
        public final static int CROP = 1;
        public final static int MODE_TWO = 2;
        public final static int MODE_THREE = 3;
        public final static int MODE_FOUR = 4;
        public final static int FIT = 5;
        private final static int[] VALUES = new int[] {
                CROP, MODE_TWO, MODE_THREE, MODE_FOUR, FIT
        };

        protected ScaleType() {
        }
    }

    /**
     * LIVE is set by startPreview and SNAPSHOT by stopPreview; autoFocus does nothing unless the
     * state is LIVE.
     */
    public enum PreviewState {
        SNAPSHOT, LIVE
    }

    /**
     * UNKNOWN until the first open, OPEN after open or openCamera, STARTED after startPreview,
     * STOPPED after stopPreview or surfaceDestroyed, and CLOSED after release or a failed start.
     */
    public enum CameraState {
    	UNKNOWN, CLOSED, OPEN, STOPPED, STARTED
    }

    private final Context context;

    /**
     * -1 means no camera is chosen, so open() picks a default; release resets it to this value.
     */
    int cameraId = -1;
    Camera camera;

    private List<Size> supportedPreviewSizes;
    private List<Size> supportedPictureSizes;
    Size screenSize;
    private Size previewSize, pictureSize;
    
    public CameraState cameraState = CameraState.UNKNOWN;
    public PreviewState previewState = PreviewState.LIVE;

    Rect previewRect = null;

    private int scaleType = ScaleType.FIT;
    /**
     * Screen dimensions fixed at construction in portrait terms, so longSide is never smaller than
     * shortSide whatever the current rotation.
     */
    private int longSide, shortSide;

    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;

    boolean autoFocusEnabled = true;

    public float zoom = 1;

    AreaListener listener = null;

    private String flashOnMode = null;
    private String flashOffMode = null;
    
    boolean frameCaptureEnabled = false;
    Bitmap zoomBitmap = null;
    Bitmap previewBitmap = null;
    int thumbWidth = 60;
    int thumbHeight = 60;
    
    /**
     * Both buffers are sized once from the initial 60x60 thumbnail: 3600 ARGB ints, and 5400 NV21
     * bytes (a full-size luma plane plus a half-size interleaved chroma plane).
     */
    int[] pixels = new int[thumbWidth * thumbHeight];
    byte[] yuvBuffer = new byte[thumbWidth * thumbHeight * 3 / 2];
    
    CameraPreview(final Context context) {
        super(context);

        this.context = context;
        
        this.surfaceView = new SurfaceView(context);
        addView(this.surfaceView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // The display's width and height are swapped when needed so that width holds the shorter
        // side; a 1920x1080 landscape screen gives longSide 1920 and shortSide 1080.
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        
        if (width >= height) {
            int tmp = width;
            width   = height;
            height  = tmp;
        }
        
        longSide = height;
        shortSide = width;

    }

    /**
     * The result is passed to Camera.setDisplayOrientation. A front camera is mirrored, so its sum
     * is negated. Example: front sensor at 270 with the screen at ROTATION_90 gives
     * (270+90)%360=0, and then (360-0)%360=0. A back sensor at 90 with the screen at ROTATION_0
     * gives 90.
     */
    private static int getDisplayOrientation(Context context, int cameraId) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation =  ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getRotation();
        int rotation_degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: rotation_degrees = 0; break;
            case Surface.ROTATION_90: rotation_degrees = 90; break;
            case Surface.ROTATION_180: rotation_degrees = 180; break;
            case Surface.ROTATION_270: rotation_degrees = 270; break;
        }
        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rotation_degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - rotation_degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Picks the size whose height is closest to the target among sizes within 0.01 of the target
     * aspect ratio. If none match the ratio, it picks the closest height among all sizes. Ties
     * keep the earlier entry, and an empty list yields null. Example: for 1920x1080, 1280x720
     * (ratio 1.778) qualifies with a difference of 360, while 1600x1200 (1.333) is skipped.
     */
    private Size getOptimalSize(final List<Size> sizes, final int width, final int height) {

        final double tolerance = 0.01;
        final double aspectRatio = (double) width / height;

        if (sizes == null) return null;

        Size optimalSize = null;
        double minDifference = Double.MAX_VALUE;

        for (final Size size : sizes) {
            if (Math.abs((double) size.width / size.height - aspectRatio) > tolerance) {
                continue;
            }

            if (Math.abs(size.height - height) < minDifference) {
                optimalSize = size;
                minDifference = Math.abs(size.height - height);
            }
        }

        if (optimalSize == null) {
            minDifference = Double.MAX_VALUE;
            for (final Size size : sizes) {
            	
                if (Math.abs(size.height - height) < minDifference) {
                    optimalSize = size;
                    minDifference = Math.abs(size.height - height);
                }
            }
        }
        
        return optimalSize;
    }

    /**
     * Returns the first desired mode found in the supported set, so the argument order is the
     * preference order. It returns null when the set is null or has none of them.
     */
    private static String findSupportedValue(final Collection<String> supportedModes, final String ... desiredModes) {

        if (supportedModes != null)
            for (final String mode: desiredModes)
                if (supportedModes.contains(mode))
                    return mode;
        return null;
    }

    private static void setCameraDisplayOrientation(final Context context, final int cameraId, final Camera camera) {
        camera.setDisplayOrientation(getDisplayOrientation(context, cameraId));
    }

    /**
     * Rotation written into captured pictures through Parameters.setRotation. The offset from
     * DensityUtils.getDisplayOffset is added for a front camera and subtracted for a back one. The
     * +360 keeps the back-camera result non-negative for offsets up to 360.
     */
    private static int getCaptureRotation(final Context context, final int cameraId) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int screenRotation = DensityUtils.getDisplayOffset(context);

        final int rotation;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
            rotation = (info.orientation + 360 + screenRotation) % 360;
        else  // back-facing camera
            rotation = (info.orientation + 360 - screenRotation) % 360;
        return rotation;
    }

    /**
     * Builds screenSize in landscape order (long side first). pictureSize is chosen to match the
     * screen's shape, and previewSize is then chosen to match pictureSize. The picture size must
     * be picked first because the preview choice reads it.
     */
    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    private void updateParameters() {

        if (camera == null) return;

        final Camera.Parameters parameters = camera.getParameters();

        screenSize = camera.new Size(longSide, shortSide);
        previewSize = parameters.getPreviewSize();
        pictureSize = parameters.getPictureSize();

        supportedPreviewSizes = new ArrayList<Size>();
        supportedPictureSizes = new ArrayList<Size>();

        supportedPreviewSizes = parameters.getSupportedPreviewSizes();
    	supportedPictureSizes = parameters.getSupportedPictureSizes();

        if (supportedPictureSizes != null) {
        	pictureSize = getOptimalSize(supportedPictureSizes, screenSize.width  * 1, screenSize.height *1);
        }

        if (supportedPreviewSizes != null) {
        	previewSize = getOptimalSize(supportedPreviewSizes, pictureSize.width, pictureSize.height);
        }
        
        // Torch is preferred over plain on for the flash-on mode. Either mode field becomes null
        // when the camera reports no flash modes or none of the listed ones.
        this.flashOnMode = CameraPreview.findSupportedValue(parameters.getSupportedFlashModes(), new String[] {
                Parameters.FLASH_MODE_TORCH, Parameters.FLASH_MODE_ON });
        this.flashOffMode = CameraPreview.findSupportedValue(parameters.getSupportedFlashModes(), new String[] {
                Parameters.FLASH_MODE_OFF });
        
    }

    /**
     * Returns true at once if already OPEN. If a Camera object is still held, it is reused and
     * only the state changes. With no id chosen, camera 1 is opened when more than one camera
     * exists; otherwise Camera.open() is used and the id is recorded as 0.
     */
    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    public boolean open() { //OPEN

        if (this.cameraState == CameraState.OPEN)
            return true;

        Camera cam = camera;
        int camId = cameraId;
        if (cam == null) {
            try {
                if (camId < 0) {
                    if (1 < Camera.getNumberOfCameras()) {
                        cam = Camera.open(1);
                        if (cam != null) {
                            camId = 1;
                        }
                    } else {
                        cam = Camera.open();
                        if (cam != null) {
                            camId = 0;
                        }
                    }
                } else {
                    cam = Camera.open(camId);
                }
            } catch (final Exception ignore) {
                ignore.printStackTrace();
            }

            // Opening failed. A warning dialog is shown whose OK button kills the app's process,
            // and false is returned with the state unchanged.
            if (cam == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle("Warning");
                builder.setMessage("Camera can't be started. Close other camera apps or restart your device.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                builder.show();
                return false;
            }
            camera = cam; cameraId = camId;

            // Sizes and flash modes are read only on a fresh open. After stopPreview the camera
            // and its chosen sizes are kept, so nothing needs re-reading.
            if (this.cameraState == CameraState.UNKNOWN || this.cameraState == CameraState.CLOSED) {
                this.updateParameters();
            }
        } 
        this.cameraState = CameraState.OPEN;
        return true;
    }

    /**
     * Same as open() but with an explicit id. If a Camera object is already held, camera_id is
     * ignored and only the state becomes OPEN.
     */
    public boolean openCamera(final int camera_id) { //OPEN

        if (this.cameraState == CameraState.OPEN)
            return true;

        Camera cam = camera;
        if (cam == null) {
            try {
                cam = Camera.open(camera_id);
            } catch (final Exception ignore) {
                ignore.printStackTrace();
            }

            if (cam == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle("Warning");
                builder.setMessage("Camera can't be started. Close other camera apps or restart your device.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                builder.show();
                return false;
            }
            camera = cam; cameraId = camera_id;
            if (this.cameraState == CameraState.UNKNOWN || this.cameraState == CameraState.CLOSED) {
                this.updateParameters();
            }
        } 
        this.cameraState = CameraState.OPEN;
        return true;
    }

    /**
     * Does nothing when no camera is held. Otherwise it clears the frame callback before stopping,
     * releases the device and resets the id so the next open() picks a default again.
     */
    public void release() { //CLOSED

        if (camera != null) {
        	camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null; cameraId = -1;
            this.cameraState = CameraState.CLOSED;
        }
    }
    
    @TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void autoFocus() {
        if (camera == null) return;
        if (this.autoFocusEnabled && previewState == PreviewState.LIVE)
            camera.autoFocus(autoFocusCallback);
    }

    /**
     * Runs only from OPEN or STOPPED with a camera and holder present. Returning early on STARTED
     * makes repeated calls harmless.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void startPreview() { //STARTED

        if (surfaceHolder == null) return;
        if (camera 		  == null) return;       
        if (this.cameraState == CameraState.CLOSED) return;
        if (this.cameraState == CameraState.UNKNOWN) return;
        if (this.cameraState == CameraState.STARTED) return;	

        try {
            if (camera != null && cameraId >= 0) {
            	camera.setPreviewDisplay(surfaceHolder);
            	CameraPreview.setCameraDisplayOrientation(context, cameraId, camera);
            }
        } catch (IOException ignore) {}

        try {
            final Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setRotation(CameraPreview.getCaptureRotation(context, cameraId));

            // The lowest supported preview frame rate is chosen.
            List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();

            if(frameRates != null) {
                Integer min =  Collections.min(frameRates);
                parameters.setPreviewFrameRate(min);
            }
            parameters.getPreviewFrameRate();

            // If applying parameters or starting fails, the camera is fully released and the state
            // becomes CLOSED. startPreview then returns early until open is called again.
            try {
        	camera.setParameters(parameters);
        	camera.startPreview();
            
        	this.cameraState = CameraState.STARTED;
        	this.previewState = PreviewState.LIVE;
        	this.autoFocusEnabled = true;
        	
        	if(listener!=null) {
        		listener.onReset();
        	}

            } catch (Exception ex) {
        	camera.setPreviewCallback(null);
        	camera.stopPreview();
        	camera.release();
        	camera = null;
        	cameraId = -1;
            
        	this.cameraState = CameraState.CLOSED;
        	this.autoFocusEnabled = false;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        
        // A relayout makes onLayout recompute previewRect from the current previewSize.
        requestLayout();
        invalidate();
    }
 
    /**
     * Keeps the camera held, so startPreview can resume from STOPPED without reopening. Returning
     * when already STOPPED keeps listener.onReset from firing twice.
     */
    public void stopPreview() { //STOPPED

        if(this.cameraState == CameraState.STOPPED){
            return;
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();

            this.cameraState = CameraState.STOPPED;
            this.previewState = PreviewState.SNAPSHOT;
            this.autoFocusEnabled = false;
            
            if(listener!=null) {
        	listener.onReset();
            }
        }
    }

    /**
     * The child is placed in this view's own coordinates (l, t, r and b stay 0). FIT example: for
     * a 1080x2160 view and a 1280x720 preview (720x1280 in portrait), w*previewHeight=1382400 is
     * less than h*previewWidth=1555200. That gives scaledWidth=2160*720/1280=1215 and margin=-67,
     * so the child spans -67 to 1147 and overruns each side by about 67 px. For a 1080x1920 view
     * the products are equal, and the else branch gives the full 1080x1920.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {

        if (this.getChildCount() > 0) {

            final View child = this.getChildAt(0);

            int l = 0, t = 0, r = 0, b = 0;
            int w = right - left;
            int h = bottom - top;
            
            int previewWidth = w/2;
            int previewHeight = h/2;
            
            // previewSize is in landscape terms, so width and height are swapped when the view is
            // portrait. Without a preview size, the fallback w/2 by h/2 keeps the view's own
            // aspect ratio. A 0 there has nothing to scale to, so the child is not laid out.
            if(previewSize!=null){
        	previewWidth = (w>h ?  previewSize.width : previewSize.height);
        	previewHeight =  (w>h ? previewSize.height : previewSize.width);
            }
            if(previewWidth == 0 || previewHeight == 0) return;

            if(scaleType == ScaleType.FIT){

				if(w * previewHeight < h*previewWidth){
				    int scaledWidth = (h*previewWidth)/previewHeight;
				    int margin = (w - scaledWidth)/2;
				    child.layout(l+margin, t, r+(scaledWidth+w)/2, b+h);
				    previewRect = new Rect(l+margin, t, r+(scaledWidth+w)/2, b+h);
				}else{
				    int scaledHeight = (w*previewHeight)/previewWidth;
				    int margin = (h - scaledHeight)/2;
				    child.layout(l, t+margin, r+w, b+(scaledHeight+h)/2);
				    previewRect = new Rect(l, t+margin, r+w, b+(scaledHeight+h)/2);
				}
            }

            // CROP example: a 2000x1080 view with a 1280x720 preview gives 1440000 > 1382400. The
            // child is then 1920 wide from the left edge, with 80 px left over on the right.
            // Otherwise the child fills the width and is centred vertically.
            if(scaleType == ScaleType.CROP) {

				if(w * previewHeight > h*previewWidth){
				    int scaledWidth = (h*previewWidth)/previewHeight;
				    child.layout(l, t, r+scaledWidth, b+h);
				    previewRect = new Rect(l, t, r+scaledWidth, b+h);
				}else{
				    int scaledHeight = (w*previewHeight)/previewWidth;
				    int margin = (h - scaledHeight)/2;
				    child.layout(l, t+margin, r+w, b+margin+scaledHeight);
				    previewRect = new Rect(l, t+margin, r+w, b+margin+scaledHeight);
				}
            }

            // The listener receives the last computed rectangle after every layout, even when
            // neither scale branch ran this time.
            if(listener!=null){
                if(previewRect!=null){
                	listener.onAreaChanged(previewRect);
                }
            }

        }
    }

    /**
     * Takes whatever size the parent's measure specs allow; the child SurfaceView is not measured
     * here and is positioned only in onLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    /**
     * The preview display is re-attached to the holder. The listener is then reset and given the
     * last known preview rectangle, so any overlay is redrawn for the new surface.
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

        if (this.surfaceHolder == null || this.surfaceHolder.getSurface() == null) {
            return;
        }

        if (camera == null) return;

        try {
            if (camera != null) camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException ignore) {}

        if(listener!=null){

	        listener.onReset();

	        if(previewRect!=null){
	        	listener.onAreaChanged(previewRect);
	        }
        }

    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {

        try {
            if (camera != null)
                camera.setPreviewDisplay(this.surfaceHolder);
        } catch (final IOException ignore) {}
    }

    /**
     * Matches stopPreview except that previewState is left as it was.
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {

        if(this.cameraState == CameraState.STOPPED){
            return;
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            
            this.cameraState = CameraState.STOPPED;
            this.autoFocusEnabled = false;
            
            if(listener!=null){
            	listener.onReset();
            }
        }
    }

    File tempFile;
    
	/**
	 * Focus success is not checked; a picture is taken either way. autoFocusEnabled is cleared
	 * first, so further autoFocus calls do nothing until startPreview re-enables it.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(final boolean success, final Camera camera) {
			if (CameraPreview.this.camera == null) return;
			CameraPreview.this.autoFocusEnabled = false;
			CameraPreview.this.camera.takePicture(shutterCallback, null, jpegPictureCallback);
		}
	};

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {
		}
	};

	/**
	 * tempFile is reset first so that it holds a path only once a file has been created for this
	 * shot.
	 */
	Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {
			
			tempFile = null;

			try {
				final File cacheDirs;

			        Context context = CameraPreview.this.context;
			        // Uses the external cache when storage is mounted or not removable, otherwise
			        // the internal cache. If the cam_cachedir subdirectory cannot be created, the
			        // system default temp directory is used.
			        if (FileUtils.isExternalStorageMounted() || !Environment.isExternalStorageRemovable()) {
			            cacheDirs = context.getExternalCacheDir();
			        } else {
			            cacheDirs = context.getCacheDir();
			        }
			        File cam_cacheDir = new File(cacheDirs.getPath() + File.separator + "cam_cachedir");
			        cam_cacheDir.mkdirs();
			        if(cam_cacheDir.exists()){
			        	tempFile = File.createTempFile("cam_tmpimg", ".jpg", cam_cacheDir);
			        }else{
			        	tempFile = File.createTempFile("cam_tmpimg", ".jpg");
			        }
			        if(tempFile==null){
			        	return;
			        }
			} catch (IOException e) {
			        e.printStackTrace();
			        // No file to write to, as when tempFile is null above.
			        return;
			}

		// The Handler is bound to the thread running this callback. This lets stopPreview run back
		// on that thread after the worker thread has written the JPEG bytes. A failed write skips
		// stopPreview.
		final Handler handler = new Handler();
		Runnable tempThread = new Runnable() {
			public void run() {
			    try {
				try (FileOutputStream fos = new FileOutputStream(tempFile)) {
					fos.write(data);
				}
				handler.post(new Runnable() {
				    public void run() {
					stopPreview();
				    }
                                });
			    } catch (IOException e) {
			    }
			}
		};
		Thread thread = new Thread(tempThread);
		thread.start();
	    }
	};
	
	/**
	 * Once frameCaptureEnabled is false, the callback unregisters itself on the next frame.
	 * Otherwise cropNv21 fills yuvBuffer from the frame using the previewSize dimensions, and that
	 * buffer is converted into pixels for the 60x60 RGB_565 bitmap.
	 */
	Camera.PreviewCallback previewFrameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {

            if(!frameCaptureEnabled) { CameraPreview.this.camera.setPreviewCallback(null); return; }

            if(previewBitmap == null)
                previewBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
            
            YuvColorUtils.cropNv21(data, yuvBuffer, previewSize.width, previewSize.height, thumbWidth, thumbHeight); 
            YuvColorUtils.nv21ToArgb(pixels, yuvBuffer, thumbWidth, thumbHeight);
            
            previewBitmap.setPixels(pixels, 0, thumbWidth, 0, 0, thumbWidth, thumbHeight);
            
            // The previous enlargement is recycled before it is replaced, so only one is held.
            // Both sides use thumbWidth*3, which gives 180x180 with the defaults.
            if(previewBitmap!=null) {
                if(zoomBitmap!=null) {
                    zoomBitmap.recycle();
                    zoomBitmap = null;
                }
                zoomBitmap = Bitmap.createScaledBitmap(previewBitmap, thumbWidth*3, thumbWidth*3, false);
            }
        }
    };
 
}
