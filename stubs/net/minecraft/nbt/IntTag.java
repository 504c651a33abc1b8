// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag (not the real class).
package net.minecraft.nbt;

/** An int value; SNBT form: the plain number. */
public class IntTag extends NumericTag {
    private final int value;

    public IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        // New tag per call; Minecraft caches tags for -128 to 1024.
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + "";
    }
}
