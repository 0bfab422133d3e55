/*
 * Mutable components; VectorMath.normalize builds a Direction and Vector2.reached reads one.
 */
package com.quatevo.leengl.math;

/**
 * A heading: a unit vector, or zero where there is none.
 */
public class Direction {
    public float x;
    public float y;

    public Direction(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
