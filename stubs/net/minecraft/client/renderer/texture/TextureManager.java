// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureManager (not the real class).
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Keeps registered textures by id. */
public class TextureManager {
    /** Extra: every registered texture, in registration order. */
    public final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();

    /** register */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        // Minecraft also loads it and closes a replaced texture.
        textures.put(id, texture);
    }
}
