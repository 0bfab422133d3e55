/*
 * Three depth layers; SnowSystem.flakeCountFor gives farther layers more flakes.
 */
package com.quatevo.wallpaper.winterteddy.effects;

public enum Depth
{
	Near, Middle, Far
}
