/*
 * MeasureController calls this after each overlay draw to ask for another redraw.
 */
package com.velvovik.vtplib.imagemeasure.listener;

public interface DrawListener {
    void requestRedraw();
}
