// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.FloatTag (not the real class).
package net.minecraft.nbt;

/** A float value; SNBT form: the number followed by "f". */
public class FloatTag extends NumericTag {
    private final float value;

    public FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
