// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.DoubleTag (not the real class).
package net.minecraft.nbt;

/** A double value; SNBT form: the number followed by "d". */
public class DoubleTag extends NumericTag {
    private final double value;

    public DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
