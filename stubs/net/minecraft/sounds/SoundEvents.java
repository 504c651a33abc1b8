// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvents (not the real class).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Sound constants. */
public final class SoundEvents {
    /** AMETHYST_BLOCK_CHIME */
    public static final SoundEvent f_144243_ = new SoundEvent(new ResourceLocation("block.amethyst_block.chime"));
    /** BEACON_ACTIVATE */
    public static final SoundEvent f_11736_ = new SoundEvent(new ResourceLocation("block.beacon.activate"));

    private SoundEvents() {
    }
}
