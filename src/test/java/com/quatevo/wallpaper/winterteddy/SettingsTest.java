/*
 * Robolectric tests of the settings screen and how the renderer uses it. Every key must be stored
 * as the type the code reads, and every clothing choice must have both its texture assets. A
 * change takes effect on the next frame for snow, clothes, button position and frame limit. The ad
 * banner appears once an ad loads. RecordingGLES20 records which shader programs each frame draws
 * with.
 */
package com.quatevo.wallpaper.winterteddy;

import static com.quatevo.wallpaper.winterteddy.WallpaperHost.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.quatevo.wallpaper.winterteddy.bear.Bear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperHost.ShadowEngine.class, WallpaperHost.RecordingGLES20.class})
public class SettingsTest {

    @Test
    public void theSettingsScreenEditsEveryKeyWithTheValuesTheCodeReads() throws IOException {
        // setupActivity runs onCreate, which adds the preferences and writes their defaults.
        // Through IntListPreference, the numeric lists are stored as Integer.
        WinterSettings settings = Robolectric.setupActivity(WinterSettings.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        for (String key : List.of("virt_screens", "fps", "h_adjustment", "v_adjustment")) {
            assertTrue(key, prefs.getAll().get(key) instanceof Integer);
        }
        // The value is set as the string "15" and read back as the int 15.
        list(settings, "fps").setValue("15");
        assertEquals(15, prefs.getInt("fps", 0));
        for (String key : List.of("limit_fps", "show_direct_button")) {
            assertTrue(key, settings.findPreference(key) instanceof CheckBoxPreference);
        }
        assertArrayEquals(new String[]{"none", "small", "moderate", "large"}, list(settings, "snow").getEntryValues());
        assertArrayEquals(new String[]{"topleft", "topright", "bottomleft", "bottomright"},
                list(settings, "button_position").getEntryValues());
        assertArrayEquals(new String[]{"snow_trees"}, list(settings, "background").getEntryValues());
        for (String[] clothes : new String[][]{{"pants", "Pants/%s"}, {"outwear", "Outwear/%s"},
                {"boots", "Boots/%s_left"}, {"boots", "Boots/%s_right"}, {"cap", "Caps/%s"}}) {
            CharSequence[] values = list(settings, clothes[0]).getEntryValues();
            assertEquals("none", values[0]);
            for (int i = 1; i < values.length; i++) {
                String path = "Bear/" + String.format(clothes[1], values[i]);
                // AssetManager.open throws IOException for a missing asset, which fails the test.
                settings.getAssets().open(path + ".pkm").close();
                settings.getAssets().open(path + "_alpha.pkm").close();
            }
        }
    }

    @Test
    public void aChangeMadeThereShowsFromTheNextFrame() {
        WallpaperHost host = new WallpaperHost(320, 470);
        host.frame();
        WinterSettings settings = Robolectric.setupActivity(WinterSettings.class);
        List<Integer> draws = WallpaperHost.RecordingGLES20.draws;
        // The test treats this program as the snow's, and checks later that it is no longer drawn.
        int snowProgram = ((int[]) field(host.scene(), "shaderPrograms"))[6];

        list(settings, "snow").setValue("large");
        list(settings, "pants").setValue("jeans");
        host.frame();
        // "large" doubles the default counts: near from 30 to 60, far from 60 to 120.
        assertEquals(60, ((Object[]) field(field(host.scene(), "nearSnow"), "flakes")).length);
        assertEquals(120, ((Object[]) field(field(host.scene(), "farSnow"), "flakes")).length);
        Bear bear = (Bear) host.find("Bear");
        assertTrue(field(bear.getPart("pants"), "visible"));
        assertTrue(bear.getPart("pants").hasTextures());

        list(settings, "snow").setValue("none");
        ((CheckBoxPreference) settings.findPreference("show_direct_button")).setChecked(false);
        host.frame();
        // The first frame applies the changes. Only the draws of the clean frame that follows are
        // recorded.
        draws.clear();
        host.frame();
        assertFalse(draws.contains(snowProgram));
        // The last draw does not use the button's program, so the hidden button is not drawn.
        assertNotEquals(field(field(host.renderer, "directButton"), "program"), draws.get(draws.size() - 1));

        list(settings, "button_position").setValue("bottomleft");
        list(settings, "h_adjustment").setValue("2");
        host.frame();
        // bottomleft puts the button at x -1.35, and each step of h_adjustment adds 0.03. Two
        // steps give -1.29.
        assertEquals(-1.35f + 2 * 0.03f, (float) field(field(host.renderer, "directButton"), "offsetX"), 1e-5);
        assertEquals(-1.9f, (float) field(field(host.renderer, "directButton"), "offsetY"), 1e-5);

        ((CheckBoxPreference) settings.findPreference("limit_fps")).setChecked(true);
        list(settings, "fps").setValue("15");
        // This frame applies the limit, so the timed frame below already runs at 15 fps.
        host.frame();
        long start = SystemClock.uptimeMillis();
        host.frame();
        // At 15 fps a frame takes 1000 / 15 ms, which is 66 in integer division.
        assertEquals(1000 / 15, SystemClock.uptimeMillis() - start);
    }

    @Test
    public void theBannerShowsOnceTheAdsListenerHearsOfAnAd() {
        WinterSettings settings = Robolectric.setupActivity(WinterSettings.class);
        AdView banner = settings.adView;
        assertEquals(View.GONE, banner.getVisibility());
        // Calling the listener as the ads library would, once an ad has loaded.
        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    private static ListPreference list(WinterSettings settings, String key) {
        return (ListPreference) settings.findPreference(key);
    }
}
