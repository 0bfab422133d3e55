/*
 * Draws the far sky as one large non-touchable quad at depth -100, reset to the origin on every
 * draw so it never scrolls. It ignores the night flag: every day-type change reloads the same day
 * texture, and applyUniforms sets nothing.
 */
package com.quatevo.wallpaper.winterteddy.bear;

import com.quatevo.leengl.wallpaper.GLRenderer;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.winterteddy.sprites.SkySprite;

public class FarSkyLayer extends Layer
{
    public FarSkyLayer(GLRenderer renderer, int program, boolean landscape)
    {
        super(program);
        // The sky quad is 380 units in landscape and 200 in portrait.
        float zoom = landscape ? 380 : 200;
        addSprite(renderer, "main", zoom, zoom);
        placeSprite(getLastSprite(), Placement.RightOf, null);
        setDepth(-100.0f);
    }

    @Override
    protected Sprite createSprite(GLRenderer renderer, float width, float height)
    {
        return new SkySprite(renderer, width, height);
    }

    @Override
    protected void applyUniforms()
    {
        // Don't use night mode for this one
    }

    @Override
    public String getName()
    {	return "FarBackground";
    }

    @Override
    public void onDayTypeChanged(String dayType, boolean isNight)
    {
        // Only one file is passed, with no separate alpha texture, unlike the scenery layers.
        loadTextureFiles("main", new String[]{"Background/far_sky_day.pkm"});
    }

    @Override
    public void draw()
    {
        setPosition(0f, 0f);
        super.draw();
    }
}
