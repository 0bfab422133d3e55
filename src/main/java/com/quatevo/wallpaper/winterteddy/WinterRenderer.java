/*
 * Renders the winter wallpaper with OpenGL ES 2.0. It owns a WinterScene, an overlay layer and a
 * tappable corner button, and drives them through the renderer lifecycle. onSurfaceCreated sets up
 * blending, loads the scene for the current orientation and builds the button and overlay.
 * onSurfaceChanged rebuilds them when the orientation flips, then hands the view and projection
 * matrices to all three. Each frame moves the camera from the home-screen scroll offset, lets
 * NativeGL render scene and overlay, then draws the button; preferences apply only once the
 * surface is ready, and taps and touches go to the button and the bear.
 */
package com.quatevo.wallpaper.winterteddy;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.quatevo.leengl.gl.Projection;
import com.quatevo.leengl.gl.ShaderUtils;
import com.quatevo.leengl.math.Point;
import com.quatevo.leengl.scroll.ScreenScroller;
import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.SceneObject;
import com.quatevo.wallpaper.utils.NativeGL;
import com.quatevo.wallpaper.utils.SceneOverlay;
import com.quatevo.wallpaper.winterteddy.bear.Bear;
import com.quatevo.wallpaper.winterteddy.sprites.CornerSprite;
import com.quatevo.wallpaper.winterteddy.lite.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WinterRenderer extends LeenRenderer {

    /**
     * Set at the end of onSurfaceCreated; until then loadPreferences does nothing, because the
     * button and scroller it configures may not exist yet.
     */
    private boolean surfaceReady = false;

    private SceneOverlay sceneLayer;

    private CornerSprite directButton;
    /**
     * Taken from the show_direct_button preference and checked together with hideOverlay before
     * every button draw.
     */
    private boolean showDirectButton = true;

    private SharedPreferences prefs;

    private WinterScene scene;
    private boolean landscape;

    public WinterRenderer(final Context context) {
        super(context);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        scene = new WinterScene();

        NativeGL.init(context, this);
    }

    /**
     * Each call builds the button with a fresh shader program. Portrait uses size 0.3 at (1.35,
     * 1.9) and landscape uses size 0.5 at (3.9, 2). If the renderer is not both created and alive,
     * the field keeps its previous value.
     */
    private void createDirectButton(boolean landscape) {

        if (isCreated() && isAlive()) {
            float size = !landscape ? 0.3f : 0.5f;

            float x = !landscape ? 1.35f : 3.9f;

            float y = !landscape ? 1.9f : 2f;

            directButton = new CornerSprite(getHost(), size,
                    ShaderUtils.createProgram(getContext(), R.raw.multi_tex_color_vs,
                            R.raw.multi_tex_color_fs),
                    x,
                    y);
        }
    }

    @Override
    public void onTick() {
        WinterScene.tickBear(scene);
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        super.onSurfaceCreated(gl, config);

        if (isAlive() && isCreated()) {
            // With depth testing off and source weight one (premultiplied alpha), draw order alone
            // decides what ends up on top.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glClearColor(0f, 0f, 0f, 1f);

            DisplayMetrics metrics = getContext().getResources()
                    .getDisplayMetrics();

            // A 1080 by 1920 display, for example, counts as portrait.
            landscape = metrics.widthPixels > metrics.heightPixels;

            WinterScene.loadScene(scene, getHost(), landscape);

            createDirectButton(landscape);

            if (isCreated() && isAlive()) {
                sceneLayer = new SceneOverlay(getHost(), WinterScene.singleTexProgramOf(scene, getContext()));
            }

            surfaceReady = true;
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (isAlive() && isCreated()) {
            landscape = width > height;

            // The viewport is read before super.onSurfaceChanged runs, so it still describes the
            // previous surface; a null viewport counts as portrait.
            boolean oldLandscape = viewport != null
                    && viewport[2] > viewport[3];

            // Orientation changed: rebuild the scene for the new layout
            if (!reloadPending && landscape != oldLandscape) {
                // The scene is unloaded without deleting shaders, so the reload reuses them. The
                // old button is released before its replacement is built, and
                // loadPreferences(true) reapplies the anchoring and scene settings to the new
                // objects.
                WinterScene.unloadScene(scene, false);
                WinterScene.loadScene(scene, getHost(), landscape);
                directButton.release();
                createDirectButton(landscape);
                loadPreferences(true);
            }

            super.onSurfaceChanged(gl, width, height);

            // The matrices are handed on only after the superclass call, so every object receives
            // them as that call leaves them.
            directButton.setMatrices(viewMatrix, projectionMatrix);
            sceneLayer.setMatrices(viewMatrix, projectionMatrix);

            WinterScene.setMatricesOf(scene, viewMatrix, projectionMatrix);
        }
    }

    @Override
    public void setCameraPos(float z) {
        // Camera slides along x and looks down the negative z axis
        Matrix.setLookAtM(viewMatrix, 0, z, 0.0f,
                0.0f, z, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f
        );

        // cameraPos records the x coordinate, whatever the parameter is called.
        cameraPos = z;
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        if (isAlive() && isCreated()) {
            final long fStart = SystemClock.uptimeMillis();

            // Home screen offset 0..1 maps to a camera position of -2..2
            float x = getScroller().getOffset() * 4.0f + -2.0f;
            // For example, an offset of 0.25 gives 0.25 * 4 - 2 = -1.
            setCameraPos(x);

            // When NativeGL.render returns false, the button is placed at x 0 instead of following
            // the camera.
            if (!NativeGL.render(scene, sceneLayer)) {
                x = 0f;
            }

            if (!hideOverlay && showDirectButton) {
                directButton.setX(x);
                directButton.draw();
            }

            onFrameRendered(fStart, SystemClock.uptimeMillis());
        }
    }


    @Override
    protected float getNearPlane() {
        // Near 1 and far 100 bound the projection and are also passed to unproject in onTap and to
        // the bear's touch handling.
        return 1.0f;
    }

    @Override
    public void loadPreferences(boolean checkBounds) {

        if (surfaceReady) {

            final ScreenScroller scroller = getScroller();

            if (scroller != null) {
                // Defaults when a preference is absent: 5 virtual screens, fps limiting off, 30
                // fps, and the button shown at "topright" with zero adjustments.
                scroller.setScreenCount(prefs.getInt("virt_screens", 5));
            }

            setLimitFps(prefs.getBoolean("limit_fps",
                    false));

            setFps(prefs.getInt("fps", 30));

            if (directButton != null) {
                showDirectButton = prefs.getBoolean("show_direct_button", true);

                directButton.anchorTo(
                        prefs.getString("button_position",
                                "topright"),
                        prefs.getInt("h_adjustment", 0),
                        prefs.getInt("v_adjustment", 0)
                );
            }

            // A pending reload forces the scene to treat this call as checkBounds; the flag is
            // cleared afterwards, so the forcing happens once.
            WinterScene.applyPreferencesTo(scene, prefs, checkBounds || reloadPending);

            if (reloadPending) {
                reloadPending = false;
            }
        }
    }


    @Override
    protected float getFarPlane() {
        return 100.0f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shaders are deleted too. Nulling scene afterwards is harmless for onTick, since tickBear
        // ignores a null scene.
        WinterScene.unloadScene(scene, true);
        scene = null;

        if (sceneLayer != null) {
            sceneLayer.release();
            sceneLayer = null;
        }

        if (directButton != null) {
            directButton.release();
            directButton = null;
        }
    }

    @Override
    public void onTap(float x, float y) {
        if (isCreated() && isAlive() && directButton != null) {
            // The tap's screen coordinates are unprojected at the button's own depth, so the
            // resulting point can be tested against the button in world space.
            final Point point = Projection.unproject(
                    x,
                    y,
                    directButton.getDepth(), viewMatrix, projectionMatrix,
                    viewport, getNearPlane(),
                    getFarPlane()
            );

            if (directButton.containsPoint(point)) {
                onDirectButton();
            }
        }
    }


    @Override
    public void onTouch(int event, float duration,
                        Point point) {

        if (point != null && viewport != null) {
            // Whatever is registered as "Bear" is cast to Bear, so that name must belong to a
            // Bear. Touches and resets do nothing if the scene has no such object.
            SceneObject object = WinterScene.findObjectIn(scene, "Bear");
            if (object != null) {
                ((Bear) object).onTouch(point, viewport,
                        getNearPlane(), getFarPlane());
            }
        }

    }


    @Override
    public void onReset() {
        final SceneObject object = WinterScene.findObjectIn(scene, "Bear");
        if (object != null) {
            ((Bear) object).reset();
        }
    }
}
