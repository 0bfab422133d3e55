/*
 * Gives RandomUtil's two random overloads separate names; the argument types choose the overload,
 * and both draw from the same source.
 */
package com.quatevo.leengl.math;

import com.quatevo.leengl.common.RandomUtil;

public class RandomUtils extends RandomUtil {
    public static int randomInt(int min, int max) {
        return random(min, max);
    }

    public static float randomFloat(float min, float max) {
        return random(min, max);
    }
}
