package com.velvovik.vtplib.imagemeasure.shape;

/**
 * The type Measured shape.
 *
 */
public class MeasuredShape extends Frame {

    /**
     * Index of the shape
     *
     */
    protected int index = -1;

    /**
     * Name or identifier of the shape
     *
     */
    protected String text = "";

    /**
     * Instantiates a new Measured shape.
     *
     * @param index the index
     * @param text  the text
     */
    public MeasuredShape(int index, String text) {
        // The Frame constructor has already run at this point, so the default points and a random
        // uuid are already set.
        this.index = index;
        this.text = text;
    }
}
