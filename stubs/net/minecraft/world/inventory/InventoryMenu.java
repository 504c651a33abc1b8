// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.InventoryMenu (not the real class).
package net.minecraft.world.inventory;

/** The player's own inventory menu. */
public class InventoryMenu extends AbstractContainerMenu {
}
