/*
 * Draws one numbered cloud as a single quad whose position comes each frame from the shared
 * Scroller's "clouds" list. On each day-type change it stores the night flag, which applyUniforms
 * turns into the nightFactor uniform, and it reloads the cloud's colour and alpha textures from a
 * path built from the index.
 */
package com.quatevo.wallpaper.winterteddy.bear;

import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.GLRenderer;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.winterteddy.effects.Scroller;
import com.quatevo.wallpaper.winterteddy.sprites.ScenerySprite;

public class CloudLayer extends Layer
{
    private boolean nightMode = true;

    private int cloudIndex = 0;

    public CloudLayer(GLRenderer renderer, int program, int cloudIndex, boolean landscape)
    {
        super(program);
        this.cloudIndex = cloudIndex;
        // The cloud quad is 30 units in landscape and 18 in portrait.
        float zoom = landscape ? 30 : 18;

        addSprite(renderer, "cloud", zoom, zoom);
        placeSprite(getLastSprite(), Placement.LeftOf, null);
        // Depth falls slightly with the index so each cloud gets its own depth: cloud 3 sits at
        // -35.03 and cloud 12 at -35.12.
        setDepth(-35.0f - (cloudIndex / 100.0f));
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
    {	return "Cloud" + cloudIndex;
    }

    @Override
    public void onDayTypeChanged(String dayType, boolean isNight)
    {
        nightMode = isNight;

        String resourcePath = "Background/Elements/cloud" + cloudIndex;
        loadTextures("cloud", resourcePath + ".pkm", resourcePath + "_alpha.pkm");
        getCloudSprite("cloud").bindTexture(0,0);
        getCloudSprite("cloud").bindTexture(1,1);
    }

    @Override
    public Sprite getSprite(String name)
    {
        return getCloudSprite(name);
    }

    @Override
    public void draw()
    {
        // The program is switched only when a different one is current, so layers sharing a
        // program skip the call.
        if (getCurrentProgram() != getProgram())
            GLES20.glUseProgram(getProgram());

        // The Scroller entry is looked up at cloudIndex - 1, so cloud 1 reads entry 0.
        setPosition(Scroller.getItem("clouds", cloudIndex - 1).x, Scroller.getItem("clouds", cloudIndex - 1).y);

        super.draw();
    }

    public ScenerySprite getCloudSprite(String spriteName)
    {
        // The cast holds for sprites added by this layer, since createSprite only builds
        // ScenerySprite.
        return (ScenerySprite)super.getSprite(spriteName);
    }
}
