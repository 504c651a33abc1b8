// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel (not the real class).
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The client's view of a level. Single-player stand-in: blocks, block entities, loaded state,
 * height and game time are read straight from a backing server level.
 */
public class ClientLevel extends Level {
    private ServerLevel backing;

    /** Extra: a client level mirroring the given server level. */
    public ClientLevel(ServerLevel backing) {
        super(backing.m_46472_(), true);
        this.backing = backing;
    }

    /** Extra: switch to another server level (e.g. after a dimension change). */
    public void setBacking(ServerLevel backing) {
        this.backing = backing;
    }

    @Override
    public ResourceKey<Level> m_46472_() {
        return backing == null ? super.m_46472_() : backing.m_46472_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return backing == null ? super.m_8055_(pos) : backing.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return backing == null ? super.m_7702_(pos) : backing.m_7702_(pos);
    }

    @Override
    public boolean m_46805_(BlockPos pos) {
        return backing == null ? super.m_46805_(pos) : backing.m_46805_(pos);
    }

    @Override
    public long m_46467_() {
        return backing == null ? super.m_46467_() : backing.m_46467_();
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return backing == null ? super.m_6924_(type, x, z) : backing.m_6924_(type, x, z);
    }
}
