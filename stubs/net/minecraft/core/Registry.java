// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry (not the real class).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** A registry of values; only the id lookup is offered. */
public interface Registry<T> {
    /** The id of {@code value}, or null if it is not registered. */
    ResourceLocation m_7981_(T value);
}
