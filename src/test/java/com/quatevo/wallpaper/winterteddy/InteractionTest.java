/*
 * Robolectric tests that drive a WallpaperHost's engine as the system would and check the
 * renderer's response. Launcher offsets and swipes move the camera with parallax, and touches make
 * the touched bear part react. A tap opens settings only on the corner button. Showing the
 * wallpaper again resets the bear. Frames are run through host.frame, and screen points come from
 * model matrices through host.screenPoint.
 */
package com.quatevo.wallpaper.winterteddy;

import static com.quatevo.wallpaper.winterteddy.WallpaperHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.wallpaper.winterteddy.bear.Bear;
import com.quatevo.wallpaper.winterteddy.effects.Mover;
import com.quatevo.wallpaper.winterteddy.effects.Tween;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class InteractionTest {

    @Test
    public void launcherPagesAndSwipesMoveTheCamera() {
        // Runs on a 320 by 470 portrait surface. A first frame lays the scene out before positions
        // are read.
        WallpaperHost host = new WallpaperHost(320, 470);
        host.frame();
        float[] nearTree = host.screenPoint(nearTreeMatrix(host), 0, 0, 0);
        float[] farTree = host.screenPoint(farTreeMatrix(host), 0, 0, 0);

        host.engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
        host.frame();
        // Launcher offset 0.25 with step 0.25 puts the camera at -1.
        assertEquals(-1f, host.renderer.cameraPos, 1e-5);
        float nearShift = host.screenPoint(nearTreeMatrix(host), 0, 0, 0)[0] - nearTree[0];
        float farShift = host.screenPoint(farTreeMatrix(host), 0, 0, 0)[0] - farTree[0];
        // Both trees move right. The near row moves further, so nearer layers scroll faster.
        assertTrue(nearShift > farShift && farShift > 0);

        // A launcher without pages: a swipe to the left shows the next of virt_screens' screens.
        host.engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
        // The press at 300 and the release at 100 make a swipe of -200 pixels, which onSwipe
        // receives as -1.
        swipeLeft(host);
        host.frame();
        // With the screen count at its default, the swipe leaves the camera at 0.
        assertEquals(0f, host.renderer.cameraPos, 1e-5);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("virt_screens", 3).commit();
        // A frame runs between the commit and the swipe, so the renderer reads the new count of
        // three screens first. The next left swipe then brings the camera to 2.
        host.frame();
        swipeLeft(host);
        host.frame();
        assertEquals(2f, host.renderer.cameraPos, 1e-5);
    }

    private static float[] nearTreeMatrix(WallpaperHost host) {
        return field(((Layer) host.find("NearBackground")).getSprite("1"), "modelMatrix");
    }

    private static float[] farTreeMatrix(WallpaperHost host) {
        return field(((Layer) host.find("MiddleBackground")).getSprite("tree1"), "modelMatrix");
    }

    private static void swipeLeft(WallpaperHost host) {
        host.touch(MotionEvent.ACTION_DOWN, new float[]{300, 20});
        host.touch(MotionEvent.ACTION_UP, new float[]{100, 20});
    }

    @Test
    public void touchingTheBearMakesThePartTouchedReact() {
        WallpaperHost host = new WallpaperHost(320, 470);
        host.frame();
        Bear bear = (Bear) host.find("Bear");
        // The matrix is cloned because the bear moves and its live matrix would change under the
        // test.
        float[] torso = bear.getModelMatrix("torso").clone();
        float headY = bear.getModelMatrix("head")[13];
        // Poses and springs are read by reflection. The tag of each is the name of the motion it
        // runs, and a missing entry or null tag means the part is idle.
        Map<String, Mover> poses = field(bear, "poses");
        Map<String, Tween> springs = field(bear, "springs");

        // A point 4 units right of the torso misses the bear, so nothing reacts.
        host.touch(MotionEvent.ACTION_DOWN, host.screenPoint(torso, 4f, 0, 0));
        assertEquals("normal", poses.get("head").tag);
        assertNull(springs.get("left_ear").tag);

        // The head: the ears spring out to 20 degrees.
        host.touch(MotionEvent.ACTION_DOWN, host.screenPoint(torso, 0, 2f, 0));
        assertEquals("force", springs.get("left_ear").tag);
        // Under Robolectric, SystemClock.sleep advances the clock the animations read. After 500
        // ms the ear spring has reached its angle.
        SystemClock.sleep(500);
        host.frame();
        // The ears mirror each other: left at -20 degrees, right at 20.
        assertEquals(-20f, (float) field(bear.getPart("left_ear"), "angle"), 0);
        assertEquals(20f, (float) field(bear.getPart("right_ear"), "angle"), 0);

        // A hind leg: that leg alone kicks.
        host.touch(MotionEvent.ACTION_DOWN, host.screenPoint(torso, -1.6f, -1.3f, 0));
        assertEquals("force", poses.get("left_hind_leg").tag);
        assertNull(poses.get("right_hind_leg"));

        // The torso: the head group dips and both hind legs kick.
        host.touch(MotionEvent.ACTION_DOWN, host.screenPoint(torso, 0, -1.2f, 0));
        assertEquals("force", poses.get("head").tag);
        assertEquals("force", poses.get("right_hind_leg").tag);
        // After 1.5 s, the dip has lowered the head by 0.07 units from where it started.
        SystemClock.sleep(1500);
        host.frame();
        assertEquals(headY - 0.07f, bear.getModelMatrix("head")[13], 1e-4);
    }

    @Test
    public void theSettingsButtonOpensTheSettingsAtAnyScrollPosition() {
        WallpaperHost host = new WallpaperHost(320, 470);
        for (float offset : new float[]{0.5f, 0f}) {
            host.engine.onOffsetsChanged(offset, 0, 0.25f, 0, 0, 0);
            host.frame();
            // The button's position is read again for each scroll offset, since it is placed in
            // screen space.
            float[] button = host.screenPoint(field(field(host.renderer, "directButton"), "modelMatrix"), 0, 0, 1);

            // A tap at the centre of the 320 by 470 surface misses the button and starts no
            // activity.
            host.tap(new float[]{160, 235});
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            host.tap(button);
            // getNextStartedActivity consumes the intent, so each pass of the loop sees only its
            // own tap.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WinterSettings.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void showingTheWallpaperAgainResetsTheBear() {
        // The host showed the wallpaper before its first surface change: nothing ran then.
        WallpaperHost host = new WallpaperHost(320, 470);
        host.frame();
        Bear bear = (Bear) host.find("Bear");
        host.touch(MotionEvent.ACTION_DOWN, host.screenPoint(bear.getModelMatrix("torso"), 0, -1.2f, 0));
        Map<String, Mover> poses = field(bear, "poses");
        // The touch on the torso starts the forced pose that showing the wallpaper again must
        // undo.
        assertEquals("force", poses.get("head").tag);

        host.engine.onVisibilityChanged(false);
        host.engine.onVisibilityChanged(true);
        // The map is read again after the reset, since the reset may replace it.
        poses = field(bear, "poses");
        assertEquals("normal", poses.get("head").tag);
        assertNull(poses.get("left_hind_leg"));
        // The night bear stays awake: no wake is scheduled that would end in sleep.
        assertFalse(field(bear, "waiting"));

        // A tick asked for before a scene's first preferences apply does nothing either.
        WinterScene fresh = new WinterScene();
        // A fresh scene that has been loaded but has never had its preferences applied.
        WinterScene.loadScene(fresh, host.renderer, false);
        WinterScene.tickBear(fresh);
        assertFalse(field(WinterScene.findObjectIn(fresh, "Bear"), "waiting"));
    }
}
