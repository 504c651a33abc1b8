package com.brarilin.missions.koth.client;

import com.brarilin.missions.koth.net.KothScoreState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Renders a small BOX near the bottom-right with KOTH scores, leading team first.
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KothScoreOverlay {
    private KothScoreOverlay() {}

    private static final int MARGIN_RIGHT = 10;
    private static final int MARGIN_BOTTOM = 120;
    private static final int PADDING = 6;
    private static final int LINE_SPACING = 2;

    private record Line(String text, int color) {}

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post e) {
        // The event follows every HUD overlay; the box is drawn once, after the last vanilla one.
        if (e.getOverlay() != VanillaGuiOverlay.PLAYER_LIST.type()) return;
        // Visibility comes only from the shared score state flag, independent of the HUD overlay's
        // active flag.
        if (!KothScoreState.show) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return;
        if (mc.f_91062_ == null) return;

        GuiGraphics gg = e.getGuiGraphics();
        int w = gg.m_280182_();
        int h = gg.m_280206_();

        // Build rows (we sort in-place so higher score renders first)
        List<Line> lines = new ArrayList<>();
        lines.add(new Line("Amount to win: " + KothScoreState.pointsToWin, 0xFFFFFFFF));

        // Convert to whole numbers (no decimals shown)
        long sScore = (long) Math.floor(KothScoreState.sorcererScore);
        long cScore = (long) Math.floor(KothScoreState.curseScore);

        int sIn = KothScoreState.sorcererInZone;
        int cIn = KothScoreState.curseInZone;

        // Sleek colors
        final int SORCERER_COLOR = 0xFF55A7FF; // blue-ish
        final int CURSE_COLOR    = 0xFFFF5555; // red-ish

        List<TeamRow> teams = new ArrayList<>();
        teams.add(new TeamRow("Sorcerer", sScore, sIn, SORCERER_COLOR));
        teams.add(new TeamRow("Curse", cScore, cIn, CURSE_COLOR));

        // Show higher score first (stable sort: tie -> Sorcerer first)
        teams.sort(Comparator.comparingLong((TeamRow t) -> t.score).reversed());

        for (TeamRow t : teams) {
            lines.add(new Line(t.name + ": " + t.score, t.color));
        }

        // Optional: show in-zone numbers under scores (helps debug)
        lines.add(new Line("In zone: S=" + sIn + "  C=" + cIn, 0xFFDDDDDD));

        // Measure box
        int maxW = 0;
        // Each row takes the font height plus LINE_SPACING, so the box height scales with the
        // font.
        int lineH = mc.f_91062_.f_92710_ + LINE_SPACING;
        for (Line l : lines) maxW = Math.max(maxW, mc.f_91062_.m_92895_(l.text));
        int boxW = maxW + PADDING * 2;
        int boxH = lines.size() * lineH + PADDING * 2;

        // Bottom-right placement
        int x0 = w - boxW - MARGIN_RIGHT;
        // The box sits MARGIN_BOTTOM above the screen bottom; its top edge moves up as rows are
        // added.
        int y0 = h - MARGIN_BOTTOM - boxH;
        // Keeps the box at least 10 pixels from top and bottom on short screens; if the box is
        // taller than h minus 20, the upper bound falls below 10 and the clamp result then depends
        // on Mth's handling.
        y0 = Mth.m_14045_(y0, 10, h - boxH - 10);

        // Background
        gg.m_280509_(x0, y0, x0 + boxW, y0 + boxH, 0xAA000000);

        // Draw lines
        int y = y0 + PADDING;
        for (Line l : lines) {
            // Drawn with a shadow, unlike the top-right HUD text.
            gg.m_280056_(mc.f_91062_, l.text, x0 + PADDING, y, l.color, true);
            y += lineH;
        }
    }

    private record TeamRow(String name, long score, int inZone, int color) {}
}
