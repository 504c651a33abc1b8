/*
 * Returns the server level key whose id equals the given dimension by scanning all level keys. It
 * falls back to Level.f_46428_ when nothing matches, including for a null dimension.
 */
package com.brarilin.missions;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class LevelUtil {
    public static ResourceKey<Level> getLevelKeyFromDimension(MinecraftServer server, ResourceLocation dim) {
        for (ResourceKey<Level> key : server.m_129784_()) {
            if (key.m_135782_().equals(dim)) return key;
        }
        return Level.f_46428_; // fallback
    }
}
