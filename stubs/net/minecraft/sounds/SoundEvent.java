// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvent (not the real class).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, identified by its id. */
public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
