/*
 * Assembles a figure from named parts, each placed at an offset from a parent part and drawn at
 * its own depth. A subclass builds the parts through createPart, poses them each frame in
 * updatePart, and loads the textures for a skin. draw runs update before drawing every part from
 * the model's offset.
 */
package com.quatevo.leengl.wallpaper;

import com.quatevo.leengl.common.Point;
import com.quatevo.leengl.math.Vector2;

/**
 * Named parts attached to each other, each at its own depth, drawn from the model's offset; the
 * parts are updated every frame before they are drawn, and the skin comes through configure.
 */
public abstract class Model extends SceneObject {
    private float offsetX;
    private float offsetY;

    public Model(int program) {
        super(program);
    }

    protected abstract Sprite createPart(ResourceManager resMan, float width, float height);

    protected abstract void updatePart(String partName);

    public abstract void loadSkin(String skin, boolean awake);

    @Override
    public void configure(String skin, boolean awake) {
        loadSkin(skin, awake);
    }

    public void addPart(ResourceManager resMan, String name, float width, float height) {
        add(name, createPart(resMan, width, height));
    }

    public String lastPart() {
        return last();
    }

    /**
     * Sets the part at offset from its parent's position, or from the model's origin.
     */
    public void attach(String part, Vector2 offset, String parentName) {
        // The parent must be attached first, because the part copies the parent's current
        // position. A parent at (1, 2) with offset (0, -1) gives (1, 1), and later moves of the
        // parent do not carry over.
        Vector2 from = parentName == null ? Vector2.zero() : position(parentName);
        position(part).set(from.x + offset.x, from.y + offset.y);
    }

    public void setDepth(String part, float depth) {
        sprite(part).setDepth(depth);
    }

    public Sprite findPart(String partName) {
        return sprite(partName);
    }

    public int getPartCount() {
        return count();
    }

    public String getPartName(int index) {
        return name(index);
    }

    public Point getPosition(String part) {
        Vector2 at = position(part);
        // A copy, so changing it does not move the part.
        return new Point(at.x, at.y);
    }

    public float getZ(String part) {
        return sprite(part).getDepth();
    }

    /**
     * The matrix the part was last drawn with.
     */
    public float[] getModelMatrix(String part) {
        // The live array, overwritten each time the part is drawn.
        return sprite(part).modelMatrix;
    }

    public void loadTexture(String part, String colourPath, String alphaPath) {
        sprite(part).setTextures(new String[]{colourPath, alphaPath});
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public void update() {
        for (int i = 0; i < count(); i++) {
            updatePart(name(i));
        }
    }

    @Override
    public void draw() {
        // update runs first so that every part is posed before any part is drawn.
        update();
        drawSprites(offsetX, offsetY);
    }
}
