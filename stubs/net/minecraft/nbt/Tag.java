// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag (not the real class).
package net.minecraft.nbt;

/** Base of all NBT values. {@link #toString()} is SNBT that {@link TagParser} reads back. */
public abstract class Tag {
    public static final byte TAG_END = 0;
    public static final byte TAG_BYTE = 1;
    public static final byte TAG_SHORT = 2;
    public static final byte TAG_INT = 3;
    public static final byte TAG_LONG = 4;
    public static final byte TAG_FLOAT = 5;
    public static final byte TAG_DOUBLE = 6;
    public static final byte TAG_STRING = 8;
    public static final byte TAG_LIST = 9;
    public static final byte TAG_COMPOUND = 10;
    /** Pseudo type accepted by contains(key, type): any numeric tag. */
    public static final int TAG_ANY_NUMERIC = 99;

    /** The NBT type id. */
    public abstract byte getId();

    /** Deep copy. */
    public abstract Tag copy();

    /** The raw text for strings, the SNBT text otherwise. */
    public String getAsString() {
        return toString();
    }
}
