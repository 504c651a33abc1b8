// Stand-in for Minecraft 1.20.1's net.minecraft.world.InteractionResult (not the real class).
package net.minecraft.world;

/** Outcome of an interaction. */
public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL
}
