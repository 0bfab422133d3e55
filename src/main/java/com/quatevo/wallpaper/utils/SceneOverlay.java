/*
 * A fixed-size textured quad for the overlay, set up in one order: base initialisation, then the
 * shader program it is given, then a single texture loaded by file name.
 */
package com.quatevo.wallpaper.utils;

import com.quatevo.leengl.wallpaper.GLRenderer;
import com.quatevo.leengl.wallpaper.QuadSprite;

/**
 * The overlay layer NativeGL draws in front of the scene, low in the middle of the screen.
 */
public class SceneOverlay extends QuadSprite {
    public SceneOverlay(GLRenderer host, int program) {
        super(host, 0.6f, 0.3f);
        initialize();
        setProgram(program);
        setTextures(new String[]{"Overlay.pkm"});
    }
}
