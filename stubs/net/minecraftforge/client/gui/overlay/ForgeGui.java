// Stand-in for Forge 1.20.1's net.minecraftforge.client.gui.overlay.ForgeGui (not the real class).
package net.minecraftforge.client.gui.overlay;

/** The in-game HUD passed to overlays; carries nothing here. */
public class ForgeGui {
    public ForgeGui() {
    }
}
