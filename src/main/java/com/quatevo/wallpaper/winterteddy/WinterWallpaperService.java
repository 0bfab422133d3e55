/*
 * Each wallpaper engine owns one WinterRenderer and a GLSurfaceView that draws into the engine's
 * own surface holder. System callbacks reach the renderer this way: offsets and swipes go to its
 * scroller, and raw touches and tap commands go straight to it. Visibility pauses or resumes the
 * GL thread, and destroy tears down the renderer and then the surface.
 */
package com.quatevo.wallpaper.winterteddy;

import android.app.WallpaperManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;

import com.quatevo.leengl.math.Point;

/**
 * The live wallpaper the system binds: each engine runs a WinterRenderer on a GL surface over its
 * own surface holder, and hands it scrolling, touches, taps, visibility and destroy.
 */
public class WinterWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WinterEngine();
    }

    class WinterEngine extends Engine {
        private WinterRenderer renderer;
        private WallpaperSurface surface;
        /**
         * X position at the last ACTION_DOWN. The next ACTION_UP measures the horizontal swipe
         * from it.
         */
        private float downX;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this, the system does not deliver onTouchEvent to the engine.
            setTouchEventsEnabled(true);
            renderer = new WinterRenderer(WinterWallpaperService.this);
            // The picker's preview has a settings button of its own.
            renderer.hideOverlay = isPreview();
            surface = new WallpaperSurface();
            // A GLSurfaceView requires the client version before setRenderer. This asks for an
            // OpenGL ES 2.0 context.
            surface.setEGLContextClientVersion(2);
            // Asks the GL thread to keep its context while paused, so loaded textures can outlive
            // the wallpaper being hidden.
            surface.setPreserveEGLContextOnPause(true);
            // setRenderer starts the GL thread that calls the renderer, and it may be called only
            // once per surface.
            surface.setRenderer(renderer);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Hidden: the GL thread is paused and the bear is left as it is.
            if (!visible) {
                surface.onPause();
                return;
            }
            surface.onResume();
            // Back on screen, the bear settles and wakes afresh, once the scene has its
            // preferences (the first surface change applies them).
            if (renderer.viewport != null) {
                renderer.onReset();
                renderer.onTick();
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // Only the horizontal offset and its step are passed on; vertical offsets are ignored.
            renderer.getScroller().onOffsetsChanged(xOffset, xOffsetStep);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
            } else if (action == MotionEvent.ACTION_UP) {
                // Negative means the finger moved left. For example, a press at x=300 and a
                // release at x=100 give -200, which exceeds the paging slop and calls onSwipe(-1).
                float distance = event.getX() - downX;
                if (Math.abs(distance) > ViewConfiguration.get(WinterWallpaperService.this).getScaledPagingTouchSlop()) {
                    renderer.getScroller().onSwipe(distance < 0 ? -1 : 1);
                }
            }
            // Every touch event is forwarded, whether or not it was a swipe, together with the
            // milliseconds since the gesture's first press.
            renderer.onTouch(action, event.getEventTime() - event.getDownTime(),
                    new Point(event.getX(), event.getY()));
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            if (WallpaperManager.COMMAND_TAP.equals(action)) {
                // COMMAND_TAP carries the tap position in pixels in x and y.
                renderer.onTap(x, y);
            }
            // No result bundle is ever returned.
            return null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The renderer is destroyed while the surface still exists. Only then does the surface
            // stop its GL thread.
            renderer.onDestroy();
            surface.onDestroy();
        }

        /**
         * A GL surface drawn on the engine's surface holder instead of a window of its own.
         */
        private class WallpaperSurface extends GLSurfaceView {
            WallpaperSurface() {
                super(WinterWallpaperService.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView creates its EGL surface on whatever getHolder returns. Returning
                // the engine's holder makes it draw on the wallpaper rather than on a window.
                return getSurfaceHolder();
            }

            void onDestroy() {
                // A wallpaper GLSurfaceView is never attached to a window, so its GL thread is
                // stopped by calling the detach step directly.
                onDetachedFromWindow();
            }
        }
    }
}
