package com.velvovik.vtplib.imagemeasure;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.velvovik.vtplib.image.DensityUtils;
import com.velvovik.vtplib.image.PointUtils;
import com.velvovik.vtplib.imagemeasure.listener.PointMapper;
import com.velvovik.vtplib.imagemeasure.ratio.UnitRatios;
import com.velvovik.vtplib.imagemeasure.shape.ImageMeasureTool;

/**
 * Collection of helper methods for drawing measurement markings on a canvas.
 * Sizes passed to the drawing methods are converted to pixels with
 * {@link DensityUtils#dpToPx(float)} before use.
 *
 */
public final class MeasureDrawing {
    //	Marker and loupe sizes, converted to pixels before use.
    public static float tickSize = 8f;
    public static float markerSize = 6f;
    /**
     * In the loupe this value is both the dot radius and the crosshair length.
     */
    public static float centerDotRadius = 7f;
    public static float loupeRadius = 35f;
    /**
     * loupeDistance is the length of the offset from the touch point to the loupe center. The edge
     * adjustments keep that length.
     */
    public static float loupeDistance = 60f;

    /**
     * Draws a four-blade compass marker centered at {@code center}. The rotationAngle determines how
     * far the compass blades are rotated around the center and {@code radius} defines the outer
     * radius of the disc before conversion to pixels.
     *
     * @param canvas        target canvas
     * @param rotationAngle angle of the compass in degrees
     * @param center        center point of the compass
     * @param radius        outer radius before conversion to pixels
     * @param mapper        mapper used to transform {@code center} into image/view space (optional)
     * @param paint         paint defining blade and outline styling
     * @param paintFill     optional paint used to fill the disc background
     */
    public static void drawCompassMarker(Canvas canvas, float rotationAngle, PointF center, float radius, PointMapper mapper, Paint paint, Paint paintFill) {
        // The style is saved because this method switches the caller's paint to STROKE and then
        // FILL_AND_STROKE. It is restored at the end.
        Style backStyle = paint.getStyle();

        //  Transform center point
        if (mapper != null)
            center = mapper.toViewPoint(center);

        //  Convert radius to pixels
        radius = DensityUtils.dpToPx(radius);

        // The fill goes first so ring and blades paint over it. A null fill paint skips the
        // background.
        if (paintFill != null) {
            canvas.drawCircle(center.x, center.y, radius, paintFill);
        }

        //  Draw a circle in the compass bounds
        paint.setStyle(Style.STROKE);
        // The ring sits at 0.9 of the radius. For a 20 px radius it is 18 px, inside the filled
        // disc.
        canvas.drawCircle(center.x, center.y, radius * 0.9f, paint);

        paint.setStyle(Style.FILL_AND_STROKE);

        //  Create triangular path for one compass point
        Path path = new Path();
        // One blade is a triangle above the center, with its base 0.45 and its tip 0.65 radii
        // away. For 20 px that is 9 px and 13 px, with an 8 px base, inside the ring.
        path.moveTo(center.x - radius * 0.2f, center.y - radius * 0.45f);
        path.lineTo(center.x, center.y - radius * 0.65f);
        path.lineTo(center.x + radius * 0.2f, center.y - radius * 0.45f);
        path.lineTo(center.x - radius * 0.2f, center.y - radius * 0.45f);
        path.close();

        //  Draw the triangle 4 times, turned by 90 degrees each
        canvas.save();
        // Each blade gets its own save/restore, so the i * 90 turns do not add up. Without the
        // restore they would land at 0, 90, 270 and 540 degrees, on top of rotationAngle.
        canvas.rotate(rotationAngle, center.x, center.y);
        for (int i = 0; i < 4; i++) {
            canvas.save();
            canvas.rotate(i * 90f, center.x, center.y);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
        canvas.restore();
        // The caller's original style is put back.
        paint.setStyle(backStyle);
    }

    /**
     * Draw a small crosshair at the specified location.
     *
     * @param canvas       Canvas
     * @param center       Point
     * @param lengthDp   line length before conversion to pixels (from -size/2 to +size/2)
     */
    private static void drawCrosshair(Canvas canvas, PointF center, float lengthDp) {
        // lengthDp is the full line length, so each arm reaches half of it from the center.
        final float size = DensityUtils.dpToPx(lengthDp);
        // A new white paint is made on every call, with alpha 200 of 255.
        final Paint paint = (new PaintConfig(Color.WHITE, 1.0f)).createPaint();
        paint.setAlpha(200);
        canvas.drawLine(center.x - size / 2.0f, center.y, center.x + size / 2.0f, center.y, paint);
        canvas.drawLine(center.x, center.y - size / 2.0f, center.x, center.y + size / 2.0f, paint);
    }

    /**
     * Draws a filled marker circle at the given point.
     *
     * @param canvas     canvas to draw on
     * @param center     center point for the marker
     * @param radiusDp radius before conversion to pixels
     * @param mapper     mapper used to transform {@code center} into image/view space (optional)
     * @param paint      paint to render the marker with
     */
    public static void drawPoint(Canvas canvas, PointF center, float radiusDp, PointMapper mapper, Paint paint) {
        //  Transform point
        if (mapper != null)
            center = mapper.toViewPoint(center);

        //  Draw simple circle for a point mark
        canvas.drawCircle(center.x, center.y, DensityUtils.dpToPx(radiusDp), paint);
    }

    /**
     * Draws a dimension line connecting {@code start} and {@code end} with markers at both
     * ends, two filled bands along the line and a dashed rounded frame around it.
     *
     * @param canvas     Canvas
     * @param start      Point
     * @param end        point
     * @param radiusDp marker size before conversion to pixels
     * @param mapper     mapper used to transform the points into image/view space
     */
    public static void drawDimensionLine(Canvas canvas, PointF start, PointF end, float radiusDp, PointMapper mapper) {
        //  Create paint for the main stroked line and the end markers
        Paint markPaint = (new PaintConfig(Color.GREEN, 1.0f, Style.STROKE, Color.GREEN)).createPaint();

        //  Create paint for the band filling
        Paint markFillPaint = (new PaintConfig(Color.GREEN, 0.7f, Style.FILL_AND_STROKE, Color.GREEN)).createPaint();
        // Alpha 70 of 255 keeps the bands see-through over the image.
        markFillPaint.setAlpha(70);

        //  Create paint for the dashed frame
        Paint centerPaint = (new PaintConfig(Color.GREEN, 1.0f, Style.STROKE, Color.GREEN)).createPaint();
        // Dash intervals are in pixels: 2 drawn, 4 skipped.
        centerPaint.setPathEffect(new DashPathEffect(new float[]{2.0f, 4.0f}, 0.0f));

        //  Line length and height of the first band
        float distance = PointUtils.distance(start, end);
        // Band height scales with line length. For example, a distance of 200 with a ratio of 0.05
        // gives 10.
        float tickLength = distance * (float) UnitRatios.mediumToWidthRatio();

        //  Create a paint for the outline of the end markers and draw the markers
        Paint centerBolder = (new PaintConfig(Color.BLACK, 0.7f, Style.FILL_AND_STROKE, Color.WHITE)).createPaint();
        // The larger translucent circles, radius + 2 units, are drawn before the green markers so
        // each marker sits on a dark ring.
        centerBolder.setAlpha(100);
        final float dotRadius = radiusDp + 2f;
        drawPoint(canvas, start, dotRadius, mapper, centerBolder);
        drawPoint(canvas, end, dotRadius, mapper, centerBolder);
        drawPoint(canvas, start, radiusDp, mapper, markPaint);
        drawPoint(canvas, end, radiusDp, mapper, markPaint);

        //  Draw the line to mark the distance
        PointF lineStart;
        PointF lineEnd;
        // The line endpoints are mapped separately because drawPoint maps its own copy without
        // returning it.
        if (mapper != null) {
            lineStart = mapper.toViewPoint(start);
            lineEnd = mapper.toViewPoint(end);
        } else {
            lineStart = start;
            lineEnd = end;
        }
        canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, markPaint);

        //  Angle of the line, taken from the untransformed points
        float degrees = (float) Math.toDegrees(PointUtils.angle(start, end));

        // Unlike the earlier steps, this call requires a non-null mapper. The canvas is rotated
        // around the mapped first point, so bands and frame laid out along +x from start follow
        // the drawn line.
        PointF coordsCanvas = mapper.toViewPoint(start);

        canvas.save();
        canvas.rotate(degrees, coordsCanvas.x, coordsCanvas.y);

        //  Set the corners of the first band
        PointF rectStart = new PointF(start.x, start.y);
        // Each band runs from start for the full line length and extends tickLength to one side.
        // The rotation supplies the direction.
        PointF rectEnd = new PointF(start.x + distance, start.y + tickLength);

        //  Draw the band
        drawRectangle(canvas, rectStart, rectEnd, mapper, markFillPaint);

        //  Set the corners of the second band
        tickLength = distance * (float) UnitRatios.smallToWidthRatio();
        // The second band starts at the same corner as the first, so where they overlap the
        // translucent fill is drawn twice and looks darker.
        rectStart = new PointF(start.x, start.y);
        rectEnd = new PointF(start.x + distance, start.y + tickLength);

        //  Draw the band
        drawRectangle(canvas, rectStart, rectEnd, mapper, markFillPaint);

        //  Corners of the dashed frame around the line
        PointF frameStart = new PointF(start.x, start.y - distance * (float) UnitRatios.thinToWidthRatio());
        // The frame starts a thin-ratio distance on the other side of the line and is distance /
        // aspectRatio tall.
        PointF frameEnd = new PointF(start.x + distance, (frameStart.y + distance / (float) UnitRatios.aspectRatio())
        );

        //  Reference point for the corner radius of the frame
        tickLength = distance * (float) UnitRatios.fineToWidthRatio();
        // The corner radius is measured after mapping, so it is in canvas pixels at the current
        // scale.
        PointF radiusCorner = new PointF(frameStart.x + tickLength, frameStart.y + tickLength);
        //  Map frame corners to canvas space
        if (mapper != null) {
            frameStart = mapper.toViewPoint(frameStart);
            frameEnd = mapper.toViewPoint(frameEnd);
            radiusCorner = mapper.toViewPoint(radiusCorner);
        }

        //  Corner radius of the frame
        float tickRadius = Math.abs(frameStart.x - radiusCorner.x);
        RectF coords = new RectF(frameStart.x, frameStart.y, frameEnd.x, frameEnd.y);
        canvas.drawRoundRect(coords, tickRadius, tickRadius, centerPaint);

        // This matches the save before the rotation.
        canvas.restore();
    }

    /**
     * Draws a simple line between {@code start} and {@code end} using the given paint and a dashed
     * path effect.
     */
    public static void drawDashedLine(Canvas canvas, PointF start, PointF end, PointMapper mapper, Paint paint) {
        //  Get paint for drawing
        paint.setPathEffect(new DashPathEffect(new float[]{2.0f, 4.0f}, 0.0f));

        //  Transform points
        if (mapper != null) {
            start = mapper.toViewPoint(start);
            end = mapper.toViewPoint(end);
        }

        //  Create path to draw
        Path path = new Path();
        // The dash effect set above stays on the caller's paint after this returns.
        path.moveTo(start.x, start.y);
        path.lineTo(end.x, end.y);

        //  Draw to canvas
        canvas.drawPath(path, paint);
    }

    /**
     * Draws an anchor marker – a semi-transparent filled circle with a crosshair.
     */
    public static void drawAnchor(Canvas canvas, PointF center, PointMapper mapper) {
        //  Convert anchor radius to pixels
        final float radius = DensityUtils.dpToPx(12.0f);

        //  Create paint for anchor drawing
        Paint anchorPaint = (new PaintConfig(Color.DKGRAY)).createPaint();
        anchorPaint.setStyle(Style.FILL_AND_STROKE);
        anchorPaint.setAlpha(50);

        //  Draw anchor circle
        if (mapper != null)
            center = mapper.toViewPoint(center);
        // The crosshair gets the already mapped center, so it must not be mapped again.
        canvas.drawCircle(center.x, center.y, radius, anchorPaint);

        //  Add a simple cross sign
        drawCrosshair(canvas, center, 12f);
    }

    /**
     * Draws a magnifier loupe near the given center. The bitmap is used through a BitmapShader.
     * The final loupe position is nudged into view and surrounded by a border.
     *
     * @param canvas      canvas to draw on
     * @param center      current touch point
     * @param mapper      mapper for view/image transformations
     * @param bitmap      bitmap shown in the loupe; nothing is drawn if it is null
     * @param magnification magnification factor applied to the bitmap
     */
    public static void drawLoupe(Canvas canvas, PointF center, PointMapper mapper, Bitmap bitmap, float magnification) {
        //  Guard-rail: can't draw loupe without a valid bitmap.
        if (bitmap == null) {
            // This returns before any paint or shader is created.
            return;
        }

        //  Get sizes for loupe in pixels
        final float radius = DensityUtils.dpToPx(loupeRadius);
        final float distance = DensityUtils.dpToPx(loupeDistance);
        final float width = 1.5f;

        //  Create needed paint
        Paint borderPaint = (new PaintConfig(Color.WHITE, width)).createPaint();
        Paint cleanPaint = (new PaintConfig(Color.BLACK, width, Style.STROKE, Color.WHITE)).createPaint();
        // Alpha 125 gives the half-transparent shadow ring.
        cleanPaint.setAlpha(125);

        //  Create the shader that uses the bitmap to paint with
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        //  Transform the touch point
        PointF touchAt = mapper.toViewPoint(center);

        // Only the canvas width is used for the side-edge checks.
        float canvasWidth = canvas.getWidth();
        // By default the loupe is offset straight up by distance from the touch point.
        PointF at = new PointF(0.0f, -distance);

        //  Keep the loupe inside the canvas near the left, right and top edges
        float offsetY;
        // Near the left edge the loupe center is moved to x = radius, and y is picked so the
        // offset length stays equal to distance. With touch x 10, radius 35 and distance 60: at =
        // (25, -sqrt(3600 - 625)) ≈ (25, -54.5).
        if (touchAt.x <= radius) {
            offsetY = (float) Math.sqrt(distance * distance - (touchAt.x - radius) * (touchAt.x - radius));
            at.x = radius - touchAt.x;
            at.y = -offsetY;
        } else if (touchAt.x >= canvasWidth - radius) {
            // This mirrors the left-edge case so the loupe center sits at canvasWidth - radius.
            offsetY = (float) Math.sqrt(distance * distance - (canvasWidth - touchAt.x - radius) * (canvasWidth - touchAt.x - radius));
            at.x = canvasWidth - touchAt.x - radius;
            at.y = -offsetY;
        } else {
            // Away from the side edges the loupe stays straight above the touch point at the full
            // distance.
            offsetY = distance;
        }

        // Near the top edge the loupe center is set to y = radius and the horizontal shift keeps
        // the offset length at distance. With touch y 20, radius 35 and distance 60: at.y = 15 and
        // y3 = sqrt(3600 - 225) ≈ 58.1. The sign sends the loupe right while touch x < radius +
        // y3, otherwise left. This overrides the left/right edge result.
        if (touchAt.y <= offsetY + radius) {
            float y3 = (float) Math.sqrt(distance * distance - (touchAt.y - radius) * (touchAt.y - radius));
            at.x = Math.signum(radius + y3 - touchAt.x) * y3;
            at.y = radius - touchAt.y;
        }

        //  The shader follows the projection matrix of the mapper
        Matrix m = mapper.getProjectionMatrix();

        //  Create a new matrix based on the projection matrix and add magnification to it
        Matrix viewMatrix = new Matrix(m);
        // Scaling around the mapped touch point keeps the touched pixel fixed. The circle drawn at
        // touchAt then shows that pixel magnified in its center.
        viewMatrix.postScale(magnification, magnification, touchAt.x, touchAt.y);

        // Apply the local projection matrix to the shader
        shader.setLocalMatrix(viewMatrix);

        //  Create the actual display for the loupe
        Paint loupePaint = new Paint();
        loupePaint.setShader(shader);

        //  Draw the loupe with the shader
        canvas.save();
        // The translate moves the shader space along with the circles, so the loupe shows the area
        // under the finger and not the area under the loupe.
        canvas.translate(at.x, at.y);
        canvas.drawCircle(touchAt.x, touchAt.y, radius, loupePaint);

        canvas.save();
        // The translucent ring is shifted 1 px to act as a shadow under the border. Its own
        // save/restore keeps the border unshifted.
        canvas.translate(1, 1);
        canvas.drawCircle(touchAt.x, touchAt.y, radius, cleanPaint);
        canvas.restore();

        //  Draw border
        canvas.drawCircle(touchAt.x, touchAt.y, radius, borderPaint);

        //  Draw the cross mark in the center of the glass
        float pixels = DensityUtils.dpToPx(centerDotRadius);
        Paint centerPaint = (new PaintConfig(Color.DKGRAY)).createPaint();
        centerPaint.setStyle(Style.FILL_AND_STROKE);
        centerPaint.setAlpha(50);
        canvas.drawCircle(touchAt.x, touchAt.y, pixels, centerPaint);
        drawCrosshair(canvas, touchAt, centerDotRadius);

        canvas.restore();
    }

    /**
     * Draws the drawable rotated by {@code angle} around the mapped position of {@code coords[0]}.
     * The drawable is sized according to the distance between {@code coords[0]} and
     * {@code coords[1]} once the rotation is undone.
     */
    public static void drawRotatedDrawable(Canvas canvas, Drawable drawable, PointF[] coords, float angle, PointMapper mapper) {
        //  Nothing to draw without a mapper and a drawable
        if (mapper == null || drawable == null) {
            return;
        }

        Matrix tf = new Matrix();
        // Undoing the rotation around coords[0] turns the width and height into extents in the
        // unrotated frame.
        tf.setRotate(-angle, coords[0].x, coords[0].y);
        float points[] = new float[]{coords[0].x, coords[0].y, coords[1].x, coords[1].y};
        tf.mapPoints(points);
        PointF start = mapper.toViewPoint(new PointF(points[0], points[1]));
        PointF end = mapper.toViewPoint(new PointF(points[2], points[3]));

        //  Save current canvas state, move to the start point and rotate around it
        canvas.save();
        // Translate first so the rotation turns around the start point and not the canvas origin.
        canvas.translate(start.x, start.y);
        canvas.rotate(angle);

        //  Scale the image with the difference in coordinates
        float width = Math.abs(start.x - end.x);
        float height = Math.abs(start.y - end.y);

        //  Set bounds for the drawable
        drawable.setBounds(0, 0, (int) width, (int) height);
        drawable.draw(canvas);
        //  Restore canvas to initial state
        canvas.restore();
    }

    /**
     * Draws a marker at every point of the tool. Nothing is drawn unless
     * {@link ImageMeasureTool#isVisible()} is true.
     *
     * @param canvas Canvas
     * @param tool   measurement tool holding the points
     * @param mapper mapper for coordinate space
     */
    public static void drawMarkers(Canvas canvas, ImageMeasureTool tool, PointMapper mapper) {
        //  Tool is not visible, do not draw markers.
        if (!tool.isVisible()) {
            return;
        }

        //  Draw the set markers on the canvas
        for (int i = 0; i < tool.getPoints().size(); i++) {
            // A new paint is created for every point from the tool's style.
            PointF center = (tool.getPoint(i));
            Paint paint = tool.getPaintStyle().createPaint();
            drawPoint(canvas, center, tool.getHandleRadius(), mapper, paint);
        }
    }

    /**
     * Draws {@code label} along the given path centered with respect to its total length.
     *
     * @param canvas   canvas to draw on
     * @param label    text to draw
     * @param path     path the text follows
     * @param offsetDp vertical offset before conversion to pixels
     * @param style    text paint (size, color, alignment)
     */
    public static void drawPathLabel(Canvas canvas, String label, Path path, float offsetDp, Paint style) {
        //  Measure the text size
        float measure = style.measureText(label) + DensityUtils.dpToPx(offsetDp);

        //  Offset along the path that centers the text
        PathMeasure pathMeasure = new PathMeasure(path, false);
        // This offset centers the text on the path. For example, a 300 px path and a 100 px
        // measure give 100. A negative vertical offset lifts the text above the path.
        float pathLength = pathMeasure.getLength() / 2.0f - measure / 2.0f;

        //  Draw the text along the path
        canvas.drawTextOnPath(label, path, pathLength, -DensityUtils.dpToPx(offsetDp), style);
    }

    /**
     * Draws {@code text} straight above the line between {@code start} and {@code end}.
     * The label is rotated so it follows the measured orientation.
     *
     * @param canvas       Canvas
     * @param text         Text to write
     * @param start        The current point in image view coordinates
     * @param end          The previous point in image view coordinates
     * @param offsetDp     The size of margins around text before conversion to pixels
     * @param mapper       mapper for coordinate mapping
     * @param textStyle    paint for the label
     */
    public static void drawLabelAbove(Canvas canvas, String text, PointF start, PointF end,
                                      float offsetDp, PointMapper mapper, Paint textStyle) {
        //  Transform points
        if (mapper != null) {
            start = mapper.toViewPoint(start);
            end = mapper.toViewPoint(end);
        }

        //  Get paint dimension
        float textWidth = textStyle.measureText(text) + DensityUtils.dpToPx(offsetDp) * 2;

        //  Get midpoint of the line
        PointF midPoint = PointUtils.midpoint(start, end);

        //  Recalculate position for the label
        float textPositionX = midPoint.x;
        // The drawText y is the baseline, so moving it up by twice the margin puts the text above
        // the line.
        float textPositionY = midPoint.y - DensityUtils.dpToPx(offsetDp) * 2;

        //  Rotate the text according to the angle
        float degrees = (float) Math.toDegrees(PointUtils.angle(start, end));
        canvas.save();
        // The angle comes from mapped points here, and the rotation pivots on the midpoint.
        canvas.rotate(degrees, midPoint.x, midPoint.y);
        // textWidth includes both margins, so with a left-aligned paint the text center lands
        // offsetDp left of the midpoint.
        canvas.drawText(text, textPositionX - textWidth / 2.0f, textPositionY, textStyle);
        canvas.restore();
    }

    /**
     * Draws a double-headed arrow inside a circle together with optional fill styling. The arrow
     * is rotated around {@code center} and sized according to {@code radius} before conversion
     * to pixels.
     */
    public static void drawDoubleArrow(Canvas canvas, float rotation, PointF center, float radius, PointMapper mapper, Paint paint, Paint paintFill) {
        // This is saved because the caller's paint is switched to STROKE and then FILL_AND_STROKE,
        // and restored at the end.
        Style initialStyle = paint.getStyle();

        //  Transform center point
        if (mapper != null)
            center = mapper.toViewPoint(center);

        //  Convert radius to pixels
        radius = DensityUtils.dpToPx(radius);
        paint.setStyle(Style.STROKE);

        if (paintFill != null) {
            canvas.drawCircle(center.x, center.y, radius, paintFill);
        }

        //  Draw the surrounding circle
        canvas.drawCircle(center.x, center.y, radius * 0.9f, paint);

        //  Create triangular path for one arrow head
        Path path = new Path();
        // The arrow head has its base 0.2 and its tip 0.5 radii above the center, with a base
        // width of 0.6 radius.
        path.moveTo(center.x - radius * 0.3f, center.y - radius * 0.2f);
        path.lineTo(center.x, center.y - radius * 0.5f);
        path.lineTo(center.x + radius * 0.3f, center.y - radius * 0.2f);
        path.lineTo(center.x - radius * 0.3f, center.y - radius * 0.2f);
        path.close();

        //  Draw the arrow head 2 times, turned by 180 degrees
        paint.setStyle(Style.FILL_AND_STROKE);
        canvas.save();
        canvas.rotate(rotation, center.x, center.y);
        // The second head is turned 180 degrees in its own save/restore, so the turns do not
        // accumulate.
        for (int i = 0; i < 2; i++) {
            canvas.save();
            canvas.rotate(i * 180f, center.x, center.y);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
        canvas.restore();
        paint.setStyle(initialStyle);
    }

    /**
     * Draws a filled marker circle with a crosshair overlay at the given point.
     *
     * @param canvas     canvas to draw on
     * @param center     center point for the marker
     * @param radiusDp radius before conversion to pixels (half of it is the crosshair length)
     * @param mapper     mapper used to transform {@code center} into image/view space (optional)
     * @param dotCircle  paint for the filled circle
     */
    public static void drawPointWithCross(Canvas canvas, PointF center, float radiusDp, PointMapper mapper, Paint dotCircle) {
        //  Transform point
        if (mapper != null)
            center = mapper.toViewPoint(center);

        //  Draw a filled circle in accord to size and measurement units
        canvas.drawCircle(center.x, center.y, DensityUtils.dpToPx(radiusDp), dotCircle);
        //  Draw a crosshair in the center
        drawCrosshair(canvas, center, radiusDp / 2.0f);
    }

    /**
     * Draws {@code text} straight beneath the line between {@code start} and {@code end}.
     * The label is rotated so it follows the measured orientation.
     *
     * @param canvas       Canvas
     * @param text         Text to write
     * @param start        The current point in image view coordinates
     * @param end          The previous point in image view coordinates
     * @param sizeDp     The size of margins around text before conversion to pixels
     * @param mapper       mapper for coordinate mapping
     * @param textPaint    text paint
     */
    public static void drawLabelBelow(Canvas canvas, String text, PointF start, PointF end,
                                      float sizeDp, PointMapper mapper, Paint textPaint) {
        //  Transform points
        if (mapper != null) {
            start = mapper.toViewPoint(start);
            end = mapper.toViewPoint(end);
        }

        //  Get paint dimension
        float textWidth = textPaint.measureText(text) + DensityUtils.dpToPx(sizeDp) * 2;
        float textSize = textPaint.getTextSize();

        //  Get midpoint of the line
        PointF midPoint = PointUtils.midpoint(start, end);

        //  Recalculate position for the label
        float textPositionX = midPoint.x;
        // Adding textSize to the margin pushes the baseline down, so the glyph tops clear the line
        // by about the margin.
        float textPositionY = midPoint.y + DensityUtils.dpToPx(sizeDp) + textSize;

        //  Rotate the text according to the angle
        float degrees = (float) Math.toDegrees(PointUtils.angle(start, end));
        canvas.save();
        canvas.rotate(degrees, midPoint.x, midPoint.y);
        canvas.drawText(text, textPositionX - textWidth / 2.0f, textPositionY, textPaint);
        canvas.restore();
    }

    /**
     * Draws a rectangle between {@code coordStart} and {@code coordEnd}.
     *
     * @param canvas     canvas to draw on
     * @param coordStart first corner
     * @param coordEnd   opposite corner
     * @param mapper     mapper used to transform coordinates into image/view space (optional)
     * @param rectFill   paint used to fill the rectangle
     */
    private static void drawRectangle(Canvas canvas, PointF coordStart, PointF coordEnd, PointMapper mapper, Paint rectFill) {
        //  Transform points
        if (mapper != null) {
            // Both corners are mapped separately, and the rectangle is drawn axis-aligned in the
            // current canvas frame.
            coordStart = mapper.toViewPoint(coordStart);
            coordEnd = mapper.toViewPoint(coordEnd);
        }

        //  Draw the filled rectangle
        canvas.drawRect(coordStart.x, coordStart.y, coordEnd.x, coordEnd.y, rectFill);
    }
}
