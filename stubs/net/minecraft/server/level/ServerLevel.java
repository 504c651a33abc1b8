// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (not the real class).
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraftforge.registries.ForgeRegistries;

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
        // This builds a new list on each call, while the real ServerLevel hands out its live
        // player list.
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

    /** sendParticles to one player: sends the packet if the player is in this level within 32 blocks (512 if longDistance). */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean longDistance, double x, double y,
                                                       double z, int count, double dx, double dy, double dz, double speed) {
        double ox = player.m_20185_() - x, oy = player.m_20186_() - y, oz = player.m_20189_() - z, range = longDistance ? 512 : 32;
        if (player.m_9236_() != this || ox * ox + oy * oy + oz * oz >= range * range) return false;
        player.f_8906_.m_9829_(new ClientboundLevelParticlesPacket(particle, longDistance, x, y, z,
                (float) dx, (float) dy, (float) dz, (float) speed, count));
        return true;
    }

    /** Extra: the file keeping this level's placed blocks and block entities (next to its data folder). */
    public File blocksFile() { return new File(dataStorage.getDataDir().getParentFile(), "blocks.snbt"); }

    /** Extra: writes every placed block (id, position) and its block entity (saveWithoutMetadata) as SNBT. */
    public void saveBlocks() {
        if (blocks().isEmpty() && !blocksFile().isFile()) return;
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : blocks().entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128359_("block", ForgeRegistries.BLOCKS.getKey(e.getValue().m_60734_()).toString());
            one.m_128405_("x", e.getKey().m_123341_());
            one.m_128405_("y", e.getKey().m_123342_());
            one.m_128405_("z", e.getKey().m_123343_());
            BlockEntity be = m_7702_(e.getKey());
            if (be != null) one.m_128365_("be", be.saveWithoutMetadata());
            list.add(one);
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("blocks", list);
        try {
            Files.createDirectories(blocksFile().getParentFile().toPath());
            Files.writeString(blocksFile().toPath(), root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Extra: puts back the blocks saved by {@link #saveBlocks}; block entities come back the chunk-load way. */
    public void loadBlocks() {
        if (!blocksFile().isFile()) return;
        ListTag list;
        try {
            list = TagParser.m_129359_(Files.readString(blocksFile().toPath(), StandardCharsets.UTF_8)).m_128437_("blocks", 10);
        } catch (Exception e) {
            System.err.println("Could not load the blocks of " + this + ": " + e);
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            BlockState state = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(one.m_128461_("block"))).m_49966_();
            BlockPos pos = new BlockPos(one.m_128451_("x"), one.m_128451_("y"), one.m_128451_("z"));
            if (one.m_128441_("be")) loadBlockEntity(pos, state, one.m_128469_("be"));
            else blocks().put(pos, state);
        }
    }

    /** sendBlockUpdated: sends the block entity's update packet (if any) to this level's players. */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = m_7702_(pos);
        // The real ServerLevel marks the block changed, and its chunk holder later sends the block
        // update and any block entity packet to players tracking that chunk. Here only the block
        // entity packet goes, at once, to every player of the level.
        if (be == null) return;
        Packet<?> packet = be.m_58483_();
        if (packet == null) return;
        for (ServerPlayer player : m_6907_()) player.f_8906_.m_9829_(packet);
    }
}
