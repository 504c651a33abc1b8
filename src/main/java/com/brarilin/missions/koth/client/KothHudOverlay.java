package com.brarilin.missions.koth.client;

import com.brarilin.missions.koth.net.KothScoreState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * KOTH HUD overlay — white text in ONE bordered info box in the top-right corner.
 *
 * Layout:
 *  - Top-right bordered info box:
 *      TO WIN:   123
 *      TIME:     03:12
 *      <spacer>
 *      SORCERERS 60 (13)
 *      CURSES    10 (0)
 *
 * Color rule:
 *  - ALL text is white
 *
 * Values come from the KOTH packet stores (koth.net.KothHudState, KothScoreState), copied in by KothHudState.get().
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class KothHudOverlay {
    private KothHudOverlay() {}

    // ===== Layout =====
    private static final int MARGIN = 6;
    private static final int PAD_X = 6;
    private static final int PAD_Y = 5;
    private static final int LINE_H = 10;
    private static final int GAP_AFTER_HEADER = 2;

    // ===== Colors (JJK-ish) =====
    private static final int BG = 0xAA000000;
    private static final int BORDER = 0x55000000;
    private static final int TEXT = 0xFFFFFFFF;

    // ===== HUD state, refreshed from the packet stores on every get() =====
    public static final class KothHudState {
        public boolean active = false;

        public int remainingSec = 0;
        public int pointsToWin = 200;

        public double sorcererScore = 0;
        public double curseScore = 0;

        public int sorcererInZone = 0;
        public int curseInZone = 0;

        public boolean hideWhenInsideZone = true;
        public boolean playerInsideZone = false;

        private static final KothHudState INSTANCE = new KothHudState();
        /** Nothing else writes these fields, so each read copies in what the HUD and score packets stored. */
        public static KothHudState get() {
            INSTANCE.active = com.brarilin.missions.koth.net.KothHudState.show;
            INSTANCE.remainingSec = com.brarilin.missions.koth.net.KothHudState.secondsRemaining;
            INSTANCE.pointsToWin = KothScoreState.pointsToWin;
            INSTANCE.sorcererScore = KothScoreState.sorcererScore;
            INSTANCE.curseScore = KothScoreState.curseScore;
            INSTANCE.sorcererInZone = KothScoreState.sorcererInZone;
            INSTANCE.curseInZone = KothScoreState.curseInZone;
            return INSTANCE;
        }
    }

    // ===== Text row model for the bordered info box =====
    private static final class Row {
        final String label;
        final String value;
        final boolean isSpacer;

        private Row(String label, String value, boolean isSpacer) {
            this.label = label;
            this.value = value;
            this.isSpacer = isSpacer;
        }

        static Row kv(String label, String value) {
            return new Row(label, value, false);
        }

        static Row spacer() {
            return new Row("", "", true);
        }
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post e) {
        // The event follows every HUD overlay; the box is drawn once, after the last vanilla one.
        if (e.getOverlay() != VanillaGuiOverlay.PLAYER_LIST.type()) return;
        // === Robust client nulls ===
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Skips drawing while the GUI is hidden, matching the vanilla HUD toggle.
        if (mc.f_91066_.f_92062_) return;

        GuiGraphics gg = e.getGuiGraphics();
        Font font = mc.f_91062_;

        final var st = KothHudState.get();
        if (st != null && st.active) {
            // Hide overlay if we're inside the zone (optional)
            if (st.hideWhenInsideZone && st.playerInsideZone) return;

            // ===== Gather values =====
            final int remainingSec = st.remainingSec;
            final int pointsToWin  = st.pointsToWin;

            // Scores are floored before display, so 59.9 shows as 59 and -0.5 shows as -1.
            final long sorcScore = (long) Math.floor(st.sorcererScore);
            final long curseScore = (long) Math.floor(st.curseScore);

            final int sorcIn = st.sorcererInZone;
            final int curseIn = st.curseInZone;

            // ===== Build right-side rows =====
            List<Row> rows = new ArrayList<>();

            rows.add(Row.kv("TO WIN:", String.valueOf(pointsToWin)));
            rows.add(Row.kv("TIME:", formatTime(remainingSec)));

            // Spacer then teams
            rows.add(Row.spacer());

            // Teams leading: higher score first, tie -> Sorcerers first (stable sort)
            List<ScoreRow> scoreRows = new ArrayList<>();
            scoreRows.add(new ScoreRow("SORCERERS", sorcScore, sorcIn));
            scoreRows.add(new ScoreRow("CURSES", curseScore, curseIn));

            // List.sort is stable, so on equal scores SORCERERS stays above CURSES because it was
            // added first.
            scoreRows.sort(Comparator.comparingLong((ScoreRow r) -> r.score).reversed());

            for (ScoreRow r : scoreRows) {
                rows.add(Row.kv(r.name, r.score + " (" + r.count + ")"));
            }

            // ===== Measure =====
            int maxW = 0;
            for (Row r : rows) {
                if (r.isSpacer) continue;
                // The 10 pixels give a minimum gap between label and right-aligned value on the
                // widest row.
                int w = font.m_92895_(r.label) + 10 + font.m_92895_(r.value);
                if (w > maxW) maxW = w;
            }

            int lineCount = rows.size();
            int boxW = PAD_X * 2 + maxW;
            // Spacer rows are counted as full LINE_H here but only advance GAP_AFTER_HEADER when
            // drawn, so the box ends with extra bottom space (8 pixels for one spacer).
            int boxH = PAD_Y * 2 + (lineCount * LINE_H);

            int screenW = gg.m_280182_();

            // Anchored to the right edge: x2 is MARGIN from the screen edge and the box grows
            // leftward as text widens.
            int x2 = screenW - MARGIN;
            int x1 = x2 - boxW;
            int y1 = MARGIN;
            int y2 = y1 + boxH;

            // Background + border
            gg.m_280509_(x1, y1, x2, y2, BG);
            // Four one-pixel strips along the inner edges of the background form the border.
            gg.m_280509_(x1, y1, x2, y1 + 1, BORDER);
            gg.m_280509_(x1, y2 - 1, x2, y2, BORDER);
            gg.m_280509_(x1, y1, x1 + 1, y2, BORDER);
            gg.m_280509_(x2 - 1, y1, x2, y2, BORDER);

            // ===== Draw rows (label left, value right) =====
            int cx = x1 + PAD_X;
            int cy = y1 + PAD_Y;

            int contentRight = x2 - PAD_X;

            for (int i = 0; i < rows.size(); i++) {
                Row r = rows.get(i);

                if (r.isSpacer) {
                    cy += GAP_AFTER_HEADER;
                    continue;
                }

                gg.m_280056_(font, r.label, cx, cy, TEXT, false);

                int valW = font.m_92895_(r.value);
                // Values are right-aligned against the inner padding so numbers of different
                // widths line up.
                int vx = contentRight - valW;
                gg.m_280056_(font, r.value, vx, cy, TEXT, false);

                cy += LINE_H;
            }
            return;
        }

        // No HUD if inactive
    }

    private static String formatTime(int secondsRemaining) {
        // Negative time is clamped to 00:00; 192 seconds gives 03:12, and minutes are not wrapped
        // into hours, so 6000 seconds is 100:00.
        int s = Math.max(0, secondsRemaining);
        int m = s / 60;
        int r = s % 60;
        return String.format("%02d:%02d", m, r);
    }

    // ===== Helpers =====
    private static final class ScoreRow {
        final String name;
        final long score;
        final int count;

        ScoreRow(String name, long score, int count) {
            this.name = name;
            this.score = score;
            this.count = count;
        }
    }
}
