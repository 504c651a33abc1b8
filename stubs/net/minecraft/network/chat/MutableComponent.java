// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent (not the real class).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/** A literal text component that can be styled and extended. */
public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.f_131099_;
    private final List<Component> siblings = new ArrayList<>();

    public MutableComponent(String text) {
        this.text = text == null ? "" : text;
    }

    /** Extra: the own literal text, without siblings. */
    public String text() {
        return text;
    }

    /** append */
    public MutableComponent m_7220_(Component other) {
        siblings.add(other);
        return this;
    }

    /** append(String) */
    public MutableComponent m_130946_(String other) {
        return m_7220_(Component.m_237113_(other));
    }

    /** withStyle(UnaryOperator) */
    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        return m_6270_(op.apply(style));
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format) {
        return m_6270_(style.m_131140_(format));
    }

    /** setStyle */
    public MutableComponent m_6270_(Style style) {
        this.style = style == null ? Style.f_131099_ : style;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text).m_6270_(style);
        // The stub copies each sibling deeply, unlike Minecraft's copy(), which puts the same
        // sibling objects into a new list.
        for (Component c : siblings) copy.siblings.add(c.m_6881_());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.text.equals(text) && m.style.equals(style) && m.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return (text.hashCode() * 31 + style.hashCode()) * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        // The stub returns the plain text, unlike Minecraft, whose toString gives a debug form
        // that shows the contents, siblings and style.
        return getString();
    }
}
