package com.velvovik.vtplib.imagemeasure.listener;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Opposite mappings: MeasureController compares touches using toImagePoint and moves points using
 * toViewPoint.
 */
public interface PointMapper {
    PointF      toViewPoint(PointF point);
    PointF      toImagePoint(PointF viewPt);
    Matrix      getProjectionMatrix();
}
