// Stand-in for Minecraft 1.20.1's net.minecraft.world.InteractionHand (not the real class).
package net.minecraft.world;

/** Which hand is used. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
