/*
 * Collects camera optics (focal length, view angles, picture size) by briefly opening cameras or
 * from intent extras, reports them as analytics events, and turns them into pixel focal lengths
 * and distances. Each open goes through openCamera, reads Camera.Parameters into the shared
 * fields, logs, then calls releaseCamera, so no camera stays held and the fields reflect the last
 * camera read. initCamera records each camera's focal length by id, and applyPictureSize later
 * uses that record to reopen the matching camera and apply a picture size. computeDistance and
 * ratio are static and touch no camera fields.
 */
package com.velvovik.camerameasure;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.widget.Toast;

import com.velvovik.camerameasure.measure.MeasurementSession;
import com.velvovik.camerameasure.measure.PupilReading;
import com.velvovik.vtplib.guihelper.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CameraMeasure {

    // returned by computeDistance when fewer than two readings are available
    public static double defaultDistance = 30.0;
    public static double defaultOffset = 12.0;

    /**
     * Open camera handle, non-null only between openCamera and releaseCamera; the null checks in
     * initCamera and applyPictureSize rely on it being reset.
     */
    Camera camera = null;
    List<Camera.Parameters> parameterList = new ArrayList<Camera.Parameters>();
    /**
     * Camera id to focal length, filled by initCamera; applyPictureSize matches a requested focal
     * against these values within 0.001. It stays empty when the intent constructor is used.
     */
    HashMap<Integer, Double> focalByCameraId = new HashMap<>();
    Context context;
    int pictureWidth;
    int pictureHeight;
    double horizontalAngle;
    double verticalAngle;
    Camera.Parameters params;
    Camera.Size pictureSize;
    double focalLength;
    /**
     * Static, so every instance logs with the prefix given to the most recently built one.
     */
    private static String logPrefix;

    public CameraMeasure(Context ctx, String prefix) {
        context = ctx;
        logPrefix = prefix;
        // Back is read first and front second, so when both open, the shared fields end up holding
        // the front camera's values.
        initCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        initCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Reads the camera values from the intent extras; no camera is opened here.
     */
    public CameraMeasure(Context ctx, String prefix, Intent data){
        context = ctx;
        logPrefix = prefix;
        // With null data every value stays 0 and nothing is logged; a missing extra also reads as
        // 0, and a zero angle later makes computeFocalFromSize divide by tan(0).
        if(data != null) {
            verticalAngle = data.getFloatExtra("V_angle",0);
            horizontalAngle = data.getFloatExtra("H_angle", 0);
            focalLength = data.getFloatExtra("focal", 0);
            pictureWidth = data.getIntExtra("pic_w",0);
            pictureHeight = data.getIntExtra("pic_h",0);
            logCameraInfo();
        }
    }

    /**
     * Returns A/B plus one, e.g. ratio(3, 2) = 1.5 + 1 = 2.5; with B = 0 the double division gives
     * infinity or NaN instead of throwing.
     */
    public static double ratio(double A, double B){
        double dRet = (0.0 + A) / (0.0 + B);
        return dRet + 1.0;
    }

    /**
     * Returns -1 for a null session and defaultDistance for fewer than two readings; otherwise i1
     * and i2 must be valid reading indices. Example: z values 10 and 20, rul 3 and 2, rol 4 and 2
     * give ratio1 = 2/1 = 2, ratio2 = 2/2 = 1, distance (2 - 1) * 10 = 10.
     */
    public static double computeDistance(MeasurementSession result, int i1, int i2){
        double dist = -1.0;
        if(result==null)
            return dist;
        if(result.readings.size()<=1)
            return defaultDistance;
        // compute the distance from the reading pair i1, i2

        List<PupilReading> readings = result.readings;
        double l_dist = readings.get(i1).z;
        double t_dist = readings.get(i2).z;
        double deltaDist = t_dist - l_dist;
        double ratio1 = readings.get(i2).rul /
                (readings.get(i1).rul - readings.get(i2).rul);
        double ratio2 = readings.get(i2).rol /
                (readings.get(i1).rol - readings.get(i2).rol);
        dist = (ratio1 - ratio2) * deltaDist;

        return dist;
    }

    private void releaseCamera(){
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void initCamera(int position) {
        // open up the camera
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(context, "No camera on this device", Toast.LENGTH_LONG).show();
        } else {
            int cameraId = findCameraId(position);
            if (cameraId >= 0) {
                camera = openCamera(cameraId);
                if(camera!=null){
                    // This local shadows the field and only goes into the per-id map; the field is
                    // set again below from a fresh parameter read.
                    Camera.Parameters pr = camera.getParameters();
                    double focalLength = pr.getFocalLength();
                    focalByCameraId.put(cameraId,focalLength);

                }

            } else {
                Toast.makeText(context, "No camera found.", Toast.LENGTH_LONG).show();
            }
        }

        // Camera is still null here when the feature or a matching id is missing; one Parameters
        // entry is added for each camera that opened.
        if(camera!=null){
            parameterList.add(camera.getParameters());
            Camera.Parameters parameters = camera.getParameters();
            params = parameters;

            focalLength = parameters.getFocalLength();
            verticalAngle = parameters.getVerticalViewAngle();
            horizontalAngle = parameters.getHorizontalViewAngle();
            storePictureSize(parameters.getPictureSize());
            logAndReport(position);
            // Releasing leaves camera null for the next initCamera call and for applyPictureSize.
            releaseCamera();
        }
    }

    private void storePictureSize(Camera.Size pictureSize) {
        this.pictureSize = pictureSize;
        pictureWidth = pictureSize.width;
        pictureHeight = pictureSize.height;
    }

    /**
     * Returns the first camera id whose facing equals the given CameraInfo facing constant, or -1
     * when none matches or the device reports no cameras.
     */
    private static int findCameraId(int position) {

        int cameraId = -1;
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check the facing
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == position) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }



    private void logCameraInfo() {
        AnalyticsTracker.getInstance().sendEvent( logPrefix + deviceName(),
                String.format("Cam used: F: %.3f, VA : %.2f, HA : %.2f, %d x %d",
                        focalLength, verticalAngle, horizontalAngle, pictureWidth, pictureHeight));
    }

    /**
     * The argument is a camera id, possibly the -1 from findCameraId; any exception from
     * Camera.open is swallowed and turned into null, so callers only test for null.
     */
    private static Camera openCamera(int position) {
        Camera result = null;
        try {
            result = Camera.open(position);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * For manufacturer "Maker" and model "Maker M1" this gives "Maker M1"; for model "M1" it gives
     * "Maker M1".
     */
    private static String deviceName(){

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // no need to append the manufacturer
        return (model.startsWith(manufacturer)) ? model : manufacturer + " " + model;

    }

    /**
     * Same report as logCameraInfo, plus the facing constant the camera was looked up with.
     */
    private void logAndReport(int position) {
        AnalyticsTracker.getInstance().sendEvent( logPrefix + deviceName(),
                String.format("C: %d, F: %.3f, VA: %.2f, HA: %.2f, WxH: %d x %d",
                        position, focalLength, verticalAngle, horizontalAngle, pictureWidth, pictureHeight));
    }

    /**
     * Compute the focal length in pixels for a picture of size w x h
     */
    public double computeFocalFromSize(int w, int h) {
        // Pairs the longer side with the wider view angle: half the side in pixels over the
        // tangent of half the angle. For 4000 x 3000 with angles 60 and 45 this is 2000 / tan 30°
        // ≈ 3464.1 and 1500 / tan 22.5° ≈ 3621.3. Halving uses integer division, so an odd side
        // loses half a pixel.
        double ret_x = Math.max(w, h) /2 / Math.tan(Math.toRadians(Math.max(verticalAngle,horizontalAngle)/2));
        double ret_y = Math.min(w, h) /2 / Math.tan(Math.toRadians(Math.min(verticalAngle,horizontalAngle)/2));
        // Averages the two estimates, giving ≈ 3542.7 for the example above; a zero angle makes
        // its term infinite.
        return (ret_x + ret_y) * 0.5;
    }

    public double scaleFocal(int w, int h, double oldFocal, double newFocal) {
        // Rescales the size-based focal by newFocal/oldFocal, e.g. it halves the result when
        // newFocal is 2 and oldFocal is 4; oldFocal must be non-zero.
        return computeFocalFromSize(w,h) * newFocal / oldFocal;
    }

    /**
     * Opens the camera matching the given focal length, applies the picture size
     * and reads back the camera params
     */
    public void applyPictureSize(double focal, int pictureWidth, int pictureHeight) {
        // Looks for the camera id recorded with this focal length, comparing the doubles within a
        // 0.001 tolerance.
        for(Map.Entry<Integer,Double> entry : focalByCameraId.entrySet()){
                if(Math.abs(focal - entry.getValue()) < 0.001){
                    camera = openCamera(entry.getKey());
                    break;
                }
        }
        try {
            // With no focal match, which is always the case after the intent constructor because
            // its map is empty, this falls back to the front camera.
            if(camera==null){
                camera = openCamera(CameraMeasure.findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT));
            }
            if(camera != null) {
                params = camera.getParameters();
                // The longer side is passed first, so 3000 x 4000 and 4000 x 3000 request the same
                // landscape size.
                params.setPictureSize(
                        Math.max(pictureWidth, pictureHeight),
                        Math.min(pictureWidth, pictureHeight));
                camera.setParameters(params);
                // Parameters are read again after setParameters so the stored fields hold what the
                // camera now reports rather than what was requested.
                Camera.Parameters parameters = camera.getParameters();
                params = parameters;

                this.focalLength = parameters.getFocalLength();
                this.verticalAngle = parameters.getVerticalViewAngle();
                this.horizontalAngle = parameters.getHorizontalViewAngle();
                storePictureSize(parameters.getPictureSize());
                logCameraInfo();
                releaseCamera();
            }
        }catch(RuntimeException ex){
            // The failed camera is released first, so the retry can open one. Only a failure whose
            // message mentions setParameters retries on the back camera; any other RuntimeException
            // is swallowed.
            releaseCamera();
            if(ex.getMessage().contains("setParameters")) {
                camera = openCamera(CameraMeasure.findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK));
                if(camera != null) {
                    params = camera.getParameters();
                    params.setPictureSize(
                            Math.max(pictureWidth, pictureHeight),
                            Math.min(pictureWidth, pictureHeight));
                    camera.setParameters(params);
                    Camera.Parameters parameters = camera.getParameters();
                    params = parameters;

                    this.focalLength = parameters.getFocalLength();
                    this.verticalAngle = parameters.getVerticalViewAngle();
                    this.horizontalAngle = parameters.getHorizontalViewAngle();
                    storePictureSize(parameters.getPictureSize());
                    logCameraInfo();
                    releaseCamera();
                }
            }
        }

    }
}
