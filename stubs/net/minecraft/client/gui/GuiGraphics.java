// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics (not the real class).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/** A GUI canvas that records what is drawn instead of rendering it. */
public class GuiGraphics {
    /** Extra: one recorded drawString call. */
    public record Text(String text, int x, int y, int color) {}

    /** Extra: one recorded fill call (corners as passed, colour ARGB). */
    public record Fill(int x1, int y1, int x2, int y2, int argb) {}

    /** Extra: everything drawn so far, in call order. */
    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();

    private final int guiWidth;
    private final int guiHeight;

    /** Extra: a canvas of the given scaled GUI size. */
    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** drawString: records the text; returns the x just past it. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y, color));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** fill: records the rectangle. */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        // Corners are kept as passed; Minecraft's fill swaps them so each pair is ordered before
        // drawing.
        fills.add(new Fill(x1, y1, x2, y2, argb));
    }

    public int m_280182_() {
        return guiWidth;
    }

    public int m_280206_() {
        return guiHeight;
    }
}
