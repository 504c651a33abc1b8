// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag (not the real class).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** A map of named tags. Getters return vanilla defaults for missing keys or wrong types. */
public class CompoundTag extends Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    /**
     * Insertion order is kept; Minecraft uses a HashMap with no fixed order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    // ---- writers

    /** put: stores the tag, returns the previous one or null. */
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) { m_128365_(key, StringTag.m_129297_(value)); }
    /** putInt */
    public void m_128405_(String key, int value) { m_128365_(key, IntTag.valueOf(value)); }
    /** putBoolean (stored as a byte) */
    public void m_128379_(String key, boolean value) { m_128365_(key, ByteTag.valueOf(value)); }
    /** putDouble */
    public void m_128347_(String key, double value) { m_128365_(key, DoubleTag.valueOf(value)); }
    /** putFloat */
    public void m_128350_(String key, float value) { m_128365_(key, FloatTag.valueOf(value)); }
    /** putLong */
    public void m_128356_(String key, long value) { m_128365_(key, LongTag.valueOf(value)); }

    // ---- readers

    /** Extra: the raw tag under {@code key}, or null. */
    public Tag get(String key) {
        return tags.get(key);
    }

    /** Extra: removes a key. */
    public void remove(String key) {
        tags.remove(key);
    }

    /** Extra: number of entries. */
    public int size() {
        return tags.size();
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    /** getString: "" if absent or not a string. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    /** getInt */
    public int m_128451_(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsInt(); }
    /** getLong */
    public long m_128454_(String key) { NumericTag n = number(key); return n == null ? 0L : n.getAsLong(); }
    /** getFloat */
    public float m_128457_(String key) { NumericTag n = number(key); return n == null ? 0f : n.getAsFloat(); }
    /** getDouble */
    public double m_128459_(String key) { NumericTag n = number(key); return n == null ? 0d : n.getAsDouble(); }
    /** getBoolean: any non-zero number. */
    public boolean m_128471_(String key) { NumericTag n = number(key); return n != null && n.getAsByte() != 0; }

    /** getCompound: the stored compound, or a new empty one (not stored). */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList: the stored list if its elements have type {@code elementType} (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains with a type id (99 = any number). */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        if (type == TAG_ANY_NUMERIC) return t instanceof NumericTag;
        return t.getId() == type;
    }

    /** getAllKeys (live view). */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys print in insertion order; Minecraft sorts them first.
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
