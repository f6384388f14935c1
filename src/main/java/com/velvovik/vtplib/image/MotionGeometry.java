package com.velvovik.vtplib.image;

import android.view.MotionEvent;

/**
 * Various operations related to the motion parameters
 */
public final class MotionGeometry {
    /**
     * Calculates the distance between the first two pointers during a motion event
     * @param event The motion event
     * @return The distance between the first two pointers
     */
    public static float getPointerDistance(MotionEvent event) {
        float distance = 0;
        // Only pointer indices 0 and 1 are used. Pointers at (0,0) and (3,4) give 5.
        if (event.getPointerCount() <= 1) return distance;

        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);
        distance = (float) Math.sqrt(x * x + y * y);

        return distance;
    }
}
