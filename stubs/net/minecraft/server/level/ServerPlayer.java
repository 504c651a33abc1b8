// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer (not the real class).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;

/** A player on the server: permission level, recorded messages and a recording connection. */
public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection: records the packets sent to this player. */
    public ServerGamePacketListenerImpl f_8906_;
    /** Extra: operator permission level (0-4). */
    public int permissionLevel;
    /** Extra: chat/system messages received. */
    public final List<Component> systemMessages = new ArrayList<>();
    /** Extra: action-bar messages received. */
    public final List<Component> actionBarMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** hasPermissions: permission level at least n. */
    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** sendSystemMessage: recorded. */
    @Override
    public void m_213846_(Component message) { systemMessages.add(message); }

    /** displayClientMessage: recorded in the action bar or chat list. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        (actionBar ? actionBarMessages : systemMessages).add(message);
    }

    /** teleportTo: moves (changing level if needed) and sets the rotation. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // Only moves the entity; the real teleportTo also sends the client a position packet, so
        // nothing shows up in the connection's sent list.
        changeLevel(level);
        m_7678_(x, y, z, yRot, xRot);
    }

    /** teleportTo with relative flags (an empty set = all absolute); always succeeds. */
    public boolean m_264318_(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative,
                             float yRot, float xRot) {
        double nx = relative.contains(RelativeMovement.X) ? m_20185_() + x : x;
        double ny = relative.contains(RelativeMovement.Y) ? m_20186_() + y : y;
        double nz = relative.contains(RelativeMovement.Z) ? m_20189_() + z : z;
        float ny2 = relative.contains(RelativeMovement.Y_ROT) ? m_146908_() + yRot : yRot;
        float nx2 = relative.contains(RelativeMovement.X_ROT) ? m_146909_() + xRot : xRot;
        m_8999_(level, nx, ny, nz, ny2, nx2);
        return true;
    }

    /** Extra: moves this player from its current level's entity list into {@code level}'s. */
    public void changeLevel(ServerLevel level) {
        if (level == m_9236_()) return;
        if (m_9236_() != null) m_9236_().entities().remove(this);
        level.m_7967_(this);
    }
}
