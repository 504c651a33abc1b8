// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.Attribute (not the real class).
package net.minecraft.world.entity.ai.attributes;

/** A numeric entity property with a default and an allowed range (vanilla's RangedAttribute folded in). */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    /** Extra: plain constructor. */
    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    /** Extra. */
    public double getDefaultValue() { return defaultValue; }

    /** Extra: clamps a value into the allowed range. */
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() { return "Attribute{" + descriptionId + "}"; }
}
