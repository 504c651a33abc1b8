// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu (not the real class).
package net.minecraft.world.inventory;

/** A container screen's server-side model; nothing to sync in the stand-in. */
public abstract class AbstractContainerMenu {
    /** broadcastChanges: no-op. */
    public void m_38946_() {
    }
}
