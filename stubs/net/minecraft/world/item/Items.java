// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items (not the real class).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** A few vanilla items, registered under their minecraft: ids. Plain constant names (extras). */
public final class Items {
    /**
     * AIR is a BlockItem in this stub, unlike vanilla, where it is an AirItem, which is not a
     * BlockItem.
     */
    public static final Item AIR = block(Blocks.AIR, "air");
    public static final Item STONE = block(Blocks.STONE, "stone");
    public static final Item BLUE_STAINED_GLASS = block(Blocks.BLUE_STAINED_GLASS, "blue_stained_glass");
    public static final Item OBSIDIAN = block(Blocks.f_50080_, "obsidian");
    public static final Item BARRIER = block(Blocks.f_50375_, "barrier");
    public static final Item DIAMOND = item("diamond", 64);
    public static final Item EMERALD = item("emerald", 64);
    public static final Item STICK = item("stick", 64);

    private Items() {
    }

    private static Item item(String path, int maxStack) {
        return reg(path, new Item(new Item.Properties().m_41487_(maxStack)));
    }

    private static Item block(Block block, String path) {
        return reg(path, new BlockItem(block, new Item.Properties()));
    }

    private static Item reg(String path, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
