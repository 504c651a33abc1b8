/*
 * Lets a player lower a zone's veil by right-clicking the block Blocks.f_50080_ inside a zone
 * while holding the zone's token item in the main hand. The zone's veil must be always-on and
 * currently up. On success the held stack is reduced, the player gets a message and the veil is
 * marked inactive in VeilStateManager and on the zone. ZoneDetectionHandler.removeVeil is then
 * called, and the click is cancelled.
 */
package com.brarilin.missions;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class VeilInteractionHandler {

    @SubscribeEvent
    public static void onRightClickVeil(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        BlockPos pos = event.getPos();
        BlockState state = player.m_9236_().m_8055_(pos);
        Block clicked = state.m_60734_();

        // Client-side events stop here, so the zone lookup and the item change happen only on the
        // server.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        if (clicked != Blocks.f_50080_) return;

        MissionZone zone = MissionZoneManager.getZoneAt(
                serverPlayer.m_9236_().m_46472_().m_135782_(),
                pos
        );
        // Both flags must be set. A click outside any zone, in a zone whose veil is not always-on,
        // or on a veil already lowered is left alone and proceeds normally.
        if (zone == null || !zone.isVeilAlwaysOn() || !zone.isVeilUp()) return;

        ItemStack held = serverPlayer.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack token = new ItemStack(zone.getTokenItem());
        // The held stack is compared through ItemStack.m_150942_ with a fresh one-item stack of
        // the zone's token item.
        if (!ItemStack.m_150942_(held, token)) return;

        held.m_41774_(1);
        serverPlayer.m_213846_(
                Component.m_237113_("[MissionSystem] ")
                        .m_7220_(Component.m_237113_("Veil unlocked with token!")
                                .m_130938_(s -> s
                                        .m_131136_(true)
                                        .m_178520_(0x55FFAA))));

        // The state set, the zone's flag and the veil removal are updated together so they agree
        // after the unlock.
        VeilStateManager.setVeilActive(zone.getName(), false);
        zone.setVeilUp(false);
        ZoneDetectionHandler.removeVeil(serverPlayer.m_284548_(), zone);

        player.m_9236_().m_142346_(player, GameEvent.f_157794_, pos);
        // Cancelling with SUCCESS ends the interaction here, so the block's own right-click
        // handling does not run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
