// Stand-in for Forge 1.20.1's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay (not the real class).
package net.minecraftforge.client.gui.overlay;

/** The vanilla HUD overlays: only the one the mod names. */
public enum VanillaGuiOverlay {
    PLAYER_LIST;

    private final NamedGuiOverlay type = new NamedGuiOverlay();

    /** type */
    public NamedGuiOverlay type() {
        return type;
    }
}
