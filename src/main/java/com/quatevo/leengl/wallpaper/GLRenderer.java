/*
 * The one thing sprites need from their host: a Context to load assets from.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;

/**
 * What sprites, layers and models are built with: the context their textures load from.
 */
public interface GLRenderer {
    Context getContext();
}
