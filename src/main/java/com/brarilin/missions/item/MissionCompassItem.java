/*
 * Defines a compass item whose target category is stored as a string under one key of the stack's
 * tag and read back as a Filter constant. On use, the client shows a short message to the player
 * and sends the stack's current filter name plus an operation byte to the server over the shared
 * compass channel. The tooltip adds a target label read from a separate tag key.
 */
package com.brarilin.missions.item;

import com.brarilin.missions.net.CompassRequestC2S;
import com.brarilin.missions.net.MissionCompassNetworking;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class MissionCompassItem extends Item {
    /**
     * Tag key holding the Filter name; setFilter writes it and getFilter parses it back.
     */
    private static final String TAG = "jjk_filter";

    public enum Filter { NEUTRAL, SORCERER, CURSE, CURSEUSER }


    public MissionCompassItem(Properties props) { super(props); }
    public MissionCompassItem() { this(new Properties().m_41487_(1)); }

    public static Filter getFilter(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // Any stored string that is not exactly one of the four constant names, including an empty
        // or absent one, makes valueOf throw, and the catch turns that case into NEUTRAL.
        try { return Filter.valueOf(tag.m_128461_(TAG)); }
        catch (Exception ignored) { return Filter.NEUTRAL; }
    }

    public static void setFilter(ItemStack stack, Filter filter) {
        // Stores name(), the exact spelling valueOf expects, so getFilter returns the same
        // constant afterwards.
        stack.m_41784_().m_128359_(TAG, filter.name());
    }

    /**
     * Wraps CURSEUSER back to NEUTRAL, so CURSE gives CURSEUSER, which then gives NEUTRAL. The
     * switch expression has no default, so a new Filter constant will not compile until it has a
     * case here.
     */
    private static Filter next(Filter f) {
        return switch (f) {
            case NEUTRAL -> Filter.SORCERER;
            case SORCERER -> Filter.CURSE;
            case CURSE -> Filter.CURSEUSER;
            case CURSEUSER -> Filter.NEUTRAL;
        };
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Right-click: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("Refresh target").m_130940_(ChatFormatting.WHITE)));
        tooltip.add(Component.m_237113_("Sneak + Right-click: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("Next zone").m_130940_(ChatFormatting.WHITE)));
        // The label lives under a different key from the filter, and this class only reads it. It
        // is shown only when non-empty.
        String curLabel = stack.m_41784_().m_128461_("jjkms:curLabel");
        if (!curLabel.isEmpty()) {
            tooltip.add(Component.m_237113_("Target: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(curLabel).m_130940_(ChatFormatting.AQUA)));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            if (player.m_6144_()) {
                player.m_5661_(Component.m_237113_("Compass: next zone"), true);
            } else {
                player.m_5661_(Component.m_237113_("Compass: refreshed"), true);
            }
            // Sneaking sends operation 1 (next zone); otherwise 0 (refresh). This matches the
            // encoding FactionCompassItem uses. Only the client has a connection to send it on.
            byte op = player.m_6144_() ? (byte)1 : (byte)0;
            // The filter is read from the stack at the moment of use, so a filter changed by
            // setFilter takes effect on the next use.
            MissionCompassNetworking.CHANNEL.sendToServer(
                    new CompassRequestC2S(getFilter(stack).name(), op)
            );
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
