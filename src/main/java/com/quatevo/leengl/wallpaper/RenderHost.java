package com.quatevo.leengl.wallpaper;

/**
 * The one host a scene hands to all its objects.
 */
public interface RenderHost extends ResourceManager, RenderContext {
}
