/*
 * Maps a screen touch to the point in a model's z = 0 plane that lies under it. It unprojects the
 * touch at the near and far planes and finds where the line between those two points crosses that
 * plane.
 */
package com.quatevo.leengl.gl;

import android.opengl.GLU;
import android.opengl.Matrix;

import com.quatevo.leengl.common.Point;

public class Picker {
    /**
     * The point of a model's own plane (its z = 0) that lies under the screen point (x, y), y
     * counted down from the top; null where the line of sight runs along that plane.
     */
    public static Point unproject(float x, float y, float[] model, float[] view, float[] projection,
                                  int[] viewport, float near, float far) {
        float[] modelView = new float[16];
        // Unprojecting through view times model gives points in the model's own coordinates, where
        // its plane is z = 0.
        Matrix.multiplyMM(modelView, 0, view, 0, model, 0);
        float[] nearPoint = new float[4];
        float[] farPoint = new float[4];
        // Window depth 0 is the near plane, 1 the far plane.
        GLU.gluUnProject(x, viewport[3] - y, 0, modelView, 0, projection, 0, viewport, 0, nearPoint, 0);
        GLU.gluUnProject(x, viewport[3] - y, 1, modelView, 0, projection, 0, viewport, 0, farPoint, 0);
        // Dividing by w gives ordinary coordinates. t is the fraction of the way along the line
        // where z reaches zero: nearZ 2 and farZ -8 give t = 0.2.
        float nearZ = nearPoint[2] / nearPoint[3];
        float farZ = farPoint[2] / farPoint[3];
        // Equal depths mean the line runs parallel to the plane and never meets it.
        if (nearZ == farZ) {
            return null;
        }
        float t = nearZ / (nearZ - farZ);
        float nearX = nearPoint[0] / nearPoint[3];
        float nearY = nearPoint[1] / nearPoint[3];
        return new Point(nearX + t * (farPoint[0] / farPoint[3] - nearX),
                nearY + t * (farPoint[1] / farPoint[3] - nearY));
    }
}
