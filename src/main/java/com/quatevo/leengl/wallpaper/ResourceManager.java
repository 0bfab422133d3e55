/*
 * Adds nothing to GLRenderer; Model.createPart takes its host as this type.
 */
package com.quatevo.leengl.wallpaper;

public interface ResourceManager extends GLRenderer {
}
