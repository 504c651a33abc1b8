// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Style (not the real class).
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/** Immutable text style: colour (RGB, or null) and bold (or null = inherit). */
public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null);

    private final Integer color;
    private final Boolean bold;

    private Style(Integer color, Boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    /** withBold */
    public Style m_131136_(Boolean bold) {
        return new Style(color, bold);
    }

    /** withColor(ChatFormatting) */
    public Style m_131140_(ChatFormatting format) {
        return new Style(format == null ? null : format.getColor(), bold);
    }

    /** withColor(int rgb) */
    public Style m_178520_(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "null" : String.format("#%06X", color)) + ", bold=" + bold + "}";
    }
}
