/*
 * Plain sprite for the far sky, differing from Sprite only by reporting itself as not touchable.
 */
package com.quatevo.wallpaper.winterteddy.sprites;

import com.quatevo.leengl.wallpaper.GLRenderer;
import com.quatevo.leengl.wallpaper.Sprite;

public class SkySprite extends Sprite
{
    public SkySprite(GLRenderer renderer, float width, float height)
    {
        super(renderer, width, height);
    }

    @Override
    protected boolean isTouchable()
    {
        return false;
    }
}
