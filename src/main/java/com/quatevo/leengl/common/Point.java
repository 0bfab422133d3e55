/*
 * Adds nothing to Vector2; math.Point extends this class for screen and scene points.
 */
package com.quatevo.leengl.common;

import com.quatevo.leengl.math.Vector2;

/**
 * A point in a model's plane.
 */
public class Point extends Vector2 {
    public Point(float x, float y) {
        super(x, y);
    }
}
