/*
 * Finds the point under a screen touch on a plane that faces the camera. It builds that plane as a
 * model matrix and hands it to Picker.
 */
package com.quatevo.leengl.gl;

import android.opengl.Matrix;

import com.quatevo.leengl.common.Point;

public class Projection {
    /**
     * The point under the screen point (x, y) on the plane that faces the camera at the given depth
     * (0 the near plane, 1 the far plane), in that plane's own coordinates: seen from the camera,
     * wherever it stands.
     */
    public static com.quatevo.leengl.math.Point unproject(float x, float y, float depth, float[] view,
                                                           float[] projection, int[] viewport,
                                                           float near, float far) {
        float[] plane = new float[16];
        // The inverse view places the plane where the camera stands, turned as the camera is. The
        // move along -z then sets its distance: near 1, far 10 and depth 0.5 give 5.5.
        Matrix.invertM(plane, 0, view, 0);
        Matrix.translateM(plane, 0, 0, 0, -(near + depth * (far - near)));
        Point point = Picker.unproject(x, y, plane, view, projection, viewport, near, far);
        return point == null ? null : new com.quatevo.leengl.math.Point(point.x, point.y);
    }
}
