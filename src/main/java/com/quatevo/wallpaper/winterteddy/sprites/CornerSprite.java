/*
 * Draws a square settings icon at 0.75 alpha that can be pinned to a corner of the view and
 * hit-tested against points. The constructor loads its colour and alpha textures and starts at the
 * top-right corner with no extra offset. anchorTo moves the corner offset, setX sets a horizontal
 * position, and render draws at position plus offset. containsPoint tests against the same offset
 * scaled by 0.35, without the setX position.
 */
package com.quatevo.wallpaper.winterteddy.sprites;

import android.graphics.RectF;

import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.wallpaper.GLRenderer;
import com.quatevo.leengl.wallpaper.QuadSprite;

public class CornerSprite extends QuadSprite
{
    private Vector2 position = new Vector2();
    private float halfWidth = 0;
    private float halfHeight = 0;
    private float unitScale;
    private float offsetX;
    private float offsetY;

    public CornerSprite(GLRenderer renderer, float width, int program, float viewWidth, float viewHeight)
    {
        super(renderer, width, width);
        this.halfWidth = viewWidth;
        this.halfHeight = viewHeight;
        this.offsetX = halfWidth;
        this.offsetY = halfHeight;
        // One tenth of the sprite width is the step for anchorTo's integer offsets: a width of 2
        // gives 0.2 per step.
        this.unitScale = getSize().first / 10.0f;

        initialize();
        setProgram(program);
        setTextures(new String[]
                {"Settings.pkm", "Settings_alpha.pkm"});
        bindTexture(0, 0);
        bindTexture(1, 1);
    }

    public void setX(float x)
    {
        position.x = x;
        // Setting x also clears y, so the vertical placement comes only from the anchor offset.
        position.y = 0;
    }

    public void anchorTo(String anchor, int offsetX, int offsetY)
    {
        // Anchor names must match exactly, and an unknown name leaves the offsets unchanged. With
        // halfWidth 4, halfHeight 6 and unitScale 0.2, anchorTo("topleft", 1, -1) gives offsets
        // (-3.8, 5.8).
        if (anchor.equals("topleft"))
        {
            this.offsetX = -halfWidth + offsetX * unitScale;
            this.offsetY = halfHeight + offsetY * unitScale;
        }
        if (anchor.equals("topright"))
        {
            this.offsetX = halfWidth + offsetX * unitScale;
            this.offsetY = halfHeight + offsetY * unitScale;
        }
        if (anchor.equals("bottomleft"))
        {
            this.offsetX = -halfWidth + offsetX * unitScale;
            this.offsetY = -halfHeight + offsetY * unitScale;
        }
        if (anchor.equals("bottomright"))
        {
            this.offsetX = halfWidth + offsetX * unitScale;
            this.offsetY = -halfHeight + offsetY * unitScale;
        }
    }

    public boolean containsPoint(Vector2 point)
    {
        if (point == null)
            return false;

        Vector2 localPoint = new Vector2();
        float scaledOffsetX = offsetX * 0.35f;
        float scaledOffsetY = offsetY * 0.35f;
        localPoint.x = point.x - scaledOffsetX;
        localPoint.y = point.y - scaledOffsetY;

        RectF rect = new RectF();
        // The box is the sprite's size plus a 0.1 margin on every side. Top is the negative edge
        // so that RectF's top-below-bottom ordering holds and contains can succeed.
        rect.left = -(getSize().first / 2.0f + 0.1f);
        rect.right = getSize().first / 2.0f + 0.1f;
        rect.top = -(getSize().second / 2.0f + 0.1f);
        rect.bottom = getSize().second / 2.0f + 0.1f;

        return rect.contains(localPoint.x, localPoint.y);
    }

    @Override
    protected float[] getVertexData()
    {
        float halfWidth = getSize().first / 2.0f;
        float halfHeight = getSize().second / 2.0f;
        // Every vertex is white at 0.75 alpha, and texture v runs from 0 on the top edge to 1 on
        // the bottom edge.
        float alpha = 0.75f;

        return new float[]
                {
                        // VERTEX COORDS   |   COLOR MIX   |  TEX COORDS
                        -halfWidth, halfHeight, 1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, alpha, 0, 0, Float.NaN, Float.NaN,

                        -halfWidth, -halfHeight, 1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, alpha, 0, 1, Float.NaN, Float.NaN,

                        halfWidth, halfHeight, 1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, alpha, 1, 0, Float.NaN, Float.NaN,

                        halfWidth, -halfHeight, 1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, alpha, 1, 1, Float.NaN, Float.NaN
                };
    }

    public void render()
    {
        beginDraw();
        // The icon is always drawn at a fixed depth of -4.
        translate(position.x + offsetX, position.y + offsetY, -4.0f);
        endDraw();
    }
}
