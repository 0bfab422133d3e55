/*
 * Draws the sun as two stacked scenery quads of equal size: the sun itself and a streak centred on
 * it that turns slowly. updateSprite is called per sprite and advances the streak's rotation by
 * the time elapsed since its last update, kept in lastFrametime and rotationAngle. Textures are
 * reloaded at night, or by day only before any have been loaded. The layer sets no uniforms and
 * sits at a fixed, orientation-dependent position.
 */
package com.quatevo.wallpaper.winterteddy.bear;

import android.os.SystemClock;

import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.wallpaper.GLRenderer;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.winterteddy.sprites.ScenerySprite;

public class SunLayer extends Layer
{
    private long lastFrametime = 0;
    private float rotationAngle = 0f;
    private boolean isLarge = false;

    public SunLayer(GLRenderer renderer, int program, boolean landscape)
    {
        super(program);
        isLarge = landscape;
        float zoom = isLarge ? 100 : 60;
        addSprite(renderer, "sun", zoom, zoom);
        placeSprite(getLastSprite(), Placement.RightOf, null);
        // The streak gets -98.999, a tiny step from the sun's -99, so the two quads never share a
        // depth.
        setSpriteDepth(getLastSprite(), -99);
        addSprite(renderer, "streak", zoom, zoom);
        // A zero offset from the sun centres the streak on it.
        offsetSprite(getLastSprite(), new Vector2(0, 0), "sun");
        setSpriteDepth(getLastSprite(), -98.999f);
    }

    @Override
    protected Sprite createSprite(GLRenderer renderer, float width, float height)
    {
        return new ScenerySprite(renderer, width, height);
    }

    @Override
    protected void applyUniforms()
    {
    }

    @Override
    public String getName()
    {	return "Sun";
    }

    @Override
    public void onDayTypeChanged(String dayType, boolean isNight)
    {
        // Textures load when isNight is true, and by day only while none are loaded yet.
        // Otherwise the textures already loaded stay bound.
        if (isNight || !dayLoaded)
        {
            dayLoaded = true;
            for (int i = 0; i < getSpriteCount(); i++)
            {
                String spriteName = getSpriteName(i);
                String fileName = "Background/Elements/sun_p" + (i + 1);
                loadTextures(spriteName, fileName + ".pkm", fileName + "_alpha.pkm");
                getSunSprite(spriteName).bindTexture(0,0);
                getSunSprite(spriteName).bindTexture(1,1);
            }
        }
    }

    @Override
    public Sprite getSprite(String name)
    {
        return getSunSprite(name);
    }

    @Override
    public void draw()
    {
        // The sun sits at y 60, with x at 70 in landscape and 30 in portrait.
        setPosition(isLarge ? 70 : 30, 60);

        super.draw();
    }

    public ScenerySprite getSunSprite(String spriteName)
    {
        return (ScenerySprite)super.getSprite(spriteName);
    }

    @Override
    protected void updateSprite(String spriteName)
    {
        // Only the streak is animated; the sun sprite stays as placed.
        if (spriteName.equals("streak"))
        {
            ScenerySprite streak = getSunSprite(spriteName);

            long frametime = SystemClock.uptimeMillis();
            long frametimeDiff = frametime - lastFrametime;

            // The angle drops by 0.0036 degrees per elapsed millisecond, 3.6 per second, so a full
            // turn takes 100 seconds; a 16 ms frame moves it 0.0576 degrees.
            rotationAngle -= (frametimeDiff * 0.0036f);
            // Once the magnitude reaches 360 the angle wraps back to 0, which keeps the value
            // small.
            if (Math.abs(rotationAngle) >= 360)
                rotationAngle = 0f;

            // Storing this time makes the next step measure only the gap since this update.
            lastFrametime = frametime;
            streak.setRotation(0, 0, rotationAngle);
        }
    }
}
