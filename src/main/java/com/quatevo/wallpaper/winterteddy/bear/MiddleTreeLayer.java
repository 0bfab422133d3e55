/*
 * Draws a band of middle-distance trees as three scenery quads: tree1, then tree2 placed below it,
 * then bg offset from tree2. Each day-type change stores the night flag for the nightFactor
 * uniform and reloads every sprite's colour and alpha textures by index. Each draw makes the
 * layer's program current if needed and applies a fixed, orientation-dependent layer shift before
 * the base class draws the sprites.
 */
package com.quatevo.wallpaper.winterteddy.bear;

import android.opengl.GLES20;

import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.wallpaper.GLRenderer;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.winterteddy.sprites.ScenerySprite;

public class MiddleTreeLayer extends Layer
{
    private boolean nightMode = true;
    private boolean isLarge = false;

    public MiddleTreeLayer(GLRenderer renderer, int program, boolean landscape)
    {
        super(program);

        isLarge = landscape;
        float zoom = isLarge ? 44 : 28;
        // In landscape the trees are 66 by 44 and bg is 48.4 by 44. In portrait, all
        // three are 28 square.
        addSprite(renderer, "tree1", isLarge ? (zoom * 1.5f) : zoom, zoom);
        // The first tree has no reference sprite; the later sprites are placed relative to it.
        placeSprite(getLastSprite(), Placement.BottomOf, null);
        addSprite(renderer, "tree2", isLarge ? (zoom * 1.5f) : zoom, zoom);
        placeSprite(getLastSprite(), Placement.BottomOf, "tree1");
        addSprite(renderer, "bg", isLarge ? (zoom * 1.10f) : zoom, zoom);
        // bg is offset from tree2 by (50,14) in landscape or (20,10) in portrait.
        offsetSprite(getLastSprite(), isLarge ? new Vector2(50,14) : new Vector2(20,10), "tree2");
        setDepth(-28.0f);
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
    {	return "MiddleBackground";
    }

    @Override
    public void onDayTypeChanged(String dayType, boolean isNight)
    {
        nightMode = isNight;

        // Sprite index i loads file number i + 1, so index 0 uses mid_trees_p1 and index 2 uses
        // mid_trees_p3.
        for(int i=0; i<getSpriteCount(); i++)
        {
            String spriteName = getSpriteName(i);
            String fileName = "Background/SnowTrees/mid_trees_p" + (i + 1);
            loadTextures(spriteName, fileName + ".pkm", fileName + "_alpha.pkm");
            getMidTreeSprite(spriteName).bindTexture(0,0);
            getMidTreeSprite(spriteName).bindTexture(1,1);
        }
    }

    @Override
    public Sprite getSprite(String name)
    {
        return getMidTreeSprite(name);
    }

    @Override
    public void draw()
    {
        // The program is switched only when a different one is current.
        if (getCurrentProgram() != getProgram())
            GLES20.glUseProgram(getProgram());

        // The layer shift depends on orientation: (5,12) in landscape, (0,3) in portrait.
        setPosition(isLarge ? 5 : 0, isLarge ? 12 : 3);

        super.draw();
    }

    public ScenerySprite getMidTreeSprite(String spriteName)
    {
        // The cast holds for sprites added here, since createSprite only builds ScenerySprite.
        return (ScenerySprite)super.getSprite(spriteName);
    }
}
