/*
 * Builds a GL program from two shader sources kept as raw resources. Every call must run on the
 * thread that holds the GL context.
 */
package com.quatevo.leengl.gl;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ShaderUtils {
    /**
     * Compiles the two raw GLSL resources and links them; returns the program id.
     */
    public static int createProgram(Context context, int vertexRawId, int fragmentRawId) {
        int program = GLES20.glCreateProgram();
        // Each shader is compiled before it is attached, and linking needs both the vertex and the
        // fragment shader.
        GLES20.glAttachShader(program, compile(context, GLES20.GL_VERTEX_SHADER, vertexRawId));
        GLES20.glAttachShader(program, compile(context, GLES20.GL_FRAGMENT_SHADER, fragmentRawId));
        GLES20.glLinkProgram(program);
        return program;
    }

    /**
     * Reads the whole resource as UTF-8 text before compiling, and turns a read failure into an
     * IllegalStateException that names the resource id.
     */
    private static int compile(Context context, int type, int rawId) {
        int shader = GLES20.glCreateShader(type);
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            GLES20.glShaderSource(shader, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Shader " + rawId + " cannot be read", e);
        }
        GLES20.glCompileShader(shader);
        return shader;
    }
}
