// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.StringTag (not the real class).
package net.minecraft.nbt;

import java.util.Objects;

/** A string value; SNBT form is quoted. */
public class StringTag extends Tag {
    private final String value;

    public StringTag(String value) {
        this.value = Objects.requireNonNull(value, "Null string not allowed");
    }

    /** valueOf */
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    /** Quotes {@code s} for SNBT: double quotes unless the text holds a double quote and no single one. */
    static String quote(String s) {
        // Vanilla uses the quote opposite the text's first quote; this stub checks both kinds.
        char q = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder sb = new StringBuilder().append(q);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == q) sb.append('\\');
            sb.append(c);
        }
        return sb.append(q).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag t && t.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }
}
