/*
 * Declares what the renderer needs from a scene: loading against a host, unloading, matrices,
 * preferences, object lookup and drawing. The static helpers let callers pass a scene that may be
 * null, so that nothing happens, or an empty answer comes back, instead of a failure.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A scene the renderer loads, sizes, configures and draws. The static forms take the scene as
 * their first argument and do nothing without one.
 */
public abstract class SceneBase {

    protected abstract void load(RenderHost host, boolean landscape);

    protected abstract void unload(boolean unloadShaders);

    protected abstract boolean isLoaded();

    protected abstract void setMatrices(float[] viewMatrix, float[] projectionMatrix);

    protected abstract void applyPreferences(SharedPreferences prefs, boolean forced);

    protected abstract SceneObject findObject(String name);

    protected abstract int getSingleTexProgram(Context context);

    /**
     * Draws a frame; false when nothing was drawn.
     */
    public abstract boolean draw();

    public static void loadScene(SceneBase scene, RenderHost host, boolean landscape) {
        if (scene != null) {
            scene.load(host, landscape);
        }
    }

    public static void unloadScene(SceneBase scene, boolean unloadShaders) {
        if (scene != null) {
            scene.unload(unloadShaders);
        }
    }

    public static int singleTexProgramOf(SceneBase scene, Context context) {
        // Returns 0 when there is no scene, a value GL never gives to a program it creates.
        return scene == null ? 0 : scene.getSingleTexProgram(context);
    }

    public static void setMatricesOf(SceneBase scene, float[] viewMatrix, float[] projectionMatrix) {
        if (scene != null) {
            scene.setMatrices(viewMatrix, projectionMatrix);
        }
    }

    public static void applyPreferencesTo(SceneBase scene, SharedPreferences prefs, boolean forced) {
        if (scene != null) {
            scene.applyPreferences(prefs, forced);
        }
    }

    public static SceneObject findObjectIn(SceneBase scene, String name) {
        // Returns null when there is no scene.
        return scene == null ? null : scene.findObject(name);
    }
}
