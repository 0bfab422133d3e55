/*
 * Draws one wallpaper frame: clears the colour buffer, draws the scene, then draws the overlay
 * layer in front of it at the renderer's camera position. The renderer is held weakly and set
 * through init. Until init runs, or after the renderer is collected, frames show the scene without
 * the overlay.
 */
package com.quatevo.wallpaper.utils;

import android.content.Context;
import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.SceneBase;

import java.lang.ref.WeakReference;

/**
 * Draws a wallpaper's frames: the scene, then its overlay layer in front, where the renderer's
 * camera looks.
 */
public class NativeGL {
    /**
     * Starts out empty, so render leaves out the overlay until init stores a renderer. A weak
     * reference does not keep the renderer alive.
     */
    private static WeakReference<LeenRenderer> rendererRef = new WeakReference<>(null);

    public static void init(Context context, LeenRenderer renderer) {
        rendererRef = new WeakReference<>(renderer);
    }

    /**
     * Returns false, with the overlay left out, when the scene drew nothing.
     */
    public static boolean render(SceneBase scene, SceneOverlay layer) {
        // Only the colour buffer is cleared, and it is cleared on every call, even when the frame
        // then draws nothing.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (scene == null || !scene.draw()) {
            return false;
        }
        // The renderer may have been collected since init. The overlay is then skipped, but the
        // frame still counts as drawn.
        LeenRenderer renderer = rendererRef.get();
        if (renderer != null) {
            layer.beginTransform();
            layer.setTransform(renderer.cameraPos, -2.6f, -3f);
            layer.draw();
        }
        return true;
    }
}
