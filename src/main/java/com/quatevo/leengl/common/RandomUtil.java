/*
 * Static helpers that draw from one shared Random; MathUtils and RandomUtils reach them by
 * extending this class.
 */
package com.quatevo.leengl.common;

import java.util.Random;

/**
 * The engine's one random source.
 */
public class RandomUtil {
    private static final Random random = new Random();

    /**
     * A whole number from min to max, both included.
     */
    public static int random(int min, int max) {
        // max must not be below min, since nextInt needs a positive bound; min 2 and max 5 give 2
        // plus nextInt(4).
        return min + random.nextInt(max - min + 1);
    }

    /**
     * A number from min up to max.
     */
    public static float random(float min, float max) {
        // max itself never comes back, because nextFloat stays below 1.
        return min + random.nextFloat() * (max - min);
    }
}
