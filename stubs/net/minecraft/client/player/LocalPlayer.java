// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer (not the real class).
package net.minecraft.client.player;

import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The client's own player. Single-player stand-in: position, rotation, tags, inventory, hands,
 * sneaking, picking and messages all go to the backing server player.
 * (The null checks cover calls made by the base constructors before the backing is set.)
 */
public class LocalPlayer extends Player {
    private final ServerPlayer backing;

    /** Extra: a client player mirroring the given server player. */
    public LocalPlayer(ClientLevel level, ServerPlayer backing) {
        // Takes its profile from the backing player; the real constructor gets it from the client
        // connection and also takes the client, stats and recipe book.
        super(level, backing.m_36316_());
        this.backing = backing;
    }

    @Override
    public double m_20185_() {
        // Reads the server player's value, where the real client player reports its own
        // client-side position.
        return backing == null ? super.m_20185_() : backing.m_20185_();
    }

    @Override
    public double m_20186_() {
        return backing == null ? super.m_20186_() : backing.m_20186_();
    }

    @Override
    public double m_20189_() {
        return backing == null ? super.m_20189_() : backing.m_20189_();
    }

    @Override
    public Vec3 m_20182_() {
        return backing == null ? super.m_20182_() : backing.m_20182_();
    }

    @Override
    public BlockPos m_20183_() {
        return backing == null ? super.m_20183_() : backing.m_20183_();
    }

    @Override
    public float m_146908_() {
        return backing == null ? super.m_146908_() : backing.m_146908_();
    }

    @Override
    public float m_146909_() {
        return backing == null ? super.m_146909_() : backing.m_146909_();
    }

    @Override
    public Set<String> m_19880_() {
        return backing == null ? super.m_19880_() : backing.m_19880_();
    }

    @Override
    public boolean m_20049_(String tag) {
        return backing == null ? super.m_20049_(tag) : backing.m_20049_(tag);
    }

    @Override
    public boolean m_20137_(String tag) {
        return backing == null ? super.m_20137_(tag) : backing.m_20137_(tag);
    }

    @Override
    public Inventory m_150109_() {
        return backing == null ? super.m_150109_() : backing.m_150109_();
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return backing == null ? super.m_21120_(hand) : backing.m_21120_(hand);
    }

    @Override
    public ItemStack m_21205_() {
        return backing == null ? super.m_21205_() : backing.m_21205_();
    }

    @Override
    public ItemStack m_21206_() {
        return backing == null ? super.m_21206_() : backing.m_21206_();
    }

    @Override
    public boolean m_6144_() {
        return backing == null ? super.m_6144_() : backing.m_6144_();
    }

    @Override
    public HitResult m_19907_(double distance, float partialTick, boolean hitFluids) {
        return backing == null ? super.m_19907_(distance, partialTick, hitFluids)
                : backing.m_19907_(distance, partialTick, hitFluids);
    }

    /** displayClientMessage: recorded by the backing player (action bar or chat). */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Forwarded to the server player; the real class shows the message in its own chat or
        // action bar.
        if (backing == null) super.m_5661_(message, actionBar);
        else backing.m_5661_(message, actionBar);
    }

    @Override
    public void m_213846_(Component message) {
        if (backing == null) super.m_213846_(message);
        else backing.m_213846_(message);
    }
}
