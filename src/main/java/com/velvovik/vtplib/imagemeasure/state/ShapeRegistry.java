/*
 * Maps a stored type number to a new empty shape: TOOL gives an ImageMeasureTool, and any other
 * value, including unknown ones, gives a plain Frame.
 */
package com.velvovik.vtplib.imagemeasure.state;

import com.velvovik.vtplib.imagemeasure.shape.Frame;
import com.velvovik.vtplib.imagemeasure.shape.ImageMeasureTool;

/**
 * Makes an empty shape of a saved type, for a history entry whose shape is no longer in the list.
 */
public final class ShapeRegistry {

    public static final class types {
        public static final int TOOL  = 0;
        public static final int FRAME = 1;
    }

    public static Frame createShape(int type) {
        return type == types.TOOL ? new ImageMeasureTool() : new Frame();
    }
}
