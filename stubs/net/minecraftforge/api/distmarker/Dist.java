// Stand-in for Forge 1.20.1's net.minecraftforge.api.distmarker.Dist (not the real class).
package net.minecraftforge.api.distmarker;

/** Physical side the game runs on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
