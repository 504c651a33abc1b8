// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.Attributes (not the real class).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla attributes, registered under their minecraft: ids. Plain constant names (extras). */
public final class Attributes {
    public static final Attribute MAX_HEALTH = reg("generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute MOVEMENT_SPEED = reg("generic.movement_speed", 0.7, 0.0, 1024.0);

    private Attributes() {
    }

    private static Attribute reg(String id, double def, double min, double max) {
        Attribute attribute = new Attribute("attribute.name." + id, def, min, max);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("minecraft", id), attribute);
        return attribute;
    }
}
