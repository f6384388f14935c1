package com.velvovik.vtplib.imagemeasure.state;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Shape state.
 *
 */
public final class ShapeState {

    /**
     * Name
     *
     */
    public String name;

    /**
     * Type.
     *
     */
    public int type;

    /**
     * Points
     *
     */
    public List<PointF> points = new ArrayList<>();

    /**
     * Instantiates a new Shape state.
     *
     * @param name          the name
     * @param type          the type
     * @param list the points
     */
    public ShapeState(String name, int type, List<PointF> list) {
        this.name = name;
        this.type = type;

        // Each point is copied into a new PointF, so later edits to the shape's points do not
        // change this saved state.
        for (PointF point : list) {
            this.points.add(new PointF(point.x, point.y));
        }
    }
}
