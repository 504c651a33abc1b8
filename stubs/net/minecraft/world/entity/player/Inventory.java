// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory (not the real class).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/** A player's slots: 36 main (0-8 hotbar), 4 armor, 1 offhand. */
public class Inventory {
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_);
    /** Extra: the selected hotbar slot (0-8). */
    public int selected;
    /** Extra: the owner. */
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** Extra: the stack in the selected hotbar slot. */
    public ItemStack getSelected() { return f_35974_.get(selected); }

    /**
     * add: merges into matching stacks, then fills empty main slots with copies; the given stack shrinks by what was
     * stored. True if anything was stored (a creative player swallows the rest).
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        // Merges in slot order from 0, unlike vanilla, which tries the selected hotbar slot and
        // the offhand first.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack)) {
                int room = Math.min(slot.m_41741_(), 64) - slot.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int moved = Math.min(stack.m_41741_(), stack.m_41613_());
                ItemStack placed = stack.m_41777_();
                placed.setCount(moved);
                f_35974_.set(i, placed);
                stack.m_41774_(moved);
            }
        }
        boolean stored = stack.m_41613_() < before;
        if (!stored && player.m_7500_()) {
            stack.setCount(0);
            return true;
        }
        return stored;
    }

    /** placeItemBackInInventory: adds what fits; the rest is dropped at the player's feet. */
    public void m_150079_(ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_() && player.m_9236_() != null) {
            player.m_9236_().m_7967_(new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_(),
                    player.m_20189_(), stack.m_41777_()));
            stack.setCount(0);
        }
    }
}
