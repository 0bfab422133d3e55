/*
 * Adds nothing to GLRenderer; RenderHost joins it with ResourceManager.
 */
package com.quatevo.leengl.wallpaper;

public interface RenderContext extends GLRenderer {
}
