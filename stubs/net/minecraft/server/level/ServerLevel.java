// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (not the real class).
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A server-side level: knows its server, its saved data and its players; sends packets to them. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    /** Extra: every particle packet built by {@link #m_8767_}. */
    public final List<ClientboundLevelParticlesPacket> particlesSent = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataDir) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** players: the server players in this level (a snapshot). */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities()) {
            if (e instanceof ServerPlayer sp) players.add(sp);
        }
        return players;
    }

    /** sendParticles: records the packet and sends it to players of this level within 32 blocks; returns how many. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(particle, false, x, y, z,
                (float) dx, (float) dy, (float) dz, (float) speed, count);
        particlesSent.add(packet);
        int reached = 0;
        for (ServerPlayer player : m_6907_()) {
            double ox = player.m_20185_() - x, oy = player.m_20186_() - y, oz = player.m_20189_() - z;
            if (ox * ox + oy * oy + oz * oz < 32 * 32) {
                player.f_8906_.m_9829_(packet);
                reached++;
            }
        }
        return reached;
    }

    /** sendBlockUpdated: sends the block entity's update packet (if any) to this level's players. */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = m_7702_(pos);
        if (be == null) return;
        Packet<?> packet = be.m_58483_();
        if (packet == null) return;
        for (ServerPlayer player : m_6907_()) player.f_8906_.m_9829_(packet);
    }
}
