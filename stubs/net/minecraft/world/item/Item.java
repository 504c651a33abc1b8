// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item (not the real class).
package net.minecraft.world.item;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** A kind of item. Its registry holder starts unbound; the registry binds the key on register. */
public class Item implements ItemLike {
    private final Holder.Reference<Item> builtInRegistryHolder = new Holder.Reference<>(this);
    private final int maxStackSize;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** Item settings. */
    public static class Properties {
        int maxStackSize = 64;

        public Properties() {
        }

        /** stacksTo */
        public Properties m_41487_(int max) {
            this.maxStackSize = max;
            return this;
        }
    }

    /** builtInRegistryHolder */
    public Holder.Reference<Item> m_204114_() { return builtInRegistryHolder; }

    @Override
    public Item m_5456_() { return this; }

    /** Extra: getMaxStackSize. */
    public int getMaxStackSize() { return maxStackSize; }

    /** use: does nothing by default. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Vanilla starts eating here when the item is edible; this stub only wraps the stack in
        // the hand.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** appendHoverText: no lines by default. */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** Extra: the registry id text, or "unregistered". */
    public String idString() {
        try {
            return builtInRegistryHolder.m_205785_().m_135782_().toString();
        } catch (IllegalStateException unbound) {
            return "unregistered";
        }
    }

    /** Extra: an English name made from the registry path ("gold_ingot" -> "Gold Ingot"). */
    public String getDefaultName() {
        String id = idString();
        String path = id.substring(id.indexOf(':') + 1);
        StringBuilder out = new StringBuilder();
        for (String word : path.split("[_/]")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** The registry path, as vanilla. */
    @Override
    public String toString() {
        String id = idString();
        return id.substring(id.indexOf(':') + 1);
    }
}
