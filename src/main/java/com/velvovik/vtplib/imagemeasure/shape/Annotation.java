package com.velvovik.vtplib.imagemeasure.shape;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.velvovik.vtplib.image.DensityUtils;

/**
 * The type Annotation.
 *
 */
public final class Annotation {
    public static final class Kind {
        public static final int LINE = 1;
        public static final int ARROW = 2;
        public static final int PATH = 3;
        private static final int[] VALUES = { LINE, ARROW, PATH };
    }

    /**
     * Both indices start at 0. A default line or arrow annotation is therefore skipped when
     * drawing, because its start equals its end.
     */
    int startIndex = 0;
    int endIndex = 0;
    Path path = null;
    int kind;
    String text;
    float textSize;
    boolean visible = true;
    Paint paint;

    /**
     * Instantiates a new Annotation.
     */
    public Annotation() {
        this.kind = Kind.LINE;
        this.text = "";
        // This value is passed to the label drawing calls. The Paint's own text size is 12 dp
        // converted to pixels.
        this.textSize = 4.0f;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(DensityUtils.dpToPx(12.0f));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFakeBoldText(true);
        // A black shadow with radius 3 and offset 2,2 is drawn under the white text.
        paint.setShadowLayer(3, 2, 2, 0xff000000);
    }


    /**
     * Instantiates a new Annotation.
     *
     * @param startIndex  the first point of the line
     * @param endIndex    the second point of the line
     * @param text        the label
     * @param kind        the Annotation Kind
     */
    public Annotation(int startIndex, int endIndex, String text, int kind) {
        // this() runs first, so the paint setup is shared. The kind value is not checked against
        // the Kind constants.
        this();
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.text = text;
        this.kind = kind;
    }
}
