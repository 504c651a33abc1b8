// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.DynamicTexture (not the real class).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture backed by an in-memory image. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }
}
