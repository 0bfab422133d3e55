/*
 * Holds named sprites that share one GL program, each with a position kept apart from the sprite
 * itself. Subclasses add the sprites and decide where the group is drawn. drawSprites switches to
 * the program, lets the subclass set uniforms, and draws every sprite in the order it was added,
 * from a common origin. Matrices handed to setMatrices reach every sprite, including sprites added
 * later.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;

import com.quatevo.leengl.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Something a scene draws: named sprites, each at a position of its own, drawn in the order they
 * were added with one GL program.
 */
public abstract class SceneObject {
    public boolean visible = true;

    private final int program;
    private final List<String> names = new ArrayList<>();
    private final Map<String, Sprite> sprites = new HashMap<>();
    private final Map<String, Vector2> positions = new HashMap<>();
    private float[] viewMatrix;
    private float[] projectionMatrix;

    protected SceneObject(int program) {
        this.program = program;
    }

    public abstract String getName();

    public abstract void draw();

    /**
     * Hands the object a setting and a flag: a layer's day type, a model's skin.
     */
    public abstract void configure(String setting, boolean flag);

    protected abstract void applyUniforms();

    protected void add(String name, Sprite sprite) {
        // Each new sprite gets its vertex buffer, the shared program and the matrices held now;
        // the matrices are null until setMatrices has run. Names should be unique: adding a name
        // again replaces its sprite and resets its position to zero, while the name stays in the
        // draw order twice.
        sprite.initialize();
        sprite.setProgram(program);
        sprite.setMatrices(viewMatrix, projectionMatrix);
        names.add(name);
        sprites.put(name, sprite);
        positions.put(name, new Vector2());
    }

    protected Sprite sprite(String name) {
        return sprites.get(name);
    }

    protected Vector2 position(String name) {
        return positions.get(name);
    }

    protected int count() {
        return names.size();
    }

    protected String name(int index) {
        return names.get(index);
    }

    protected String last() {
        return names.get(names.size() - 1);
    }

    /**
     * The depth of its farthest sprite, which places the object in the scene's draw order.
     */
    float getDepth() {
        // Because it starts at 0, the result is never above 0: depths -3 and -1 give -3, and
        // depths all above 0 give 0.
        float depth = 0;
        for (Sprite sprite : sprites.values()) {
            depth = Math.min(depth, sprite.getDepth());
        }
        return depth;
    }

    /**
     * Draws each sprite at its position from (x, y), with this object's program and uniforms.
     */
    protected void drawSprites(float x, float y) {
        if (getCurrentProgram() != program) {
            GLES20.glUseProgram(program);
        }
        // Comes after the program switch, because glUniform calls act on the program in use.
        applyUniforms();
        for (String name : names) {
            Vector2 position = positions.get(name);
            sprites.get(name).drawAt(x + position.x, y + position.y);
        }
    }

    public int getProgram() {
        return program;
    }

    public int getCurrentProgram() {
        return Sprite.currentProgram();
    }

    public void setUniform(String name, float value) {
        // Looks the location up on every call; a name the program lacks gives -1, which GL
        // ignores.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), value);
    }

    public void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
        this.viewMatrix = viewMatrix;
        this.projectionMatrix = projectionMatrix;
        for (Sprite sprite : sprites.values()) {
            sprite.setMatrices(viewMatrix, projectionMatrix);
        }
    }

    protected float[] getViewMatrix() {
        return viewMatrix;
    }

    protected float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    /**
     * Shows the object again.
     */
    public void restart() {
        visible = true;
    }

    public void release() {
        for (Sprite sprite : sprites.values()) {
            sprite.release();
        }
    }
}
