/*
 * Shows an image fitted into the view and draws a face alignment guide and a tilt indicator over
 * it. onMeasure fits the drawable into the view with a centering image matrix. onLayout maps the
 * drawable bounds through that matrix into imageBounds and builds the eyes line, nose line and
 * mouth paths from it. onDraw strokes those paths inside imageBounds, so it relies on onLayout
 * having run first. setupFacePattern and the label setters choose which lines show and their text,
 * while setTiltSensor enables a pitch indicator that onDraw recomputes from the sensor on every
 * draw.
 */
package com.velvovik.vtplib.cameramodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velvovik.vtplib.image.DensityUtils;
import com.velvovik.vtplib.image.SensorHelper;

/**
 * Image view that draws a face alignment pattern and a tilt indicator over the image.
 */

public class CustomFaceOverlay extends AppCompatImageView {
    /**
     * Size of the image used to build the fit matrix; zero means onMeasure has not computed it
     * yet, and onMeasure rebuilds the matrix only while either value is zero.
     */
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Drawable bounds in view coordinates, set by onLayout and read by every drawing step in
     * onDraw.
     */
    private RectF imageBounds;
    private Matrix imageMatrix = new Matrix();
    private Paint clearPaint;
    private Paint linePaint;
    private Paint highlightPaint;
    private Paint tiltPaint;
    private TextPaint labelPaint;
    /**
     * Unit length of the mouth shape; it starts at 17dp, but onLayout replaces it with a fraction
     * of the image width.
     */
    private float patternScale;
    /**
     * Pixel height of the nose label text, used to push that label below its line.
     */
    private float labelHeight;
    private Path eyesLinePath;
    private Path noseLinePath;
    private Path mouthPath;

    private float indicatorSize;
    private SensorHelper.OrientationSensorBase tiltSensor = null;
    /**
     * Pitch in degrees up to which the indicator stays green; onDraw derives its colour ramp from
     * this value.
     */
    private float tiltThreshold = 3.0f;

    private boolean showEyesLine = false;
    private boolean showNoseLine = false;
    private String eyesLineLabel = "";
    private String noseLineLabel = "";
    private boolean showMouth = true;

    public CustomFaceOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomFaceOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setARGB(255,255,255,255);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(1.0f));
        // Dashes are 15dp long with 5dp gaps.
        linePaint.setPathEffect(new DashPathEffect(new float [] {DensityUtils.dpToPx(15), DensityUtils.dpToPx(5)}, 0));

        highlightPaint = new Paint();
        highlightPaint.setARGB(255,255,255,0);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(DensityUtils.dpToPx(2));
        highlightPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setColor(0x00000000);
        // CLEAR mode makes this paint erase pixels to transparent instead of painting a colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


        tiltPaint = new Paint();
        tiltPaint.setARGB(255,255,255,255);
        tiltPaint.setStyle(Paint.Style.STROKE);
        tiltPaint.setStrokeWidth(DensityUtils.dpToPx(1.5f));
        tiltPaint.setAntiAlias(true);

        labelPaint = new TextPaint();
        labelPaint.setARGB(220,255,255,255);
        labelPaint.setTextSize(DensityUtils.dpToPx(15));
        labelPaint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        indicatorSize = DensityUtils.dpToPx(20.0f);
        patternScale = DensityUtils.dpToPx(17.0f);

        // for object fit matrix
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Maps the drawable's bounds through the current image matrix to find where the image lies
     * inside the view; returns an empty rectangle when there is no drawable.
     */
    public RectF getImageBounds() {
        RectF result = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Matrix m = getImageMatrix();
            RectF dr = new RectF(drawable.getBounds());
            m.mapRect(result, dr);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((clearPaint == null) || (linePaint == null)) {
            super.onDraw(canvas);
            return;
        }

        // Erases the area covered by the image before the guide lines are stroked over it.
        canvas.drawRect(imageBounds.left,imageBounds.top,imageBounds.right,imageBounds.bottom, clearPaint);

        //draw centerline
        Path centerPath = new Path();
        centerPath.moveTo(imageBounds.centerX(),imageBounds.top);
        centerPath.lineTo(imageBounds.centerX(),imageBounds.bottom);

        canvas.drawPath(centerPath, linePaint);

        if (showEyesLine && (eyesLinePath!=null)) {
            if (eyesLineLabel.length()>0) {
                // A vertical offset of -15 pixels lifts the label above the eyes line.
                canvas.drawTextOnPath(eyesLineLabel, eyesLinePath, 0, -15, labelPaint);
            }
            canvas.drawPath(eyesLinePath, linePaint);
        }

        if (showNoseLine && (noseLinePath!=null)) {
            if (noseLineLabel.length() > 0) {
                // An offset of the label height plus 15 pixels places the text below the nose line
                // rather than on it.
                canvas.drawTextOnPath(noseLineLabel, noseLinePath, 0, labelHeight + 15, labelPaint);
            }
            canvas.drawPath(noseLinePath, linePaint);
        }

        if (showMouth && (mouthPath!=null)) {
            canvas.drawPath(mouthPath, highlightPaint);
        }

        if (tiltSensor != null) {
            Path path = new Path();
            tiltPaint.setARGB(255,255,255,255);

            float cornerSize = indicatorSize *0.5f;
            float indAmpY = 0;

            // getPitch is converted to degrees for the threshold test but passed straight to sin,
            // so it is taken as radians. indAmpY shifts the indicator by at most half of the image
            // height minus two indicator sizes.
            double angle = Math.toDegrees(tiltSensor.getPitch());
            indAmpY = (float) (0.5f * (imageBounds.height()-(2*indicatorSize)) * Math.sin((tiltSensor.getPitch())));

            // Ramps from 0 at the threshold to 1 at twice the threshold. With the default of 3
            // degrees, a pitch of 4.5 gives 4.5/3-1 = 0.5, so red and green are both 127. A pitch
            // of 3 or less gives 0, and 6 or more gives 1.
            double weightedAngle = Math.min(1.0,Math.max(0.0,Math.abs(angle)/(double)tiltThreshold-1));

            tiltPaint.setARGB(230,(int)(255.0*weightedAngle),(int)(255.0*(1-weightedAngle)),0);
            // A fixed horizontal mark one indicator wide at the image centre serves as the level
            // reference.
            canvas.drawLine(imageBounds.centerX()-cornerSize,imageBounds.centerY(),imageBounds.centerX()+cornerSize,imageBounds.centerY(),tiltPaint);

            if (weightedAngle>0) {
                path.reset();
                float indScale = 0.5f + Math.abs(indAmpY / imageBounds.height());
                // The sign of the angle flips the triangle. The path runs between the two base
                // corners, then to an apex 2*cornerSize above the base in screen y, so a positive
                // pitch points up and a negative pitch points down. indScale grows the triangle
                // from half size as the offset grows.
                cornerSize = (float)(indicatorSize*Math.signum(angle)*indScale);
                path.moveTo(imageBounds.centerX() + cornerSize, imageBounds.centerY() + indAmpY + cornerSize);
                path.rLineTo(-2.0f * cornerSize, 0);
                path.rLineTo(cornerSize, -2.0f * cornerSize);
                path.rLineTo(cornerSize, 2.0f * cornerSize);
                canvas.drawPath(path, tiltPaint);
            }
            else {
                // Within the threshold, a green circle with a 20dp radius follows the pitch offset
                // instead of the triangle.
                tiltPaint.setARGB(150, 0, 255, 0);
                canvas.drawCircle(imageBounds.centerX(), imageBounds.centerY() + indAmpY, DensityUtils.dpToPx(20), tiltPaint);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // imageBounds depends on the image matrix set in onMeasure, so it is refreshed on every
        // layout and the guide paths are rebuilt from it.
        imageBounds = getImageBounds();
        if (imageBounds == null) {
            return;
        }
        // setup the facepattern, these calculations should be done only once, or when image size or composition settings have changed
        // eyes line
        eyesLinePath = new Path();
        eyesLinePath.moveTo(imageBounds.left,imageBounds.centerY());
        eyesLinePath.lineTo(imageBounds.right,imageBounds.centerY());


        // nose line
        patternScale = 0.19f*imageBounds.width() * 0.39f;

        // patternScale above is about 0.074 of the image width, which is 74 pixels for a 1000
        // pixel wide image.
        noseLinePath = new Path();
        float noseLineFactor = 0.2f;
        // The nose line sits 20% of the image height below the centre, which is 200 pixels below
        // for a 1000 pixel tall image.
        noseLinePath.moveTo(imageBounds.left,imageBounds.centerY()+(noseLineFactor*imageBounds.height()));
        noseLinePath.lineTo(imageBounds.right,imageBounds.centerY()+(noseLineFactor*imageBounds.height()));

        // mouth
        float mouthOuterScale = 1.5f;
        float mouthInnerScale = 1.6f;
        // An open polyline symmetric about the centre: it starts 1.5 units left and 1 unit above
        // the nose line, moves to 1.6 units left and half a unit above, dips to the centre point
        // on the nose line, then mirrors on the right.
        mouthPath = new Path();
        mouthPath.moveTo(imageBounds.centerX() - (mouthOuterScale * patternScale), imageBounds.centerY() + (noseLineFactor * imageBounds.height()) - patternScale);
        mouthPath.lineTo(imageBounds.centerX() - (mouthInnerScale * patternScale), imageBounds.centerY() + (noseLineFactor * imageBounds.height()) - 0.5f * patternScale);

        mouthPath.lineTo(imageBounds.centerX(), imageBounds.centerY() + (noseLineFactor * imageBounds.height()));
        mouthPath.lineTo(imageBounds.centerX() + (mouthInnerScale * patternScale), imageBounds.centerY() + (noseLineFactor * imageBounds.height()) - 0.5f * patternScale);
        mouthPath.lineTo(imageBounds.centerX() + (mouthOuterScale * patternScale), imageBounds.centerY() + (noseLineFactor * imageBounds.height()) - patternScale);

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // phew.... fitting the facepattern is a puzzle.
        // We need an intermediate matrix which covers the view and the original image
        // Here a straightforward version for fitting the image on the current facePattern view size

        int wView=MeasureSpec.getSize(widthMeasureSpec);
        int hView=MeasureSpec.getSize(heightMeasureSpec);
        // Once both sizes are set, later measure passes keep the existing matrix even if the view
        // size changes.
        if ((imageHeight==0) || (imageWidth==0)) {
            imageWidth = wView;
            imageHeight = hView;
            if (getDrawable()!=null) {
                // The drawable's own size is preferred. With no drawable or a zero intrinsic
                // width, the view size is used, which makes the matrix the identity.
                if (getDrawable().getIntrinsicWidth() != 0) {
                    imageWidth = getDrawable().getIntrinsicWidth();
                    imageHeight = getDrawable().getIntrinsicHeight();
                }
            }

            imageMatrix = new Matrix();
            RectF imageRect = new RectF(0, 0, imageWidth, imageHeight);
            RectF viewRect = new RectF(0, 0, wView, hView);
            // Try to fit it inside the View
            imageMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
            setImageMatrix(imageMatrix);
        }
    }

    public void setEyesLineLabel(String eyesLineLabel) {
        this.eyesLineLabel = eyesLineLabel;
    }

    /**
     * The label text is measured here so onDraw can offset the nose label by its height.
     */
    public void setNoseLineLabel(String noseLineLabel) {
        this.noseLineLabel = noseLineLabel;
        if (labelPaint != null) {
            Rect r = new Rect();
            labelPaint.getTextBounds(this.noseLineLabel,0,this.noseLineLabel.length(),r);
            labelHeight = r.height();
        }
    }

    /**
     * Passing null turns the tilt indicator off.
     */
    public void setTiltSensor(SensorHelper.OrientationSensorBase tiltSensor) {
        this.tiltSensor = tiltSensor;
    }

    /**
     * Missing keys fall back to hidden lines and empty labels; a null bundle leaves the current
     * settings unchanged.
     */
    public void setupFacePattern(Bundle bundle) {
        if (bundle != null) {
            showEyesLine = bundle.getBoolean("show_eyes_line", false);
            showNoseLine = bundle.getBoolean("show_nose_line", false);
            setEyesLineLabel(bundle.getString("eyesline_label", ""));
            setNoseLineLabel(bundle.getString("noseline_label", ""));
        }
    }

}
