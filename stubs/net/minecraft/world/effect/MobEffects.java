// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffects (not the real class).
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla effects, registered under their minecraft: ids. Plain constant names (extras). */
public final class MobEffects {
    public static final MobEffect MOVEMENT_SPEED = reg("speed", "Speed", 0x33EBFF);
    public static final MobEffect MOVEMENT_SLOWDOWN = reg("slowness", "Slowness", 0x8BAFE0);
    public static final MobEffect DIG_SPEED = reg("haste", "Haste", 0xD9C043);
    public static final MobEffect DAMAGE_BOOST = reg("strength", "Strength", 0xFFC700);
    public static final MobEffect JUMP = reg("jump_boost", "Jump Boost", 0xFDFF84);
    public static final MobEffect REGENERATION = reg("regeneration", "Regeneration", 0xCD5CAB);
    public static final MobEffect DAMAGE_RESISTANCE = reg("resistance", "Resistance", 0x9146F0);
    public static final MobEffect FIRE_RESISTANCE = reg("fire_resistance", "Fire Resistance", 0xFF9900);
    public static final MobEffect WATER_BREATHING = reg("water_breathing", "Water Breathing", 0x98DAC0);
    public static final MobEffect INVISIBILITY = reg("invisibility", "Invisibility", 0xF6F6F6);
    public static final MobEffect NIGHT_VISION = reg("night_vision", "Night Vision", 0xC2FF66);
    public static final MobEffect WEAKNESS = reg("weakness", "Weakness", 0x484D48);
    public static final MobEffect HEALTH_BOOST = reg("health_boost", "Health Boost", 0xF87D23);
    public static final MobEffect ABSORPTION = reg("absorption", "Absorption", 0x2552A5);
    public static final MobEffect GLOWING = reg("glowing", "Glowing", 0x94A061);

    private MobEffects() {
    }

    private static MobEffect reg(String id, String name, int color) {
        MobEffect effect = new MobEffect(name, color);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), effect);
        return effect;
    }
}
