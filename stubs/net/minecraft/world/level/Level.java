// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level (not the real class).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A flat level: stone below y 64, air from 64 up, unless a block was stored at the position. Holds block entities
 * (with their tickers) and entities in insertion order.
 */
public class Level implements LevelAccessor {
    /** OVERWORLD (interned key). */
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    /** Extra: NETHER. */
    public static final ResourceKey<Level> NETHER = key("the_nether");
    /** Extra: END. */
    public static final ResourceKey<Level> END = key("the_end");
    /** Extra: the y where the flat stone ends (first air layer). */
    public static final int SURFACE_Y = 64;

    /** isClientSide */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<?>> tickers = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    // ---- basics ----

    /** isClientSide() */
    public boolean m_5776_() { return f_46443_; }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }

    /** getServer: none for a plain level. */
    @Nullable
    public MinecraftServer m_7654_() { return null; }

    /** getGameTime */
    public long m_46467_() { return gameTime; }

    /** Extra: sets the game time. */
    public void setGameTime(long time) { this.gameTime = time; }

    /** getMinBuildHeight */
    public int m_141937_() { return -64; }

    /** getMaxBuildHeight */
    public int m_151558_() { return 320; }

    // ---- blocks ----

    /** getBlockState: a stored block, else the flat default. */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState stored = blocks.get(pos);
        if (stored != null) return stored;
        return (pos.m_123342_() < SURFACE_Y ? Blocks.STONE : Blocks.AIR).m_49966_();
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /**
     * setBlock: stores the state; a different block drops the old block entity; an EntityBlock gets a new block entity
     * (level set, stored, ticker asked for on the server, then onLoad). False if nothing changed or out of height.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here, so no neighbour, shape or client updates follow, unlike
        // vanilla, where bits 1 and 2 trigger them.
        int y = pos.m_123342_();
        // These limits hold for every dimension here; vanilla's Nether and End span 0 to 256.
        if (y < m_141937_() || y >= m_151558_()) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        pos = pos.m_7949_();
        if (old.m_60734_() != state.m_60734_()) removeBlockEntity(pos);
        blocks.put(pos, state);
        if (state.m_60734_() instanceof EntityBlock entityBlock && !blockEntities.containsKey(pos)) {
            BlockEntity be = entityBlock.m_142194_(pos, state);
            if (be != null) addBlockEntity(pos, state, entityBlock, be);
        }
        return true;
    }

    /** Sets the block entity's level, stores it, asks for its ticker (server only), then calls onLoad(). */
    private void addBlockEntity(BlockPos pos, BlockState state, EntityBlock entityBlock, BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(pos, be);
        if (!f_46443_) {
            BlockEntityTicker<?> ticker = entityBlock.m_142354_(this, state, be.m_58903_());
            if (ticker != null) tickers.put(pos, ticker);
        }
        be.onLoad();
    }

    /** removeBlock: sets air (removing any block entity). */
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    private void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** getBlockEntity */
    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * Extra: chunk-load style placement of a saved block entity: made by the block, loaded with {@code tag} while its
     * level is still null, then added (with ticker) and onLoad() called. The block state is stored too.
     */
    @Nullable
    public BlockEntity loadBlockEntity(BlockPos pos, BlockState state, net.minecraft.nbt.CompoundTag tag) {
        pos = pos.m_7949_();
        removeBlockEntity(pos);
        blocks.put(pos, state);
        if (!(state.m_60734_() instanceof EntityBlock entityBlock)) return null;
        BlockEntity be = entityBlock.m_142194_(pos, state);
        if (be == null) return null;
        be.m_142466_(tag);
        addBlockEntity(pos, state, entityBlock, be);
        return be;
    }

    /** Extra: the live map of stored (placed) block states. */
    public Map<BlockPos, BlockState> blocks() { return blocks; }

    /** Extra: runs every block entity's ticker once. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (Map.Entry<BlockPos, BlockEntityTicker<?>> entry : new ArrayList<>(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(entry.getKey());
            if (be == null || be.isRemoved()) continue;
            ((BlockEntityTicker) entry.getValue()).tick(this, entry.getKey(), be.m_58900_(), be);
        }
    }

    /** getFluidState: water for the WATER block, else empty. */
    public FluidState m_6425_(BlockPos pos) {
        // Only the WATER block gives a fluid here; vanilla reads it from the block state, so lava
        // and waterlogged blocks count.
        return m_8055_(pos).m_60734_() == Blocks.WATER ? FluidState.WATER : FluidState.EMPTY;
    }

    /** isEmptyBlock: air. */
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    /** isLoaded: every position is loaded. */
    public boolean m_46805_(BlockPos pos) { return true; }

    /** getHeight: one above the highest non-air block of the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored: every type counts any non-air block, unlike vanilla's
        // MOTION_BLOCKING or OCEAN_FLOOR.
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        }
        return m_141937_();
    }

    /** sendBlockUpdated: nothing to send from a plain level. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** clip: walks the blocks along the ray; the first non-air block (water only when fluids count) is the hit. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        // Unlike vanilla, the block shape in the context is never read: each non-air block stops
        // the ray as a full cube, hit where the ray enters its cell.
        Vec3 from = ctx.getFrom();
        Vec3 to = ctx.getTo();
        boolean fluids = ctx.getFluid() != ClipContext.Fluid.NONE;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double nextX = boundary(from.f_82479_, x, stepX, deltaX);
        double nextY = boundary(from.f_82480_, y, stepY, deltaY);
        double nextZ = boundary(from.f_82481_, z, stepZ, deltaZ);
        double t = 0;
        for (int guard = 0; guard < 10000; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            if (!state.m_60795_() && (fluids || state.m_60734_() != Blocks.WATER)) {
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t), pos);
            }
            if (nextX > 1 && nextY > 1 && nextZ > 1) break;
            if (nextX <= nextY && nextX <= nextZ) {
                x += stepX;
                t = nextX;
                nextX += deltaX;
            } else if (nextY <= nextZ) {
                y += stepY;
                t = nextY;
                nextY += deltaY;
            } else {
                z += stepZ;
                t = nextZ;
                nextZ += deltaZ;
            }
        }
        return BlockHitResult.miss(to, BlockPos.containing(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    /** Ray parameter (0..1 over the whole ray) at which the first block boundary along one axis is crossed. */
    private static double boundary(double start, int cell, int step, double delta) {
        if (step == 0) return Double.MAX_VALUE;
        return (step > 0 ? cell + 1 - start : start - cell) * delta;
    }

    // ---- entities ----

    /** Extra: the live entity list (insertion order). */
    public List<Entity> entities() { return entities; }

    /** addFreshEntity: puts the same entity object into this level. */
    public boolean m_7967_(Entity entity) {
        entity.setLevelRaw(this);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** getEntitiesOfClass: entities of the class whose box intersects {@code box}. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) out.add(type.cast(e));
        }
        return out;
    }

    // ---- effects (nothing to show in the stand-in) ----

    /** gameEvent: no-op. */
    public void m_142346_(@Nullable Entity entity, GameEvent event, BlockPos pos) {
    }

    /** addParticle: no-op. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** playLocalSound: no-op. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
    }

    /** playLocalSound at a block: no-op. */
    public void m_245747_(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
                          boolean distanceDelay) {
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}
