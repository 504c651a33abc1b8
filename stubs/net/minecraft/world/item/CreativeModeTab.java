// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.CreativeModeTab (not the real class).
package net.minecraft.world.item;

/** A creative inventory tab (only its key type is used). */
public class CreativeModeTab {
    /** What a tab's contents builder accepts items into. */
    public interface Output {
        /** accept */
        void m_246326_(net.minecraft.world.level.ItemLike item);
    }
}
