/*
 * Interface for callbacks when a rectangular area changes or is reset.
 */
package com.velvovik.vtplib.cameramodule;

import android.graphics.Rect;

public interface AreaListener {
    void onAreaChanged(Rect area);

    void onReset();
}
