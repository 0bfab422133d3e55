/*
 * Drives the wallpaper under Robolectric the way the system would, then reaches the engine's
 * renderer and scene by reflection so tests can step frames, find objects, map model points to
 * screen pixels and send touches or taps. The constructor's order matters: engine callbacks first,
 * then the renderer's own surface callbacks, which are played by hand since no GL thread runs;
 * resize repeats that pairing. The nested shadows make the engine report it is not a preview and
 * record the program of each draw call in a static list that callers clear themselves.
 */
package com.quatevo.wallpaper.winterteddy;

import android.app.WallpaperManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.quatevo.leengl.wallpaper.SceneObject;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpaper started as the system starts it: the service made, its engine created and given a
 * surface, shown, and the GL thread's callbacks played in order on the renderer (no EGL here).
 */
class WallpaperHost {
    final WallpaperService.Engine engine;
    final WinterRenderer renderer;
    private final SurfaceHolder holder;

    WallpaperHost(int width, int height) {
        engine = Robolectric.setupService(WinterWallpaperService.class).onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, width, height);
        engine.onVisibilityChanged(true);
        // Reads the private field named renderer by name, so renaming that field in the engine
        // breaks this at run time, not at compile time.
        renderer = ReflectionHelpers.getField(engine, "renderer");
        // GL and config arguments are null because the shadowed GLES20 needs no real context.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    void resize(int width, int height) {
        engine.onSurfaceChanged(holder, 0, width, height);
        renderer.onSurfaceChanged(null, width, height);
    }

    void frame() {
        renderer.onDrawFrame(null);
    }

    WinterScene scene() {
        return ReflectionHelpers.getField(renderer, "scene");
    }

    SceneObject find(String name) {
        return WinterScene.findObjectIn(scene(), name);
    }

    /**
     * The screen point where the point (x, y, z) of a sprite or model part drawn with the given
     * model matrix shows.
     */
    float[] screenPoint(float[] model, float x, float y, float z) {
        float[] matrix = new float[16];
        // Builds projection × view × model, so the point below lands in clip space.
        Matrix.multiplyMM(matrix, 0, renderer.viewMatrix, 0, model, 0);
        Matrix.multiplyMM(matrix, 0, renderer.projectionMatrix, 0, matrix, 0);
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, matrix, 0, new float[]{x, y, z, 1}, 0);
        int[] viewport = renderer.viewport;
        // The divide by w gives normalized coordinates in [-1, 1], scaled to the viewport's width
        // and height with y flipped so 0 is the top; e.g. (0, 0) on a 320×470 viewport gives (160,
        // 235).
        return new float[]{(clip[0] / clip[3] + 1) / 2 * viewport[2],
                viewport[3] - (clip[1] / clip[3] + 1) / 2 * viewport[3]};
    }

    void touch(int action, float[] point) {
        // Down time, event time and meta state are all 0, and the event goes straight to the
        // engine's touch handler.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    void tap(float[] point) {
        // The point is truncated to whole pixels, as the tap command takes ints.
        engine.onCommand(WallpaperManager.COMMAND_TAP, (int) point[0], (int) point[1], 0, null, false);
    }

    static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /**
     * No system attached the engine, so this one tells it it is not a preview.
     */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowEngine {
        @Implementation
        public boolean isPreview() {
            return false;
        }
    }

    /**
     * GLES20 that keeps the current program and notes the program of every draw call.
     */
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        /**
         * Shared by every draw in the run and never cleared here, so a caller empties it before
         * the frame it checks.
         */
        static final List<Integer> draws = new ArrayList<>();
        private static int current;

        @Implementation
        protected static void glUseProgram(int program) {
            current = program;
        }

        @Implementation
        protected static void glGetIntegerv(int name, int[] values, int offset) {
            // Answers every query name with the current program, whatever name is asked.
            values[offset] = current;
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws.add(current);
        }
    }
}
