/*
 * Holds a measurable shape together with a reference line shape in two package-visible fields
 * filled by the constructor.
 */
package com.velvovik.camerameasure;

import com.velvovik.camerameasure.shapes.Measurable;
import com.velvovik.camerameasure.shapes.ReferenceLineShape;

public final class MeasurePair {
    Measurable first;
    ReferenceLineShape second;

    public MeasurePair(Measurable a, ReferenceLineShape b) {
        first = a;
        second = b;
    }
}
