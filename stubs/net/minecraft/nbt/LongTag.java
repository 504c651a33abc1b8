// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongTag (not the real class).
package net.minecraft.nbt;

/** A long value; SNBT form: the number followed by "L". */
public class LongTag extends NumericTag {
    private final long value;

    public LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
