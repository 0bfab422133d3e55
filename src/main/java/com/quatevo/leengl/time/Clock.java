/*
 * Holds one static frame time in milliseconds since boot; now() returns 0 until the first tick.
 */
package com.quatevo.leengl.time;

import android.os.SystemClock;

/**
 * The frame time: set once a frame by tick(), read by everything drawn in that frame.
 */
public class Clock {
    private static long frameTime;

    public static void tick() {
        frameTime = SystemClock.uptimeMillis();
    }

    public static long now() {
        return frameTime;
    }
}
