// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player (not the real class).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: profile, inventory (hands read from it) and game mode. */
public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    /** inventoryMenu */
    public final InventoryMenu f_36095_ = new InventoryMenu();
    /** Extra: creative mode flag read by {@link #m_7500_()}. */
    public boolean creative;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        if (profile.getId() != null) setUUID(profile.getId());
    }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** addItem: stores into the inventory. */
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    /** getGameProfile */
    public GameProfile m_36316_() { return gameProfile; }

    /** isCreative */
    public boolean m_7500_() { return creative; }

    /** displayClientMessage: ignored by the base player. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** getMainHandItem: the selected hotbar slot. */
    @Override
    public ItemStack m_21205_() { return inventory.getSelected(); }

    /** getOffhandItem: the offhand slot. */
    @Override
    public ItemStack m_21206_() { return inventory.f_35976_.get(0); }

    /**
     * Fixed at 1.62 in this stub; vanilla's eye height follows the pose and is lower when
     * crouching.
     */
    @Override
    public float getEyeHeight() { return 1.62f; }

    @Override
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
}
