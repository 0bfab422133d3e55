/*
 * Read by Layer.placeSprite, which sets the sprites edge to edge.
 */
package com.quatevo.leengl.wallpaper;

/**
 * Where a layer's sprite stands against another of its sprites.
 */
public enum Placement {
    LeftOf, RightOf, BottomOf
}
