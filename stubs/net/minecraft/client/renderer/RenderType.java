// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType (not the real class).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named render type; carries no GL state. */
public class RenderType {
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType GUI_OVERLAY = new RenderType("gui_overlay");

    private final String name;

    /** Extra: a render type with a descriptive name. */
    public RenderType(String name) {
        this.name = name;
    }

    /** lines */
    public static RenderType m_110504_() {
        return LINES;
    }

    /** entityTranslucentCull */
    public static RenderType m_110470_(ResourceLocation texture) {
        // New instance per call; Minecraft caches one per texture.
        return new RenderType("entity_translucent_cull[" + texture + "]");
    }

    /** guiOverlay */
    public static RenderType m_286086_() {
        return GUI_OVERLAY;
    }

    @Override
    public String toString() {
        return name;
    }
}
