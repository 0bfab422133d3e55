/*
 * Draws the nearest row of snowy trees as four small square scenery tiles named "1" to "4", laid
 * side by side. Each day-type change stores the night flag for the nightFactor uniform and reloads
 * each tile's colour and alpha textures by index. Each draw makes the layer's program current if
 * needed and shifts the row down before the base class draws it.
 */
package com.quatevo.wallpaper.winterteddy.bear;

import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.GLRenderer;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.winterteddy.sprites.ScenerySprite;

public class NearTreeLayer extends Layer
{
    private boolean nightMode = true;
    private boolean isLarge = false;

    public NearTreeLayer(GLRenderer renderer, int program, boolean landscape)
    {
        super(program);

        isLarge = landscape;
        // Each tile is 5 units square in landscape and 2.5 in portrait.
        float zoom = isLarge ? 5 : 2.5f;
        for (int i = 0; i < 4; i++)
        {
            addSprite(renderer, Integer.toString(i + 1), zoom, zoom);
            // Tile "1" has no reference sprite; each later tile goes right of the one before it,
            // named by i, so "2" follows "1".
            placeSprite(getLastSprite(), Placement.RightOf, i == 0 ? null : Integer.toString(i));
        }
        setDepth(-5.0f);
    }

    @Override
    protected Sprite createSprite(GLRenderer renderer, float width, float height)
    {
        return new ScenerySprite(renderer, width, height);
    }

    @Override
    protected void applyUniforms()
    {
        // Night gives a factor of 0 and day gives 1.
        setUniform("nightFactor", nightMode ? 0.0f : 1.0f);
    }

    @Override
    public String getName()
    {	return "NearBackground";
    }

    @Override
    public void onDayTypeChanged(String dayType, boolean isNight)
    {
        nightMode = isNight;

        // Index i loads near_trees_p(i + 1), so the four tiles take files p1 to p4.
        for(int i=0; i<getSpriteCount(); i++)
        {
            String spriteName = getSpriteName(i);
            String fileName = "Background/SnowTrees/near_trees_p" + (i + 1);

            loadTextures(spriteName, fileName + ".pkm", fileName + "_alpha.pkm");
            getNearTreeSprite(spriteName).bindTexture(0,0);
            getNearTreeSprite(spriteName).bindTexture(1,1);
        }
    }

    @Override
    public Sprite getSprite(String name)
    {
        return getNearTreeSprite(name);
    }

    @Override
    public void draw()
    {
        // The program is switched only when a different one is current.
        if (getCurrentProgram() != getProgram())
            GLES20.glUseProgram(getProgram());

        // The row is shifted down, more in landscape (-3.8 against -2.9).
        setPosition(0, isLarge ? -3.8f : -2.9f);

        super.draw();
    }

    public ScenerySprite getNearTreeSprite(String spriteName)
    {
        return (ScenerySprite)super.getSprite(spriteName);
    }
}
