// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component (not the real class).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** Chat text: own literal text, a style, and appended siblings. */
public interface Component extends Message {
    /** literal: text is kept as given (including any '§' codes). */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** Own text followed by the text of every sibling. */
    @Override
    String getString();

    /** copy: a deep copy that can be changed independently. */
    MutableComponent m_6881_();
}
