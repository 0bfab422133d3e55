/*
 * Holds the same coordinates as its parent; Projection.unproject returns this type.
 */
package com.quatevo.leengl.math;

/**
 * A point on the screen or in the scene.
 */
public class Point extends com.quatevo.leengl.common.Point {
    public Point(float x, float y) {
        super(x, y);
    }
}
