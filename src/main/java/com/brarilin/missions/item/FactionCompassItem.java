package com.brarilin.missions.item;

import com.brarilin.missions.net.CompassRequestC2S;
import com.brarilin.missions.net.MissionCompassNetworking;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Fixed-faction compass:
 *  - Ignores NBT filter and always uses its own [fixedFilter].
 *  - Right-click: refresh target.
 *  - Sneak + Right-click: next zone.
 *
 * Sends the same CompassRequestC2S as MissionCompassItem.
 */
public class FactionCompassItem extends Item {

    /**
     * Chosen at construction and never changed; the stack's stored filter is never read, so every
     * use of this item asks for the same faction.
     */
    private final MissionCompassItem.Filter fixedFilter;

    public FactionCompassItem(MissionCompassItem.Filter fixedFilter) {
        super(new Item.Properties().m_41487_(1));
        this.fixedFilter = fixedFilter;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Right-click: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("Refresh target").m_130940_(ChatFormatting.WHITE)));
        tooltip.add(Component.m_237113_("Sneak + Right-click: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("Next zone").m_130940_(ChatFormatting.WHITE)));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Runs on both client and server; only the client has a connection to send the request on,
        // so it is sent once, from the client branch.
        ItemStack stack = player.m_21120_(hand);
        // The action-bar message is client-only and shows the fixed compass name instead of the
        // operation taken.
        if (level.f_46443_) {
            // мгновенный фидбэк на клиенте
            player.m_5661_(Component.m_237113_(displayName()), true);
            // sneak => next zone; otherwise refresh target
            byte op = player.m_6144_() ? (byte) 1 : (byte) 0;
            // отправляем выбранный фильтр + операцию (та же сеть, что и базовый компас)
            MissionCompassNetworking.CHANNEL.sendToServer(new CompassRequestC2S(fixedFilter.name(), op));
        }
        // The second argument is true only on the client side, so the return holder reflects which
        // side handled the use.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    private String displayName() {
        // Only CURSE, SORCERER and CURSEUSER have names; NEUTRAL falls to the default "Compass".
        return switch (fixedFilter) {
            case CURSE -> "Curse Compass";
            case SORCERER -> "Sorcerer Compass";
            case CURSEUSER -> "Curse User Compass";
            default -> "Compass";
        };
    }
}
