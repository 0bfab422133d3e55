/*
 * Fixed wind values read through static getters; nothing changes them at runtime.
 */
package com.quatevo.leengl.motion;

/**
 * The wind that moves the scene: clouds drift and snow slants along its direction (1 to the right,
 * -1 to the left), at its factor of their own speed.
 */
public class Motion {
    private static final float DIRECTION = 1f;
    /**
     * A factor of 0.1 moves each mover at a tenth of its own speed.
     */
    private static final float FACTOR = 0.1f;

    public static float direction() {
        return DIRECTION;
    }

    public static float factor() {
        return FACTOR;
    }
}
