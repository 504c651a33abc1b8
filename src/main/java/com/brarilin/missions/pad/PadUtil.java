package com.brarilin.missions.pad;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PadUtil {

    /** Applies an action to the telepad the player stands on or looks at. */
    public static void handleUse(ServerPlayer player, byte action) {
        // A missing player gives nothing to resolve a pad from, so the call does nothing.
        if (player == null) return;
        ServerLevel level = player.m_284548_();

        // If standing on a pad, use that even if looking elsewhere
        BlockPos standing = player.m_20183_();
        BlockEntity beFeet = level.m_7702_(standing);
        // The pad underfoot wins even when the player looks at another pad.
        if (beFeet instanceof TelepadBlockEntity padFeet) {
            padFeet.handleAction(player, action);
            return;
        }

        // Otherwise raycast the block you're looking at
        final double reach = 4.5D;
        Vec3 eye = player.m_146892_();
        // Scales the view vector to the reach, so with reach 4.5 the ray ends 4.5 blocks from the
        // eyes.
        Vec3 look = player.m_20252_(1.0f).m_82490_(reach);
        Vec3 end  = eye.m_82549_(look);

        // Collider shapes only, fluids ignored, so the ray passes through water to a pad behind
        // it.
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player
        ));

        // A miss or no result ends the call without telling the player.
        if (hit == null || hit.m_6662_() != HitResult.Type.BLOCK) return;

        BlockEntity target = level.m_7702_(hit.m_82425_());
        if (target instanceof TelepadBlockEntity pad) {
            pad.handleAction(player, action);
        }
    }

    private PadUtil() {}
}
