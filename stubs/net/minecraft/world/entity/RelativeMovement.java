// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.RelativeMovement (not the real class).
package net.minecraft.world.entity;

/** Which teleport coordinates are offsets from the current value rather than absolute. */
public enum RelativeMovement { X, Y, Z, Y_ROT, X_ROT }
