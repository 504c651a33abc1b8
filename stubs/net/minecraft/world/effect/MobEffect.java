// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffect (not the real class).
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

/** A kind of status effect; the English name serves as display name. */
public class MobEffect {
    private final String displayName;
    private final int color;

    /** Extra: plain constructor. */
    public MobEffect(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }

    /** getDisplayName */
    public Component m_19482_() { return Component.m_237113_(displayName); }

    @Override
    public String toString() { return "MobEffect{" + displayName + "}"; }
}
