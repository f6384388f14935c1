/*
 * Shared interface of PupilDistanceShape and SinglePupilShape; MeasureTouchHandler.getShape
 * returns the measured shape as this type.
 */
package com.velvovik.camerameasure.shapes;

import android.graphics.PointF;

import java.util.List;

public interface Measurable {
    void setEditable(boolean b);

    void setEnabled(boolean b);

    List<PointF> getPoints();

    float getLength();
}
