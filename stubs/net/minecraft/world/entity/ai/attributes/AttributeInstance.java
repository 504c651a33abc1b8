// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.AttributeInstance (not the real class).
package net.minecraft.world.entity.ai.attributes;

/** One entity's value of an attribute (base value only; no modifiers). */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    /** Extra: plain constructor; starts at the attribute's default. */
    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    /** setBaseValue */
    public void m_22100_(double value) { this.baseValue = value; }

    /** getValue: the base value clamped to the attribute's range. */
    public double m_22135_() { return attribute.sanitizeValue(baseValue); }
}
