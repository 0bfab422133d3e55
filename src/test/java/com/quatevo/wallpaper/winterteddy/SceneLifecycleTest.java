/*
 * Robolectric tests of the scene over its lifetime in a WallpaperHost. They cover what frames
 * animate as the clock advances, reloading for landscape when the surface is resized, and what
 * destroy releases. Time moves only through SystemClock.sleep, and each host.frame then advances
 * the scene by the time that passed.
 */
package com.quatevo.wallpaper.winterteddy;

import static com.quatevo.wallpaper.winterteddy.WallpaperHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.wallpaper.utils.SceneOverlay;
import com.quatevo.wallpaper.winterteddy.bear.Bear;
import com.quatevo.wallpaper.winterteddy.bear.SunLayer;
import com.quatevo.wallpaper.winterteddy.effects.Scroller;
import com.quatevo.wallpaper.winterteddy.effects.SnowSystem;
import com.quatevo.wallpaper.winterteddy.sprites.CornerSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class SceneLifecycleTest {

    @Test
    public void framesMoveCloudsSnowSunAndBear() {
        WallpaperHost host = new WallpaperHost(320, 470);
        // With the default snow setting, the near, middle and far systems hold 30, 45 and 60
        // flakes.
        SnowSystem near = field(host.scene(), "nearSnow");
        assertEquals(30, ((Object[]) field(near, "flakes")).length);
        assertEquals(45, ((Object[]) field(field(host.scene(), "middleSnow"), "flakes")).length);
        assertEquals(60, ((Object[]) field(field(host.scene(), "farSnow"), "flakes")).length);
        host.frame();
        // The position is copied, because the scroller's item is read again later to compare.
        Vector2 cloud = new Vector2(Scroller.getItem("clouds", 0));
        float flakeY = ((Vector2[]) field(near, "positions"))[0].y;
        float streak = field(host.find("Sun"), "rotationAngle");
        Bear bear = (Bear) host.find("Bear");
        float[] ear = bear.getModelMatrix("left_ear").clone();
        float[] frontLeg = bear.getModelMatrix("left_front_leg").clone();

        SystemClock.sleep(2000);
        host.frame();
        // After 2 s, the clouds have drifted right, the first near flake has fallen (y lower), the
        // sun's streak has turned, and the ear and front leg have moved.
        assertTrue(Scroller.getItem("clouds", 0).x > cloud.x);
        assertTrue(((Vector2[]) field(near, "positions"))[0].y < flakeY);
        assertNotEquals(streak, (float) field(host.find("Sun"), "rotationAngle"), 0);
        assertFalse(Arrays.equals(ear, bear.getModelMatrix("left_ear")));
        assertFalse(Arrays.equals(frontLeg, bear.getModelMatrix("left_front_leg")));
        // A blink: eyes shut once the first 2.5 s have passed, open again 100 to 250 ms later.
        SystemClock.sleep(1000);
        host.frame();
        // At 3 s in total, the eyes are shut.
        assertTrue(field(bear.getPart("closed_eyes"), "visible"));
        SystemClock.sleep(300);
        // 300 ms later they are open again, which is past the longest 250 ms blink.
        host.frame();
        assertFalse(field(bear.getPart("closed_eyes"), "visible"));

        // A flake that fell past the bottom starts again at the top; the first cloud wraps round.
        SystemClock.sleep(10000);
        host.frame();
        RectF area = field(near, "area");
        // After 10 s more, the first flake has wrapped to the top of its area, and the next slot
        // still holds a flake.
        assertEquals(area.top, ((Vector2[]) field(near, "positions"))[0].y, 0);
        assertTrue(((Object[]) field(near, "flakes"))[1] != null);
        // Ten minutes carry a cloud over 180 units: wrapped, it is still within its 70.
        SystemClock.sleep(600000);
        host.frame();
        assertTrue(Math.abs(Scroller.getItem("clouds", 0).x) <= 35);

        // A sun first configured by day has its textures too.
        SunLayer daySun = new SunLayer(host.renderer, 1, false);
        // Configured directly, with no preferences and by day.
        daySun.configure(null, false);
        assertTrue(daySun.getSprite("streak").hasTextures());
    }

    @Test
    public void turningToLandscapeReloadsTheSceneInItsLayout() {
        WallpaperHost host = new WallpaperHost(320, 470);
        Bear portraitBear = (Bear) host.find("Bear");
        host.frame();
        // Swapping width and height makes the surface landscape. The next frame reloads the scene,
        // so the Bear found afterwards is a new object.
        host.resize(470, 320);
        host.frame();

        assertTrue(field(host.scene(), "landscape"));
        assertNotEquals(portraitBear, host.find("Bear"));
        // The expected values are the landscape sizes of the torso, the near snow area, the far
        // and near backgrounds and the button.
        assertEquals(5.9f, ((Bear) host.find("Bear")).getPart("torso").getSize().first, 0);
        assertEquals(new RectF(-13f, 3.5f, 13f, -2.7f), field(field(host.scene(), "nearSnow"), "area"));
        assertEquals(380f, ((Layer) host.find("FarBackground")).getSprite("main").getSize().first, 0);
        assertEquals(5f, ((Layer) host.find("NearBackground")).getSprite("1").getSize().first, 0);
        assertEquals(0.5f, ((CornerSprite) field(host.renderer, "directButton")).getSize().first, 0);
    }

    @Test
    public void destroyUnloadsTheSceneForGoodAndReleasesButtonAndLayer() {
        WallpaperHost host = new WallpaperHost(320, 470);
        host.frame();
        WinterScene scene = host.scene();
        CornerSprite button = field(host.renderer, "directButton");
        SceneOverlay layer = field(host.renderer, "sceneLayer");

        // Destroy goes through the engine, exactly as the system would call it.
        host.engine.onDestroy();

        assertNull(field(scene, "sceneObjects"));
        assertNull(host.scene());
        assertFalse(button.hasTextures());
        assertFalse(layer.hasTextures());
        assertNull(field(host.renderer, "directButton"));
        assertFalse(host.renderer.isAlive());
        // A frame after destroy must still run without failing.
        host.frame();

        // An engine destroyed before its GL surface ever came unloads a scene that never loaded.
        WallpaperService.Engine early = Robolectric.setupService(WinterWallpaperService.class).onCreateEngine();
        early.onCreate(early.getSurfaceHolder());
        early.onDestroy();
        assertNull(field(field(early, "renderer"), "scene"));
    }
}
