/*
 * Sends drawing through render(). An override that calls beginDraw, translate and endDraw replaces
 * the transform that drawAt built; the default render keeps it.
 */
package com.quatevo.leengl.wallpaper;

/**
 * A sprite that places itself when drawn: render() sets its transform between beginDraw() and
 * endDraw(); by default it keeps the transform it was given.
 */
public class QuadSprite extends Sprite {
    public QuadSprite(GLRenderer host, float width, float height) {
        super(host, width, height);
    }

    @Override
    public void draw() {
        render();
    }

    public void render() {
        endDraw();
    }

    protected void beginDraw() {
        beginTransform();
    }

    protected void translate(float x, float y, float z) {
        // Multiplies onto the current matrix, so successive translations add up.
        setTransform(x, y, z);
    }

    protected void endDraw() {
        super.draw();
    }
}
