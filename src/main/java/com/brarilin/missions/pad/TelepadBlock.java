/*
 * Defines a block backed by TelepadBlockEntity that returns RenderShape.INVISIBLE and creates a
 * TelepadBlockEntity for each placed block. Its ticker forwards to TelepadBlockEntity.serverTick
 * unless f_46443_ is set. The static teleport helper moves a player to the horizontal centre of a
 * block in a chosen level, with the yaw and pitch it is given.
 */
package com.brarilin.missions.pad;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class TelepadBlock extends BaseEntityBlock {

    public TelepadBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TelepadBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // When f_46443_ is true no ticker is returned, so serverTick is wired up only in the other
        // case.
        return level.f_46443_
                ? null
                : m_152132_(type, TelepadRegistry.TELEPAD_BE.get(),
                (lvl, pos, st, be) -> TelepadBlockEntity.serverTick(lvl, pos, st, be));
    }

    /** Teleports the player to the centre of the given block with absolute coordinates and rotation. */
    public static void teleport(ServerPlayer player, ServerLevel targetLevel, BlockPos dst, float yaw, float pitch) {
        // An empty set marks no coordinate or angle as relative, so every value passed is
        // absolute. For dst (10, 64, -3) the player lands at (10.5, 64, -2.5), on the block's own
        // y.
        Set<RelativeMovement> abs = EnumSet.noneOf(RelativeMovement.class);
        player.m_264318_(
                targetLevel,
                dst.m_123341_() + 0.5, dst.m_123342_(), dst.m_123343_() + 0.5,
                abs,
                yaw,
                pitch
        );
    }
}
