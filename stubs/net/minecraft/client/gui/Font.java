// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font (not the real class).
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;

/** A fixed-width font: every character is 6 px wide, lines are 9 px high. */
public class Font {
    /** Extra: width of one character in pixels. */
    public static final int CHAR_WIDTH = 6;

    public final int f_92710_ = 9;

    /** width: 6 px per character. */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** drawInBatch: draws nothing; returns the x just past the text. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
