// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.OverlayTexture (not the real class).
package net.minecraft.client.renderer.texture;

/** Holds the "no overlay" packed coordinate (u 0, v 10). */
public class OverlayTexture {
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
