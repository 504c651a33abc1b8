// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag (not the real class).
package net.minecraft.nbt;

/** A byte value; SNBT form: the number followed by "b". */
public class ByteTag extends NumericTag {
    private final byte value;

    public ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        // New tag per call; Minecraft returns cached tags.
        return new ByteTag(value);
    }

    /** Extra: 1b for true, 0b for false. */
    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
