// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffects (not the real class).
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla effects, registered under their minecraft: ids. Plain constant names (extras). */
public final class MobEffects {
    public static final MobEffect MOVEMENT_SPEED = reg("speed", "Speed", 0x33EBFF);
    public static final MobEffect DAMAGE_BOOST = reg("strength", "Strength", 0xFFC700);

    private MobEffects() {
    }

    private static MobEffect reg(String id, String name, int color) {
        MobEffect effect = new MobEffect(name, color);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), effect);
        return effect;
    }
}
