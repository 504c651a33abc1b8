/*
 * Draws the mission compass overlay: a ring near the bottom centre, a colored diamond pointing
 * toward the stored target, and the distance and label above it. `setTarget` stores the latest
 * target. `render` draws only while a faction or mission compass is held in either hand and the
 * current dimension equals the target's. Before the first `setTarget`, `dim` is null and nothing
 * is drawn.
 */
package com.brarilin.missions.net;

import com.brarilin.missions.item.FactionCompassItem;
import com.brarilin.missions.item.MissionCompassItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class MissionCompassHUD {
    private MissionCompassHUD() {}

    /**
     * Written by `setTarget` from the queued packet task and read by `render` each frame.
     */
    private static volatile ResourceLocation dim;
    private static volatile int tx, tz;
    private static volatile int color;
    private static volatile String label;

    public static void setTarget(ResourceLocation d, int x, int z, int argb, String lbl) {
        dim = d; tx = x; tz = z; color = argb; label = (lbl == null ? "" : lbl);
    }

    public static void render(GuiGraphics g, int width, int height, float pt) {
        final var mc = Minecraft.m_91087_();
        final LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null) return;

        ItemStack main = p.m_21205_();
        ItemStack off = p.m_21206_();
        boolean holding = (main.m_41720_() instanceof FactionCompassItem) || (off.m_41720_() instanceof FactionCompassItem)
                || (main.m_41720_() instanceof MissionCompassItem) || (off.m_41720_() instanceof MissionCompassItem);
        if (!holding || dim == null || !mc.f_91073_.m_46472_().m_135782_().equals(dim)) return;

        // ---- Tunables ----
        final int RING_RADIUS = 18;
        final int RING_THICKNESS = 3;
        final int SAFE_BOTTOM_PAD = 36;
        final int RING_EXTRA_LIFT = 18;

        // The ring centre sits 54 pixels above the bottom edge; a screen 240 pixels high puts it
        // at y 186.
        int ringCY = height - SAFE_BOTTOM_PAD - RING_EXTRA_LIFT;

        // Player coords
        int px = (int)p.m_20185_();
        int pz = (int)p.m_20189_();

        // Deltas to target
        int dx = tx - px;
        int dz = tz - pz;

        // Distance
        double dist = Math.sqrt((double)dx * dx + (double)dz * dz);

        // Rotate world delta into player's local view: the player's right is (-cos, -sin), so
        // facing south (yaw 0) a target due east lies on the left.
        double yaw = Math.toRadians(p.m_146908_());
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        double lx = -dx * cos - dz * sin;
        // Worked case at yaw 0: a target 10 blocks east (dx 10, dz 0) gives lx -10, so the diamond
        // lands left of centre. A target 10 blocks south (dz 10) gives nz 1 and puts the diamond
        // at the ring's top.
        double lz = -dx * sin + dz * cos;

        double len = Math.hypot(lx, lz);
        // With the target straight under the player, len is near 0, and the defaults (0, 1) park
        // the diamond at the top.
        double nx = len > 1e-4 ? (lx / len) : 0.0;
        double nz = len > 1e-4 ? (lz / len) : 1.0;

        int cx = width / 2;

        // The diamond centre sits 17 pixels out, on the ring. Screen y grows downward, hence the
        // -nz.
        int ax = cx + (int)Math.round(nx * (RING_RADIUS - 1));
        int ay = ringCY + (int)Math.round((-nz) * (RING_RADIUS - 1));

        // ---- Pre-pass: measure text & shift down if too close to the top ----
        String sDist = (int)dist + " m";
        boolean hasLbl = label != null && !label.isBlank();

        int gap = 2;
        // `distY` is 30 pixels above the ring centre, and `lblY` sits `f_92710_` plus the gap
        // above that. For example, `ringCY` 186 gives `distY` 156 and, with `f_92710_` 9, `lblY`
        // 145.
        int distY = ringCY - RING_RADIUS - 12;
        int lblY  = distY - mc.f_91062_.f_92710_ - gap;

        // Ensure 4px breathing room from top of screen
        int minTop = 4;
        int minY = Math.min(lblY, distY);
        // On short screens the whole widget slides down together, and the label slot counts even
        // without a label. At height 40, `ringCY` starts at -14 and `lblY` at -55, so everything
        // moves down 59 pixels.
        if (minY < minTop) {
            int delta = minTop - minY;
            lblY += delta;
            distY += delta;
            ringCY += delta;
            ay += delta;
        }

        // Draw label + distance
        if (hasLbl) {
            int xLbl = cx - (mc.f_91062_.m_92895_(label) / 2);
            g.m_280056_(mc.f_91062_, label, xLbl, lblY, 0xFFB4E1FF, true);
        }
        int xDist = cx - (mc.f_91062_.m_92895_(sDist) / 2);
        g.m_280056_(mc.f_91062_, sDist, xDist, distY, 0xFFE6E6E6, true);

        // Slim color underline
        int contentW = Math.max(mc.f_91062_.m_92895_(sDist), hasLbl ? mc.f_91062_.m_92895_(label) : 0);
        int uW = contentW + 10;
        int uX1 = cx - (uW / 2);
        int uX2 = uX1 + uW;
        int uY = distY + mc.f_91062_.f_92710_ + 1;
        // Keeps the target color's RGB and replaces its alpha: 0x99 for the main row, 0x33 for the
        // row above and 0x22 for the row below.
        int accentMid = (0x99 << 24) | (color & 0x00FFFFFF);
        int accentSoftUp = (0x33 << 24) | (accentMid & 0x00FFFFFF);
        int accentSoftDown = (0x22 << 24) | (accentMid & 0x00FFFFFF);
        g.m_280509_(uX1, uY, uX2, uY + 1, accentMid);
        g.m_280509_(uX1, uY - 1, uX2, uY, accentSoftUp);
        g.m_280509_(uX1, uY + 1, uX2, uY + 2, accentSoftDown);

        // ---- Beveled ring ----
        drawBeveledRing(g, cx, ringCY, RING_RADIUS, RING_THICKNESS);

        // Top notch
        drawTopNotch(g, cx, ringCY, RING_RADIUS);

        // Direction diamond
        int shadow = 0x40000000;
        // The shadow goes first, one pixel down and right, so the tip drawn next covers all of it
        // except its lower-right edge.
        drawDiamond(g, ax + 1, ay + 1, 3, shadow);
        int tip = (color & 0x00FFFFFF) | 0xE0000000;
        drawDiamond(g, ax, ay, 3, tip);
    }

    /**
     * Three concentric circles step inward by 2 pixels, then two arcs overlay the rim. Because
     * screen y points down, 270 degrees is the top.
     */
    private static void drawBeveledRing(GuiGraphics g, int cx, int cy, int r, int thickness) {
        int base  = 0x8024272B;   // dark rim
        int inner = 0x99343A40;   // inner shade
        int glow  = 0x1EC6E2FF;   // faint inner glow
        int hi    = 0xB3AEB7C2;   // highlight
        int lo    = 0x66121618;   // shadow

        drawCircle(g, cx, cy, r, base, thickness, 2);
        drawCircle(g, cx, cy, r - 2, inner, thickness - 1, 2);
        drawCircle(g, cx, cy, r - 4, glow, 2, 2);

        // Highlight arc (135..355)
        drawArc(g, cx, cy, r - 1, hi, thickness, 135, 220, 2);
        // Shadow arc (-45..-5)
        drawArc(g, cx, cy, r - 1, lo, thickness, -45, 40, 2);
    }

    /**
     * Sits just above the ring's outer edge, 7 pixels wide (cx-3 up to cx+4 exclusive). A faint
     * shadow row lies below it, and the bright top row is drawn last, over the body.
     */
    private static void drawTopNotch(GuiGraphics g, int cx, int cy, int r) {
        int notchW = 3;
        int notchH = 2;
        int y = cy - r - 2;
        int x1 = cx - notchW;
        int x2 = cx + notchW + 1;
        g.m_280509_(x1, y + notchH + 1, x2, y + notchH + 2, 0x22000000);
        g.m_280509_(x1, y, x2, y + notchH, 0x80D0D5DB);
        g.m_280509_(x1, y, x2, y + 1, 0x66FFFFFF);
    }

    /**
     * Each thickness pass plots one pixel every `step` degrees on a radius one smaller, so step 2
     * gives 180 points per pass; the int casts truncate toward zero.
     */
    private static void drawCircle(GuiGraphics g, int cx, int cy, int r, int argb, int thickness, int step) {
        for (int t = 0; t < thickness; t++) {
            int rr = r - t;
            for (int deg = 0; deg < 360; deg += step) {
                double rad = Math.toRadians(deg);
                int x = cx + (int)(Math.cos(rad) * rr);
                int y = cy + (int)(Math.sin(rad) * rr);
                g.m_280509_(x, y, x + 1, y + 1, argb);
            }
        }
    }

    private static void drawArc(GuiGraphics g, int cx, int cy, int r, int argb, int thickness, int startDeg, int spanDeg, int step) {
        // The end is inclusive, so start 135 with span 220 plots through 355.
        int end = startDeg + spanDeg;
        for (int t = 0; t < thickness; t++) {
            int rr = r - t;
            for (int deg = startDeg; deg <= end; deg += step) {
                double rad = Math.toRadians(deg);
                int x = cx + (int)(Math.cos(rad) * rr);
                int y = cy + (int)(Math.sin(rad) * rr);
                g.m_280509_(x, y, x + 1, y + 1, argb);
            }
        }
    }

    /**
     * Rows widen from 0 at the top to size at y and narrow back below, giving a diamond 2*size+1
     * pixels tall.
     */
    private static void drawDiamond(GuiGraphics g, int x, int y, int size, int argb) {
        for (int i = 0; i <= size; i++) {
            int w = size - i;
            g.m_280509_(x - w, y - i, x + w + 1, y - i + 1, argb);
        }
        // Starting at 1 keeps the widest centre row from being drawn twice, which would stack its
        // translucent color.
        for (int i = 1; i <= size; i++) {
            int w = size - i;
            g.m_280509_(x - w, y + i, x + w + 1, y + i + 1, argb);
        }
    }
}
