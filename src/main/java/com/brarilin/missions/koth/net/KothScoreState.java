/*
 * Client-side static copy of the latest score packet, read directly through its public fields.
 * `set` overwrites every field together, and `clear` hides the display and zeroes the scores and
 * counts.
 */
package com.brarilin.missions.koth.net;

/** Client-side score HUD store. */
public final class KothScoreState {
    private KothScoreState() {}
    public static boolean show = false;
    public static int pointsToWin = 0;
    public static double sorcererScore = 0.0;
    public static double curseScore = 0.0;
    public static int sorcererInZone = 0;
    public static int curseInZone = 0;

    /**
     * Takes sorcerer values before curse values, matching the packet's field order.
     */
    public static void set(boolean s, int ptw, double sScore, double cScore, int sIn, int cIn) {
        show = s;
        pointsToWin = ptw;
        sorcererScore = sScore;
        curseScore = cScore;
        sorcererInZone = sIn;
        curseInZone = cIn;
    }

    public static void clear() {
        show = false; pointsToWin = 0; sorcererScore = 0; curseScore = 0; sorcererInZone = 0; curseInZone = 0;
    }
}
