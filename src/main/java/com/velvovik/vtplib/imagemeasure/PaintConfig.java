package com.velvovik.vtplib.imagemeasure;

import android.graphics.Color;
import android.graphics.Paint;

import com.velvovik.vtplib.image.DensityUtils;

/**
 * Utility builder for creating configured paints.
 */
public final class PaintConfig {
    /** Paint color. */
    public int color = Color.BLUE;
    /** Secondary color; not applied by {@link #createPaint()}. */
    public int secondaryColor = Color.GREEN;
    /** Paint style. */
    public Paint.Style style = Paint.Style.STROKE;
    /** Stroke width before conversion to pixels. */
    public float strokeWidth = 3.0f;

    /** Creates a paint config with default blue stroke. */
    public PaintConfig() {
    }

    /** Creates a paint config with a custom color. */
    public PaintConfig(int color) {
        this.color = color;
    }

    /** Creates a paint config with custom color and stroke width. */
    public PaintConfig(int color, float strokeWidth) {
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    /** Creates a paint config with custom style and secondary color. */
    public PaintConfig(int color, float strokeWidth, Paint.Style style, int secondaryColor) {
        // This delegates so color and stroke width are set in one place.
        this(color, strokeWidth);
        this.style = style;
        this.secondaryColor = secondaryColor;
    }

    /**
     * Creates a {@link Paint} instance from this configuration.
     *
     * @return configured paint
     */
    public Paint createPaint() {
        // Every call returns a new Paint, so changing a returned paint does not affect the config
        // or other paints.
        Paint paint = new Paint();
        paint.setColor(color);
        // The stroke width stays in unconverted units in the config and is converted on each call.
        paint.setStrokeWidth(DensityUtils.dpToPx(strokeWidth));
        paint.setStyle(style);
        // Every paint created here is anti-aliased.
        paint.setAntiAlias(true);
        return paint;
    }
}
