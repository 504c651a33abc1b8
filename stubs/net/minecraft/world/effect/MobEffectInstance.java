// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffectInstance (not the real class).
package net.minecraft.world.effect;

/** An effect applied to an entity: duration in ticks, amplifier (0 = level I), flags. */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible);
    }

    /** getDuration */
    public int m_19557_() { return duration; }

    /** getEffect */
    public MobEffect m_19544_() { return effect; }

    /** getAmplifier */
    public int m_19564_() { return amplifier; }

    /** Extra. */
    public MobEffect getEffect() { return effect; }

    /** Extra. */
    public int getAmplifier() { return amplifier; }

    @Override
    public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
