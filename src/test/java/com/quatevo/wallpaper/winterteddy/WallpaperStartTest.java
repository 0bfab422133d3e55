/*
 * Starts the wallpaper at 320×470 and checks the scene's objects in far-to-near order, printing
 * their names and each snow layer's flake count. It then renders one frame and compares the
 * sequence of shader programs used by draw calls with the expected layering. Draw recording
 * depends on the RecordingGLES20 shadow listed in the Config.
 */
package com.quatevo.wallpaper.winterteddy;

import static com.quatevo.wallpaper.winterteddy.WallpaperHost.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quatevo.leengl.wallpaper.SceneObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the wallpaper in its host and prints what the scene then holds: the README's start
 * command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperHost.ShadowEngine.class, WallpaperHost.RecordingGLES20.class})
public class WallpaperStartTest {

    @Test
    public void startLoadsTheSceneAndDrawsItFarToNear() {
        WallpaperHost host = new WallpaperHost(320, 470);
        WinterScene scene = host.scene();
        List<String> names = new ArrayList<>();
        // sceneObjects is read by reflection and cast to Iterable; its order is the one asserted
        // below.
        for (SceneObject object : (Iterable<SceneObject>) field(scene, "sceneObjects")) {
            names.add(object.getName());
        }
        System.out.println("Scene, far to near: " + names);
        for (String snow : new String[]{"farSnow", "middleSnow", "nearSnow"}) {
            System.out.println(snow + ": " + ((Object[]) field(field(scene, snow), "flakes")).length + " flakes");
        }
        assertEquals(List.of("FarBackground", "Sun", "Cloud5", "Cloud4", "Cloud3", "Cloud2", "Cloud1",
                "MiddleBackground", "NearBackground", "Bear"), names);

        // Empties the shared list so only this frame's draw calls are compared.
        WallpaperHost.RecordingGLES20.draws.clear();
        host.frame();

        int[] programs = field(scene, "shaderPrograms");
        // Index 6 of shaderPrograms is taken as the program all three snow layers share.
        int snow = programs[6];
        int button = field(field(host.renderer, "directButton"), "program");
        // Runs of draw calls by program: sky, far snow, sun, clouds and middle trees, middle snow,
        // near trees, bear, near snow, then the overlay and the settings button.
        assertArrayEquals(new int[]{programs[0], snow, programs[2], programs[4], snow, programs[4],
                programs[5], snow, programs[0], button}, runs(WallpaperHost.RecordingGLES20.draws));
    }

    // Collapses consecutive equal programs into one entry: draws [3, 3, 5, 5, 3] give [3, 5, 3],
    // so the test checks layer order, not how many sprites each layer drew. The stored Integer is
    // unboxed against the int, so values compare numerically.
    private static int[] runs(List<Integer> draws) {
        List<Integer> runs = new ArrayList<>();
        for (int program : draws) {
            if (runs.isEmpty() || runs.get(runs.size() - 1) != program) {
                runs.add(program);
            }
        }
        return runs.stream().mapToInt(Integer::intValue).toArray();
    }
}
