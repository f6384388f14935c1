/*
 * Holds the integer width and height that frames multiply and divide normalized points by.
 */
package com.velvovik.vtplib.imagemeasure.shape;

public final class Scale {

    public int width = 0;
    public int height = 0;

    public Scale() {
    }

    /**
     * Argument value is ignored; gives a 1x1 scale, so points map unchanged.
     */
    public Scale(byte i) {
        this.width = 1;
        this.height = 1;
    }

    @Override
    public final String toString() {
        return width + "x" + height;
    }
}
