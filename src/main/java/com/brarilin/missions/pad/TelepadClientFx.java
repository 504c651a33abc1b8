package com.brarilin.missions.pad;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Tiny client-side registry so audio/visual can know when a pad is arming. */
public final class TelepadClientFx {
    private TelepadClientFx() {}

    /**
     * Keys are immutable block positions; values are the game time up to which the pad counts as
     * arming.
     */
    private static final Map<BlockPos, Long> chargingUntil = new HashMap<>();

    /** Marks a pad as arming for the next 20 ticks. */
    public static void triggerCharge(BlockPos pos) {
        var mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();
        // The key is stored immutably so that a mutable position passed in cannot change the key
        // later. Retriggering replaces the old deadline.
        chargingUntil.put(pos.m_7949_(), now + 20L); // 20 ticks
    }

    /** True if the pad is currently arming. */
    public static boolean isCharging(BlockPos pos) {
        var mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) return false;
        Long until = chargingUntil.get(pos);
        if (until == null) return false;
        // The end tick is inclusive: triggered at time 100, a pad reports charging through time
        // 120.
        if (mc.f_91073_.m_46467_() <= until) return true;
        // Expired entries are removed only when queried, so pads that are never asked about stay
        // in the map.
        chargingUntil.remove(pos);
        return false;
    }
}
