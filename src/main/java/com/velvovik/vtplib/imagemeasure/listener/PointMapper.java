package com.velvovik.vtplib.imagemeasure.listener;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Opposite mappings: MeasureController compares touches with points mapped by toViewPoint, and
 * moves points to touches mapped by toImagePoint.
 */
public interface PointMapper {
    PointF      toImagePoint(PointF viewPoint);
    PointF      toViewPoint(PointF imagePoint);
    Matrix      getProjectionMatrix();
}
