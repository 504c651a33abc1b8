/*
 * Keeps the last HUD values the client received in public static fields; `set` replaces all five
 * together, and `clear` returns them to hidden and zero.
 */
package com.brarilin.missions.koth.net;

/** Client-side HUD store (written by client handlers). */
public final class KothHudState {
    private KothHudState() {}
    public static boolean show = false;
    public static double targetX = 0, targetZ = 0;
    public static float radius = 0f;
    public static int secondsRemaining = 0;

    public static void set(boolean s, double x, double z, float r, int sec) {
        show = s; targetX = x; targetZ = z; radius = r; secondsRemaining = sec;
    }
    public static void clear() {
        show = false; targetX = 0; targetZ = 0; radius = 0; secondsRemaining = 0;
    }
}
