/*
 * Static helpers that turn two points into an offset, and an offset into a Direction.
 */
package com.quatevo.leengl.geometry;

import com.quatevo.leengl.math.Direction;
import com.quatevo.leengl.math.Vector2;

public class VectorMath {
    /**
     * The vector that leads from one point to the other.
     */
    public static Vector2 difference(Vector2 from, Vector2 to) {
        return new Vector2(to.x - from.x, to.y - from.y);
    }

    /**
     * The heading of a vector; a zero vector has none and gives zero.
     */
    public static Direction normalize(Vector2 vector) {
        // For example, (3, 4) has length 5 and gives the heading (0.6, 0.8).
        float length = (float) Math.hypot(vector.x, vector.y);
        return length == 0 ? new Direction(0, 0) : new Direction(vector.x / length, vector.y / length);
    }
}
