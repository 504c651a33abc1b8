// Stand-in for Forge 1.20.1's net.minecraftforge.client.gui.overlay.NamedGuiOverlay (not the real class).
package net.minecraftforge.client.gui.overlay;

/** A HUD overlay as RenderGuiOverlayEvent names it; carries nothing here, the mod compares it by identity. */
public final class NamedGuiOverlay {
}
