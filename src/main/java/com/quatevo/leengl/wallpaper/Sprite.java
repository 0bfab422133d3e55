/*
 * Draws one rectangle centred on its own origin, with a GL program and camera matrices handed in
 * by its owner and textures loaded from compressed asset files. initialize builds the vertex
 * buffer and setTextures loads the textures. After that, drawAt sets the model matrix from a
 * position, the sprite's depth and its stored pose, and draw sends the matrix, textures and vertex
 * attributes to GL. Every GL call must run on the GL thread. release frees the textures and drops
 * the buffer.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.quatevo.leengl.common.Pair;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad drawn with one GL program. Each vertex holds 12 floats: position (x, y, z), one
 * unused, colour (r, g, b, a), texture (u, v) and two unused. Textures are ETC1 .pkm assets; the
 * texture at slot i is sampled as u_Texture{i} from the unit bound to that slot.
 */
public class Sprite {
    private static final int FLOATS_PER_VERTEX = 12;

    private final GLRenderer host;
    private final Pair<Float, Float> size;
    /**
     * Protected and kept after drawing, so subclasses and Model.getModelMatrix see the last
     * transform.
     */
    protected final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private float[] viewMatrix;
    private float[] projectionMatrix;
    private FloatBuffer vertices;
    private int program;
    private int[] textures = new int[0];
    private int[] textureUnits = new int[0];
    private float depth;
    private boolean visible = true;
    /**
     * These pose fields only take effect in drawAt; calling draw on its own ignores them.
     */
    private float translationX, translationY, translationZ;
    private float pivotX, pivotY, angle;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;

    public Sprite(GLRenderer host, float width, float height) {
        this.host = host;
        this.size = new Pair<>(width, height);
        Matrix.setIdentityM(modelMatrix, 0);
    }

    protected boolean isTouchable() {
        return true;
    }

    public void initialize() {
        float[] data = getVertexData();
        // The buffer is direct and in native byte order because GL reads the vertex data from that
        // memory. Four vertices of 12 floats take 192 bytes.
        vertices = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(data).position(0);
    }

    protected float[] getVertexData() {
        float halfWidth = size.first / 2.0f;
        float halfHeight = size.second / 2.0f;
        // Vertices run top-left, bottom-left, top-right, bottom-right for a triangle strip, all
        // white and opaque, with v = 0 at the top edge. A sprite 2 by 1 spans x -1 to 1 and y -0.5
        // to 0.5.
        return new float[]{
                -halfWidth, halfHeight, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0,
                -halfWidth, -halfHeight, 0, 0, 1, 1, 1, 1, 0, 1, 0, 0,
                halfWidth, halfHeight, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0,
                halfWidth, -halfHeight, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0
        };
    }

    /**
     * Loads the given assets in place of the textures held so far; slot i samples unit i until
     * bound otherwise.
     */
    public void setTextures(String[] paths) {
        // The old textures are deleted first, so loading again does not leave the previous ones in
        // GL memory.
        releaseTextures();
        textures = new int[paths.length];
        textureUnits = new int[paths.length];
        for (int i = 0; i < paths.length; i++) {
            textures[i] = loadTexture(paths[i]);
            textureUnits[i] = i;
        }
    }

    private int loadTexture(String path) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        // Linear filtering without mipmaps is required here, because the default minifying filter
        // expects mipmaps and leaves a texture without them incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // A .pkm file: "PKM 10", format, padded width and height, width and height, then the blocks.
        try (InputStream in = host.getContext().getAssets().open(path)) {
            DataInputStream header = new DataInputStream(in);
            // DataInputStream reads the sizes big-endian. Each 4 by 4 block takes 8 bytes, so a
            // padded 256 by 128 image holds 64 times 32 blocks, or 16384 bytes.
            header.skipBytes(8);
            int paddedWidth = header.readUnsignedShort();
            int paddedHeight = header.readUnsignedShort();
            int width = header.readUnsignedShort();
            int height = header.readUnsignedShort();
            byte[] blocks = new byte[paddedWidth / 4 * (paddedHeight / 4) * 8];
            // A file that ends early throws EOFException here, which is rethrown as the
            // IllegalStateException below.
            header.readFully(blocks);
            ByteBuffer data = ByteBuffer.allocateDirect(blocks.length).order(ByteOrder.nativeOrder());
            data.put(blocks).position(0);
            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, width, height, 0,
                    blocks.length, data);
        } catch (IOException e) {
            throw new IllegalStateException("Texture " + path + " cannot be read", e);
        }
        return id[0];
    }

    public void bindTexture(int slot, int unit) {
        // slot must be below the number of loaded textures, or this throws
        // ArrayIndexOutOfBoundsException.
        textureUnits[slot] = unit;
    }

    public void setTextureUnit(int slot, int unit) {
        bindTexture(slot, unit);
    }

    public boolean hasTextures() {
        return textures.length > 0;
    }

    public void setProgram(int program) {
        this.program = program;
    }

    public void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
        this.viewMatrix = viewMatrix;
        this.projectionMatrix = projectionMatrix;
    }

    public int uniformLocation(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    public void beginTransform() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public void setTransform(float x, float y, float z) {
        // Multiplies onto the current matrix, so call beginTransform first to start from the
        // identity.
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }

    /**
     * Turns the sprite by angle degrees about the point (pivotX, pivotY) of its plane.
     */
    public void rotate(float pivotX, float pivotY, float angle) {
        // The last step applies to the vertices first: move by minus the pivot, turn, then move
        // back. With pivot (1, 0) and 90 degrees, (2, 0) becomes (1, 1).
        Matrix.translateM(modelMatrix, 0, pivotX, pivotY, 0);
        Matrix.rotateM(modelMatrix, 0, angle, 0, 0, 1);
        Matrix.translateM(modelMatrix, 0, -pivotX, -pivotY, 0);
    }

    public void setRotation(float pivotX, float pivotY, float angle) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.angle = angle;
    }

    public void setTranslation(float x, float y, float z) {
        translationX = x;
        translationY = y;
        translationZ = z;
    }

    public void setScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Pair<Float, Float> getSize() {
        return size;
    }

    public float getDepth() {
        return depth;
    }

    void setDepth(float depth) {
        this.depth = depth;
    }

    /**
     * Draws the sprite centred on (x, y) at its depth, moved, turned and scaled as its pose says.
     */
    void drawAt(float x, float y) {
        beginTransform();
        setTransform(x + translationX, y + translationY, depth + translationZ);
        rotate(pivotX, pivotY, angle);
        // In this order, vertices are scaled first, then turned about the pivot, then moved into
        // place.
        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, scaleZ);
        draw();
    }

    /**
     * Draws with the transform set so far; nothing shows while hidden or before the camera's
     * matrices arrive.
     */
    public void draw() {
        // Drawing is also skipped after release, which drops the vertex buffer, and before
        // initialize.
        if (!visible || vertices == null || viewMatrix == null || projectionMatrix == null) {
            return;
        }
        if (currentProgram() != program) {
            GLES20.glUseProgram(program);
        }
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
        // Matrix arrays are column-major, as GL expects, so no transpose is needed.
        GLES20.glUniformMatrix4fv(uniformLocation("u_MVPMatrix"), 1, false, mvpMatrix, 0);
        for (int i = 0; i < textures.length; i++) {
            // Each slot binds its texture on its own unit, and its sampler uniform is given that
            // unit's number.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnits[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(uniformLocation("u_Texture" + i), textureUnits[i]);
        }
        attribute("a_Position", 3, 0);
        attribute("a_Color", 4, 4);
        attribute("a_TexCoord", 2, 8);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    static int currentProgram() {
        int[] current = new int[1];
        // Asks GL on every call; 0 means no program is in use.
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, current, 0);
        return current[0];
    }

    private void attribute(String name, int count, int offset) {
        int location = GLES20.glGetAttribLocation(program, name);
        if (location >= 0) {
            // GL reads from the buffer's current position, so the float offset picks the
            // attribute: 0 for position, 4 for colour and 8 for texture coordinates, with a
            // 48-byte stride. A location of -1 means the shader lacks that attribute, and it is
            // skipped.
            vertices.position(offset);
            GLES20.glVertexAttribPointer(location, count, GLES20.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, vertices);
            GLES20.glEnableVertexAttribArray(location);
        }
    }

    private void releaseTextures() {
        if (textures.length > 0) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
        }
        // Reset to empty so that a second release deletes nothing.
        textures = new int[0];
    }

    public void release() {
        releaseTextures();
        vertices = null;
    }
}
