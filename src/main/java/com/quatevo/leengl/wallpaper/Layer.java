/*
 * Builds a picture from named sprites laid out against each other, then centres the whole group on
 * one position when it is drawn. Sprites come from the subclass's createSprite. They are placed by
 * name, edge to edge or by an offset from a reference sprite, and given their depth and textures
 * the same way. Each frame, draw lets the subclass update every sprite, measures the box around
 * all of them, and shifts them so that the box's centre lands on the layer position.
 */
package com.quatevo.leengl.wallpaper;

import com.quatevo.leengl.common.Pair;
import com.quatevo.leengl.math.Vector2;

/**
 * Named sprites placed against each other at one depth, drawn centred together on the layer's
 * position; its day type comes through configure.
 */
public abstract class Layer extends SceneObject {
    protected boolean dayLoaded;
    private float x;
    private float y;

    public Layer(int program) {
        super(program);
    }

    protected abstract Sprite createSprite(GLRenderer renderer, float width, float height);

    public abstract void onDayTypeChanged(String dayType, boolean isNight);

    @Override
    public void configure(String dayType, boolean isNight) {
        onDayTypeChanged(dayType, isNight);
    }

    public void addSprite(GLRenderer renderer, String name, float width, float height) {
        add(name, createSprite(renderer, width, height));
    }

    public String getLastSprite() {
        return last();
    }

    public Sprite getSprite(String name) {
        return sprite(name);
    }

    public int getSpriteCount() {
        return count();
    }

    public String getSpriteName(int index) {
        return name(index);
    }

    /**
     * Sets the sprite edge to edge beside or below the reference; without one it stays where it
     * is.
     */
    public void placeSprite(String name, Placement placement, String reference) {
        if (reference == null) {
            return;
        }
        Vector2 at = position(reference);
        Pair<Float, Float> size = sprite(name).getSize();
        Pair<Float, Float> other = sprite(reference).getSize();
        switch (placement) {
            case LeftOf:
                // Centres sit half of each width apart, so the two sprites touch: a reference 4
                // wide at x 0 puts a sprite 2 wide at x -3 on its left.
                position(name).set(at.x - (other.first + size.first) / 2, at.y);
                break;
            case RightOf:
                position(name).set(at.x + (other.first + size.first) / 2, at.y);
                break;
            case BottomOf:
                position(name).set(at.x, at.y - (other.second + size.second) / 2);
                break;
        }
    }

    public void offsetSprite(String name, Vector2 offset, String reference) {
        // The reference must already be added. The sprite copies the reference's current position,
        // so later moves of the reference do not carry over.
        Vector2 at = position(reference);
        position(name).set(at.x + offset.x, at.y + offset.y);
    }

    public void setDepth(float depth) {
        for (int i = 0; i < count(); i++) {
            setSpriteDepth(name(i), depth);
        }
    }

    public void setSpriteDepth(String name, float depth) {
        sprite(name).setDepth(depth);
    }

    public void loadTextures(String name, String colourPath, String alphaPath) {
        // The colour texture goes in slot 0 and the alpha texture in slot 1, sampled as u_Texture0
        // and u_Texture1.
        loadTextureFiles(name, new String[]{colourPath, alphaPath});
    }

    public void loadTextureFiles(String name, String[] paths) {
        sprite(name).setTextures(paths);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Called for each sprite every frame before it is drawn.
     */
    protected void updateSprite(String name) {
    }

    @Override
    public void draw() {
        // Starting from extreme values lets the first sprite set the box. With no sprites, the
        // centre works out to 0.
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE;
        float bottom = Float.MAX_VALUE, top = -Float.MAX_VALUE;
        for (int i = 0; i < count(); i++) {
            String name = name(i);
            // Each sprite is updated before it is measured, so a sprite moved here is centred at
            // its new position.
            updateSprite(name);
            Vector2 at = position(name);
            Pair<Float, Float> size = sprite(name).getSize();
            left = Math.min(left, at.x - size.first / 2);
            right = Math.max(right, at.x + size.first / 2);
            bottom = Math.min(bottom, at.y - size.second / 2);
            top = Math.max(top, at.y + size.second / 2);
        }
        // Two sprites 2 wide at x 0 and x 2 span -1 to 3, with centre 1; at layer x 0 they are
        // drawn at -1 and 1.
        drawSprites(x - (left + right) / 2, y - (bottom + top) / 2);
    }
}
