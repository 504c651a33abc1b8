// Stand-in for Forge 1.20.1's net.minecraftforge.client.event.RegisterGuiOverlaysEvent (not the real class).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus client event: mods register HUD overlays; ids get the registering mod's namespace. */
public class RegisterGuiOverlaysEvent extends Event {
    /** Extra: one registered overlay. */
    public record Registered(ResourceLocation id, IGuiOverlay overlay) {
    }

    private final String modNamespace;
    private final List<Registered> overlays = new ArrayList<>();

    /** Extra (host): modNamespace is the id of the mod whose listeners run. */
    public RegisterGuiOverlaysEvent(String modNamespace) {
        this.modNamespace = modNamespace;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        // Duplicate ids are kept; Forge rejects an id registered twice.
        overlays.add(new Registered(new ResourceLocation(modNamespace, id), overlay));
    }

    /** Extra: overlays in registration order (all "above all"). */
    public List<Registered> getOverlays() {
        return overlays;
    }
}
