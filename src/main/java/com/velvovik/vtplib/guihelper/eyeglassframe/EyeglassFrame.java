/*
 * Builds an eyeglass-frame shape from a drawable resource. If the resource is a layer list, layer
 * 0 becomes the tintable body and layer 1 the overlay; otherwise the resource itself is the body.
 * The body's vector XML is then read for its viewport size and for the pathData of the paths named
 * "controls" and "pupils". Those points are divided by the viewport width and height, so they are
 * fractions of the drawable, and are stored through setPoints and in pupilPoints. The scale comes
 * from the body's intrinsic size before any points are read, and the tint applies to the body
 * only.
 */
package com.velvovik.vtplib.guihelper.eyeglassframe;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;

import com.velvovik.vtplib.image.XmlParser;
import com.velvovik.vtplib.imagemeasure.shape.MeasuredShape;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * EyeglassFrame data model for drawing eyeglass frame.
 * A tintColor attribute allow the entire shape to be tinted.
 */
public final class EyeglassFrame extends MeasuredShape {
    /**
     * Two pupil centres in the same fractional units as the control points; both stay null when no
     * pupils points are found.
     */
    PointF[] pupilPoints = new PointF[2];    // Pupil points
    VectorDrawableCompat bodyDrawable = null;
    VectorDrawableCompat overlayDrawable = null;
    /**
     * Opaque black in ARGB; the constructor applies it to the body as its last step.
     */
    int tintColor = 0xFF000000;

    public EyeglassFrame(Context context, int drawableId, String name) {
        super(drawableId, name);
        Drawable drawable = context.getResources().getDrawable(index);
        if (drawable instanceof LayerDrawable) {
            LayerDrawable d = (LayerDrawable)drawable;
            // Layer 0 holds the frame's vector resource, which is the only layer tinted and parsed
            // for points.
            int id = d.getId(0);                     // The base frame
            bodyDrawable = VectorDrawableCompat.create(context.getResources(), id, null);
        } else {
            bodyDrawable = VectorDrawableCompat.create(context.getResources(), index, null);
        }
        // Only a layer list yields an overlay, so a plain vector resource leaves overlayDrawable
        // null.
        drawable = context.getResources().getDrawable(index);
        if (drawable instanceof LayerDrawable) {
            LayerDrawable d = (LayerDrawable)drawable;
            int id = d.getId(1);    // The overlay id
            overlayDrawable = VectorDrawableCompat.create(context.getResources(), id, null);
        }

        // Uses the body's intrinsic pixel size, which is known before the XML points are read.
        setScale(bodyDrawable.getIntrinsicWidth(), bodyDrawable.getIntrinsicHeight());
        if (context != null) {
            // Read the control points from the drawable file xml
            drawable = context.getResources().getDrawable(index);
            int defaultResId;
            Resources res;
            if (drawable instanceof LayerDrawable) {
                LayerDrawable d = (LayerDrawable)drawable;
                defaultResId = d.getId(0);
                res = context.getResources();
            } else {
                res = context.getResources();
                defaultResId = index;
            }
            // Read the innerResId
            XmlResourceParser parser = res.getXml(defaultResId);
            if (parser != null) {
                try {
                    // The viewport size is the unit the pathData coordinates use; for example, a
                    // 200x100 viewport maps control point (50, 25) to (0.25, 0.25).
                    double viewportHeight = Double.parseDouble(XmlParser.findAttribute(parser, "vector", "", "viewportHeight"));
                    double viewportWidth = Double.parseDouble(XmlParser.findAttribute(parser, "vector", "", "viewportWidth"));

                    // Parses the Path Element (search for point by name)
                    String pointString = XmlParser.findAttribute(parser, "path", "controls", "pathData");
                    ArrayList<PointF> controlPts = XmlParser.parsePoints(pointString);
                    // transform points
                    ArrayList<PointF> pts = scalePoints(controlPts, viewportWidth, viewportHeight);
                    setPoints(pts);

                    // Pupils points
                    pointString = XmlParser.findAttribute(parser, "path", "pupils", "pathData");
                    controlPts = XmlParser.parsePoints(pointString);
                    pts = scalePoints(controlPts, viewportWidth, viewportHeight);
                    // scalePoints returns null when the parsed list is null, so pupilPoints are
                    // left unset; otherwise the first two points become the pupils.
                    if ((pts != null)) {
                        pupilPoints[0] = new PointF(pts.get(0).x, pts.get(0).y);
                        pupilPoints[1] = new PointF(pts.get(1).x, pts.get(1).y);
                    }
                } catch (IOException e) {
                    // Errors are printed and construction goes on with whatever points were
                    // already set; the finally block closes the parser in every case.
                    e.printStackTrace();            // Error loading file
                } catch (XmlPullParserException e) {
                    e.printStackTrace();            // Invalid format
                } finally {
                    parser.close();
                }
            }
        }
        setTintColor(tintColor);   // set to black.
    }

    public EyeglassFrame(Context context, int resId, String name, int color) {
        this(context, resId, name);
        // Runs after the three-argument constructor, so it replaces the black tint set there.
        setTintColor(color);
    }

    /**
     * Divides each x by w and each y by h into new PointF objects; returns null when the list is
     * null or when both sizes are zero or negative.
     */
    private static ArrayList<PointF> scalePoints(ArrayList<PointF> list, double w, double h) {
        if ((list == null) || ((w<=0) && (h<=0)))
            return null;
        ArrayList<PointF> transformedPoints = new ArrayList<>();
        for (PointF pt : list) {
            transformedPoints.add(new PointF(pt.x / (float) w, pt.y / (float) h));
        }
        return transformedPoints;
    }

    /**
     * Keeps the colour so the colour picker can open on it, and tints only the body drawable.
     */
    public final void setTintColor(int color) {
        tintColor = color;
        bodyDrawable.setTint(color);
    }

}
