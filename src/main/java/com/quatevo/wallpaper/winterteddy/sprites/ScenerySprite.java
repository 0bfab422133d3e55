/*
 * Quad sprite for the scenery layers, differing from QuadSprite only by reporting itself as not
 * touchable.
 */
package com.quatevo.wallpaper.winterteddy.sprites;

import com.quatevo.leengl.wallpaper.GLRenderer;
import com.quatevo.leengl.wallpaper.QuadSprite;

public class ScenerySprite extends QuadSprite
{
    public ScenerySprite(GLRenderer renderer, float width, float height)
    {
        super(renderer, width, height);
    }

    @Override
    protected boolean isTouchable()
    {
        return false;
    }
}
