/*
 * Owns the camera matrices, the viewport and the screen scroller that a scene draws with, and sets
 * the pace of frames. Subclasses supply the camera, the clip planes, preference loading and input
 * handling. This class calls setCameraPos and loadPreferences on every surface change, and
 * loadPreferences again at the end of any frame that follows a preference change. It registers for
 * preference changes when built and unregisters in onDestroy.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.quatevo.leengl.math.Point;
import com.quatevo.leengl.scroll.ScreenScroller;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper's renderer and the host of its scene. The wallpaper's engine hands it scrolling,
 * touches, taps, visibility and destroy; preference changes mark a reload that the next frame, or
 * the next surface change, carries out on the GL thread.
 */
public abstract class LeenRenderer implements GLSurfaceView.Renderer, RenderHost,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * x, y, width and height of the surface; null until its first change.
     */
    public int[] viewport;
    /**
     * These arrays are final, so they only change in place, and anyone holding a reference sees
     * the new values.
     */
    public final float[] viewMatrix = new float[16];
    public final float[] projectionMatrix = new float[16];
    /**
     * Passed back to setCameraPos on every surface change, so the camera is rebuilt against the
     * new projection.
     */
    public float cameraPos;
    /**
     * Set when a preference changes; cleared once loadPreferences has applied it.
     */
    public boolean reloadPending;
    /**
     * Hides the controls the renderer draws over the scene, as in the wallpaper picker's preview.
     */
    public boolean hideOverlay;

    private final Context context;
    private final ScreenScroller scroller = new ScreenScroller();
    private boolean created;
    /**
     * Cleared by onDestroy; created stays true once the first surface exists.
     */
    private boolean alive = true;
    private boolean limitFps;
    private int fps = 30;

    public LeenRenderer(Context context) {
        this.context = context;
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    public abstract void setCameraPos(float z);

    protected abstract float getNearPlane();

    protected abstract float getFarPlane();

    public abstract void loadPreferences(boolean checkBounds);

    public abstract void onTick();

    public abstract void onReset();

    public abstract void onTap(float x, float y);

    public abstract void onTouch(int event, float duration, Point point);

    @Override
    public Context getContext() {
        return context;
    }

    public RenderHost getHost() {
        return this;
    }

    public ScreenScroller getScroller() {
        return scroller;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isAlive() {
        return alive;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        created = true;
    }

    /**
     * Sets the viewport and a projection that shows one unit either side of the centre at unit
     * distance, then applies the preferences.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // A 1080 by 1920 surface gives a ratio of 0.5625, so the view is narrower than it is tall.
        float ratio = (float) width / height;
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, getNearPlane(), getFarPlane());
        setCameraPos(cameraPos);
        // This runs before viewport is replaced, so it still sees the previous size, or null on
        // the first change.
        loadPreferences(false);
        viewport = new int[]{0, 0, width, height};
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // This can arrive on a thread other than the GL one, so it only marks the reload.
        reloadPending = true;
    }

    public void setLimitFps(boolean limitFps) {
        this.limitFps = limitFps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /**
     * Ends a frame: applies a pending reload and, with the limit on, waits out the rest of the
     * frame's share of a second.
     */
    protected void onFrameRendered(long start, long end) {
        if (reloadPending) {
            // If loadPreferences leaves reloadPending set, the reload repeats every frame.
            loadPreferences(false);
        }
        // At 30 fps the share is 1000 / 30 = 33 ms in whole numbers. A 12 ms frame then sleeps 21
        // ms, and a frame longer than 33 ms does not sleep. fps must not be 0 while the limit is
        // on.
        long wait = limitFps ? 1000 / fps - (end - start) : 0;
        if (wait > 0) {
            SystemClock.sleep(wait);
        }
    }

    /**
     * The settings button: opens the wallpaper's settings screen.
     */
    public void onDirectButton() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The intent is the package's launch activity, and starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void onDestroy() {
        alive = false;
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
    }
}
