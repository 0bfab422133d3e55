/*
 * Mutable 2D coordinates compared by value. The Point types extend it, and SceneObject keeps one
 * as the position of each sprite.
 */
package com.quatevo.leengl.math;

/**
 * A point or offset in a plane.
 */
public class Vector2 {
    public float x;
    public float y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 other) {
        this(other.x, other.y);
    }

    /**
     * Returns a new instance on every call, so changing it affects no other caller.
     */
    public static Vector2 zero() {
        return new Vector2();
    }

    public void set(Vector2 other) {
        set(other.x, other.y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * True once this point is at the target or past it, seen along the heading.
     */
    public boolean reached(Vector2 target, Direction heading) {
        // This is the dot product of the offset still to go and the heading. From (0, 0) toward
        // (5, 0) with heading (1, 0) it is 5, so not reached; from (6, 0) it is -1, so reached.
        return (target.x - x) * heading.x + (target.y - y) * heading.y <= 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vector2 && ((Vector2) other).x == x && ((Vector2) other).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }
}
