// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

/** A few vanilla blocks, registered under their minecraft: ids. Plain constant names are extras. */
public final class Blocks {
    public static final Block AIR = reg("air", Properties.m_284310_().air());
    public static final Block STONE = reg("stone", Properties.m_284310_().m_60978_(1.5f));
    public static final Block GLASS = reg("glass", Properties.m_284310_().m_60978_(0.3f).m_60955_());
    public static final Block BLUE_STAINED_GLASS = reg("blue_stained_glass", Properties.m_284310_().m_60978_(0.3f).m_60955_());
    /**
     * This stub makes WATER a plain Block, while in the game it is a LiquidBlock.
     */
    public static final Block WATER = reg("water", Properties.m_284310_().noCollision().replaceable());
    /** OBSIDIAN */
    public static final Block f_50080_ = reg("obsidian", Properties.m_284310_().m_60978_(50f));
    /** BARRIER */
    public static final Block f_50375_ = reg("barrier", Properties.m_284310_().m_60978_(-1f).m_60955_());

    private Blocks() {
    }

    private static Block reg(String path, Properties properties) {
        Block block = new Block(properties);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", path), block);
        return block;
    }
}
