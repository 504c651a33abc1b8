// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ShortTag (not the real class).
package net.minecraft.nbt;

/** A short value; SNBT form: the number followed by "s". */
public class ShortTag extends NumericTag {
    private final short value;

    public ShortTag(short value) {
        this.value = value;
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override
    public byte getId() {
        return TAG_SHORT;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public ShortTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
