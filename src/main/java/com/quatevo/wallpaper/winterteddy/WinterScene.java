/*
 * Builds and draws the winter scene: layered backgrounds, a sun, five clouds, three snow layers
 * and the bear, plus the shader programs they share. load keeps the render host weakly and creates
 * the snow systems and the bear. applyPreferences then builds the layers for the chosen
 * background, sizes the snow, dresses the bear and marks the scene ready. draw advances the clock
 * and cloud scroller and interleaves snow with the backgrounds, while setMatrices passes the
 * camera matrices to every object. The object list doubles as the loaded flag: unload(true) nulls
 * it, after which every isLoaded-guarded method does nothing.
 */
package com.quatevo.wallpaper.winterteddy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.quatevo.leengl.gl.ShaderUtils;
import com.quatevo.leengl.math.MathUtils;
import com.quatevo.leengl.time.Clock;
import com.quatevo.leengl.wallpaper.RenderHost;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.SceneObject;
import com.quatevo.leengl.wallpaper.SceneObjectList;
import com.quatevo.wallpaper.winterteddy.bear.Bear;
import com.quatevo.wallpaper.winterteddy.bear.CloudLayer;
import com.quatevo.wallpaper.winterteddy.bear.FarSkyLayer;
import com.quatevo.wallpaper.winterteddy.bear.MiddleTreeLayer;
import com.quatevo.wallpaper.winterteddy.bear.NearTreeLayer;
import com.quatevo.wallpaper.winterteddy.bear.SunLayer;
import com.quatevo.wallpaper.winterteddy.effects.Depth;
import com.quatevo.wallpaper.winterteddy.effects.Scroller;
import com.quatevo.wallpaper.winterteddy.effects.SnowSystem;
import com.quatevo.wallpaper.winterteddy.lite.R;

import java.lang.ref.WeakReference;

public class WinterScene extends SceneBase {

    /**
     * A null list means unloaded. isLoaded tests exactly this, and within this class only
     * unload(true) sets it to null.
     */
    private SceneObjectList sceneObjects = new SceneObjectList();

    /**
     * Lazily created program ids: slot 0 is single-texture, 2 multi-texture, 4 night, 5
     * night-lighter and 6 snowflake. A value of -1 marks a slot that has no program yet.
     */
    private int[] shaderPrograms = {-1, -1, -1, -1, -1, -1, -1};

    private boolean snowVisible = true;
    /**
     * Compared with the snow preference in applyPreferences, where "none" hides all three snow
     * layers. Its value at load time also picks the initial flake counts and respawn delays.
     */
    private String snowLevel = "moderate";

    /**
     * Held weakly, so applyPreferences does nothing once the host has been collected.
     */
    private WeakReference<RenderHost> targetRef;
    /**
     * Last applied outfit in the form pants;outwear;boots;cap, or null before the first update
     * reaches the bear.
     */
    private String outfitKey = null;
    private String background;
    /**
     * Null until the first applyPreferences, which sets it to true at its end. updateOutfit and
     * applyPreferences both treat null as a reason to rebuild.
     */
    private Boolean ready;

    private SnowSystem nearSnow, middleSnow, farSnow;

    /**
     * Shared with the caller of setMatrices rather than copied, and handed to layers that
     * applyPreferences and addClouds create later.
     */
    float[] viewMatrix;
    float[] projectionMatrix;

    private boolean landscape;

    /**
     * Static and null-safe, so a tick after the renderer has dropped its scene does nothing.
     */
    public static void tickBear(WinterScene scene) {
        if (scene != null) {
            scene.scheduleBearAction();
        }
    }

    /**
     * Returns false when unloaded or when the list reports no removal; callers release an object
     * only on true.
     */
    protected boolean removeObject(SceneObject object) {
        if (isLoaded()) {
            return sceneObjects.remove(object);
        }
        return false;
    }

    protected void advanceAnimations() {
        // Runs only from draw, and only on frames where the list's update returns true.
        Clock.tick();
        Scroller.update("clouds");
    }

    /**
     * Schedules a bear wake with a delay drawn between 10000 and 15000, only while ready is false
     * (not while it is still null, before the first applyPreferences).
     */
    protected void scheduleBearAction() {
        if (ready != null && !ready) {
            SceneObject object = findObject("Bear");
            if (object != null) {
                // The object found under "Bear" is cast, so that name must map to a Bear.
                final Bear bear = (Bear) object;
                bear.scheduleWake((long) MathUtils.random(10000, 15000));
            }
        }

    }

    private void addClouds(RenderHost callback, boolean landscape) {

        // The cloud scroller gets different parameters per orientation and is registered under
        // "clouds", the name that advanceAnimations updates and unload removes.
        if (landscape) {
            Scroller.create("clouds", 5, 150f, -75f, 20f, 27f, 0.005f);
        } else {
            Scroller.create("clouds", 5, 70f, -35f, 15f, 25f, 0.004f);
        }

        // Clouds get indexes 1 to 5, matching the "Cloud1" to "Cloud5" names that resetClouds and
        // applyPreferences look up. Each cloud receives the current matrices before it is added,
        // because setMatrices only reaches objects already in the list.
        for (int i = 0; i < 5; i++) {
            CloudLayer cloud = new CloudLayer(callback, getNightProgram(callback.getContext()), i + 1, landscape);
            cloud.setMatrices(viewMatrix, projectionMatrix);
            addObject(cloud);
        }
    }

    private void resetClouds(boolean landscape) {

        // Missing clouds are skipped. Each cloud found is restarted first, then configured with no
        // key and the given flag.
        for (int i = 0; i < 5; i++) {
            SceneObject object =
                    findObject("Cloud" + (i + 1));

            if (object != null) {
                object.restart();
                object.configure(null, landscape);
            }
        }
    }


    protected void updateOutfit(SharedPreferences prefs, boolean night,
                                boolean forced) {

        if (isLoaded()) {

            String pants = prefs.getString("pants", "none");
            String outwear = prefs.getString("outwear", "none");
            String boots = prefs.getString("boots", "none");
            String cap = prefs.getString("cap", "none");

            // For example, pants "jeans" with nothing else gives "jeans;none;none;none", so a
            // change to any single garment yields a new key.
            String outfit = pants + ';' + outwear + ';' + boots + ';' + cap;

            // The bear is reconfigured when the key changed, when ready is null or differs from
            // night, or when forced. The null test keeps ready from being unboxed while null.
            // applyPreferences calls this before setting ready, so the first call always
            // reconfigures.
            if (outfitKey == null || !outfitKey.equals(outfit)
                    || (ready == null || ready != night)
                    || forced) {

                outfitKey = outfit;

                SceneObject object =
                        findObject("Bear");

                if (object != null) {
                    object.configure(outfitKey, night);
                }
            }
        }
    }

    @Override
    protected void applyPreferences(SharedPreferences prefs, boolean forced) {
        if (targetRef != null) {
            final RenderHost callback = targetRef.get();

            if (callback != null) {

                // Defaults to snow_trees when unset.
                String chosenBackground = prefs.getString("background", "snow_trees");

                // Rebuild the background layers when the choice changes or a reload is forced
                if (background == null || !background.equals(chosenBackground) || ready == null
                        || !ready || forced) {

                    background = chosenBackground;

                    // Before anything is built, every background layer, the cloud scroller, the
                    // five clouds and the sun are removed, so a rebuild never leaves duplicates.
                    // An object is released only if its removal succeeded.
                    SceneObject object =
                            findObject("FarBackground");

                    if (object != null && removeObject(object)) {
                        object.release();
                    }

                    object = findObject("MiddleBackground");
                    if (object != null && removeObject(object)) {
                        object.release();
                    }

                    object = findObject("NearBackground");
                    if (object != null && removeObject(object)) {
                        object.release();
                    }

                    Scroller.remove("clouds");

                    for (int i = 5; i > 0; i--) {
                        SceneObject cloud =
                                findObject("Cloud" + i);

                        if (cloud != null && removeObject(cloud)) {
                            cloud.release();
                        }
                    }

                    object = findObject("Sun");
                    if (object != null && removeObject(object)) {
                        object.release();
                    }

                    // Only snow_trees builds layers. Any other value leaves the scene without
                    // backgrounds, clouds or sun, and the configure calls further down then find
                    // nothing.
                    if (background.equals("snow_trees")) {

                        object =
                                new FarSkyLayer(callback, getSingleTexProgram(callback.getContext()),
                                        landscape);

                        // Each new layer receives the current matrices before it is added, since
                        // setMatrices has already run over the list.
                        object.setMatrices(viewMatrix, projectionMatrix);

                        addObject(object);

                        object =
                                new MiddleTreeLayer(callback,
                                        getNightProgram(callback.getContext()),
                                        landscape);

                        object.setMatrices(viewMatrix, projectionMatrix);

                        addObject(object);

                        object = new NearTreeLayer(callback,
                                getNightProgram(callback.getContext()), landscape);
                        object.setMatrices(viewMatrix, projectionMatrix);
                        addObject(object);

                        object = new SunLayer(callback,
                                getMultiTexProgram(callback.getContext()),
                                landscape);

                        object.setMatrices(viewMatrix, projectionMatrix);

                        addObject(object);

                        addClouds(callback, landscape);

                        // The sun and clouds are configured with true, then the three snow systems
                        // restart; load must have run first, because only load creates them.
                        object = findObject("Sun");
                        if (object != null) {
                            object.configure(null, true);
                        }

                        resetClouds(true);

                        nearSnow.restart();
                        middleSnow.restart();
                        farSnow.restart();
                    }

                    object = findObject("FarBackground");
                    if (object != null) {
                        object.configure(background, true);
                    }

                    object = findObject("MiddleBackground");
                    if (object != null) {
                        object.configure(background, true);
                    }

                    object = findObject("NearBackground");
                    if (object != null) {
                        object.configure(background, true);
                    }
                }

                String chosenSnow = prefs.getString("snow", "moderate");

                // Snow changes only when the preference differs from the last applied level.
                // Starting from "moderate", a first preference of "moderate" keeps the sizes load
                // chose.
                if (!snowLevel.equals(chosenSnow)) {
                    snowLevel = chosenSnow;
                    snowVisible = !snowLevel.equals("none");

                    // Hidden snow is not resized. The respawn bases repeat those used in load:
                    // near 320 in landscape or 300 in portrait, middle 260 or 380, far 240 or 320.
                    if (nearSnow != null && snowVisible) {
                        nearSnow.resize(SnowSystem.flakeCountFor(snowLevel, Depth.Near));
                        nearSnow.setRespawnDelay(SnowSystem.scaleForSize(snowLevel, landscape ? 320 : 300));
                    }

                    if (middleSnow != null && snowVisible) {
                        middleSnow.resize(SnowSystem.flakeCountFor(snowLevel, Depth.Middle));
                        middleSnow.setRespawnDelay(SnowSystem.scaleForSize(snowLevel, landscape ? 260 : 380));

                    }


                    if (farSnow != null && snowVisible) {
                        farSnow.resize(SnowSystem.flakeCountFor(snowLevel, Depth.Far));
                        farSnow.setRespawnDelay(SnowSystem.scaleForSize(snowLevel, landscape ? 240 : 320));
                    }
                }

                // Clothing is always applied with night set to true, and this runs before ready is
                // set, so the first pass sees ready as null.
                updateOutfit(prefs, true, forced);

                sceneObjects.refresh();
                // ready becomes true on every pass that reaches here, and all three snow systems
                // follow it into night mode.
                ready = true;

                farSnow.setNightMode(ready);
                middleSnow.setNightMode(ready);
                nearSnow.setNightMode(ready);
            }
        }
    }

    /**
     * Each program getter creates its program on first use and caches the id in its slot. After
     * unload(true) resets the slots to -1, the next call builds the program again.
     */
    protected int getNightProgram(Context context) {
        if (shaderPrograms[4] == -1) {
            shaderPrograms[4] = ShaderUtils.createProgram(context, R.raw.multi_tex_vs,
                    R.raw.multi_tex_night_fs);
        }

        return shaderPrograms[4];
    }

    protected int getNightLighterProgram(Context context) {
        if (shaderPrograms[5] == -1) {
            shaderPrograms[5] = ShaderUtils.createProgram(context, R.raw.multi_tex_vs,
                    R.raw.multi_tex_night_lighter_fs);
        }

        return shaderPrograms[5];
    }

    protected int getSnowflakeProgram(Context context) {
        if (shaderPrograms[6] == -1) {
            shaderPrograms[6] = ShaderUtils.createProgram(context, R.raw.multi_tex_vs,
                    R.raw.snowflake_fs);
        }

        return shaderPrograms[6];
    }

    protected int getMultiTexProgram(Context context) {
        if (shaderPrograms[2] == -1) {
            shaderPrograms[2] = ShaderUtils.createProgram(context, R.raw.multi_tex_vs,
                    R.raw.multi_tex_fs);
        }

        return shaderPrograms[2];
    }

    @Override
    protected SceneObject findObject(String name) {
        SceneObject object = null;

        // Returns null while unloaded, so callers that look an object up and then act on it skip
        // silently.
        if (isLoaded()) {
            object = sceneObjects.find(name);
        }

        return object;
    }

    protected void addObject(SceneObject object) {
        // Adds made while unloaded are dropped silently.
        if (isLoaded()) {
            sceneObjects.add(object);
        }
    }

    @Override
    protected void load(RenderHost callback, boolean landscape) {
        // Does nothing once unload(true) has nulled the list.
        if (isLoaded()) {

            this.landscape = landscape;

            // Any previous host reference is cleared before it is replaced with a weak reference
            // to the new host.
            if (targetRef != null) {
                targetRef.clear();
            }

            targetRef = new WeakReference<>(callback);

            if (isLoaded()) {

                float nearFlakeSize = 0f;
                float nearFallSpeed = 0f;
                float nearDepth = 0f;
                RectF nearDrawRect = null;
                int nearRespawnDelay = 0;

                int middleRespawnDelay = 0;
                float middleFallSpeed = 0f;

                float middleFlakeSize = 0f;
                float middleDepth = 0f;
                RectF middleDrawRect = null;

                int farRespawnDelay = 0;
                float farFallSpeed = 0f;

                float farFlakeSize = 0f;
                float farDepth = 0f;
                RectF farDrawRect = null;

                // Snow falls in near, middle and far layers with bounds per orientation
                if (landscape) {
                    nearDepth = -4.5f;
                    middleDepth = -27.9f;
                    farDepth = -60f;

                    // RectF is used with y up: top 3.5 above bottom -2.7, so the near landscape
                    // area spans x -13..13 and y -2.7..3.5. Portrait rects are narrower; the depths
                    // are the same in both orientations.
                    nearDrawRect = new RectF(-13f, 3.5f, 13f, -2.7f);
                    // Respawn delays are scaled from snowLevel as it stands at load time, which is
                    // also the value applyPreferences compares against later.
                    nearRespawnDelay = SnowSystem.scaleForSize(snowLevel, 320);
                    middleDrawRect = new RectF(-70f, 26f, 70f, -17f);
                    middleRespawnDelay = SnowSystem.scaleForSize(snowLevel, 260);
                    farDrawRect = new RectF(-200f, 60f, 200f, -7f);
                    farRespawnDelay = SnowSystem.scaleForSize(snowLevel, 240);

                    nearFlakeSize = 0.3f;
                    middleFlakeSize = 1.8f;
                    farFlakeSize = 2.4f;

                    nearFallSpeed = 0.00021f;
                    middleFallSpeed = 0.0001f;
                    farFallSpeed = 0.00012f;

                } else {
                    nearDepth = -4.5f;
                    middleDepth = -27.9f;
                    farDepth = -60f;

                    nearDrawRect = new RectF(-8f, 3.5f, 8f, -2.8f);
                    nearRespawnDelay = SnowSystem.scaleForSize(snowLevel, 300);
                    middleDrawRect = new RectF(-30f, 27f, 30f, -15f);
                    middleRespawnDelay = SnowSystem.scaleForSize(snowLevel, 380);
                    farDrawRect = new RectF(-70f, 60f, 70f, -27f);
                    farRespawnDelay = SnowSystem.scaleForSize(snowLevel, 320);

                    nearFallSpeed = 0.00015f;
                    middleFallSpeed = 0.00007f;
                    farFallSpeed = 0.00005f;

                    nearFlakeSize = 0.2f;
                    middleFlakeSize = 1f;
                    farFlakeSize = 1f;
                }

                nearSnow = new SnowSystem(callback,
                        getSnowflakeProgram(callback.getContext()),
                        nearDrawRect,
                        nearDepth,
                        SnowSystem.flakeCountFor(snowLevel, Depth.Near),
                        nearFlakeSize, nearFallSpeed, nearRespawnDelay);

                // Scale ranges are near 0.02 to 0.07, middle 0.15 to 0.4 and far 0.25 to 1.3, the
                // same in both orientations.
                nearSnow.setScaleRange(0.02f, 0.07f);

                middleSnow = new SnowSystem(callback,
                        getSnowflakeProgram(callback.getContext()),
                        middleDrawRect,
                        middleDepth,
                        SnowSystem.flakeCountFor(snowLevel, Depth.Middle),
                        middleFlakeSize, middleFallSpeed, middleRespawnDelay);

                middleSnow.setScaleRange(0.15f, 0.4f);

                farSnow = new SnowSystem(callback,
                        getSnowflakeProgram(callback.getContext()),
                        farDrawRect,
                        farDepth,
                        SnowSystem.flakeCountFor(snowLevel, Depth.Far),
                        farFlakeSize, farFallSpeed, farRespawnDelay);

                farSnow.setScaleRange(0.25f, 1.3f);

            }

            // The bear is the only list object that load adds; backgrounds, sun and clouds come
            // from applyPreferences. The bear uses the night-lighter program.
            Bear bear = new Bear(callback,
                    getNightLighterProgram(callback.getContext()),
                    landscape);

            addObject(bear);

            Clock.tick();
        }
    }

    @Override
    protected int getSingleTexProgram(Context context) {
        if (shaderPrograms[0] == -1) {
            shaderPrograms[0] = ShaderUtils.createProgram(context, R.raw.single_tex_vs,
                    R.raw.single_tex_fs);
        }

        return shaderPrograms[0];
    }

    @Override
    protected void unload(boolean unloadShaders) {
        if (isLoaded()) {

            // Removes the cloud scroller, releases every listed object and empties the list. load
            // creates all three snow systems together, so nearSnow being non-null stands for all
            // of them.
            Scroller.remove("clouds");

            for (SceneObject object : sceneObjects) {
                if (object != null) {
                    object.release();
                }
            }

            sceneObjects.clear();

            // The snow exists only once load has run.
            if (nearSnow != null) {
                nearSnow.release();
                middleSnow.release();
                farSnow.release();
            }

            // With unloadShaders the list becomes null, so isLoaded turns false and nothing in
            // this class loads the scene again; every program slot is deleted and reset to -1.
            // Without the flag, the list and programs survive so load can run again, as the
            // renderer does on an orientation change.
            if (unloadShaders) {
                sceneObjects = null;

                for (int i = 0; i < shaderPrograms.length; i++) {
                    GLES20.glDeleteProgram(shaderPrograms[i]);
                    shaderPrograms[i] = -1;
                }
            }
        }
    }

    @Override
    protected void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
        // The matrices are stored so that layers created later can receive them. Snow layers are
        // updated only once load has created them.
        if (isLoaded()) {

            this.viewMatrix = viewMatrix;
            this.projectionMatrix = projectionMatrix;

            for (SceneObject object : sceneObjects) {
                if (object != null) {
                    object.setMatrices(viewMatrix, projectionMatrix);
                }
            }

            if (farSnow != null) {
                farSnow.setMatrices(viewMatrix, projectionMatrix);
            }

            if (middleSnow != null) {
                middleSnow.setMatrices(viewMatrix, projectionMatrix);
            }

            if (nearSnow != null) {
                nearSnow.setMatrices(viewMatrix, projectionMatrix);
            }
        }
    }

    @Override
    protected boolean isLoaded() {
        // True from construction until unload(true).
        return sceneObjects != null;
    }

    @Override
    public boolean draw() {

        // Returns false and draws nothing when unloaded or when the list's update returns false.
        if (isLoaded() && sceneObjects.update()) {
            advanceAnimations();

            for (SceneObject object : sceneObjects) {
                if (object != null) {
                    // Hidden objects are skipped entirely, so a hidden far or middle background
                    // also suppresses its snow layer.
                    if (object.visible) {
                        // Each snow layer is drawn right after its background so it sits between layers
                        if (snowVisible && object.getName().equals(
                                "FarBackground")) {

                            object.draw();
                            farSnow.draw();

                        } else if (snowVisible && object.getName().equals(
                                "MiddleBackground")) {

                            object.draw();
                            middleSnow.draw();

                        } else {
                            object.draw();
                        }
                    }
                }
            }

            // Near snow is drawn last, over the bear and every layer. Without a snow_trees
            // background, it is the only snow layer drawn.
            if (snowVisible) {
                nearSnow.draw();
            }

            return true;
        }

        return false;
    }

}
