/*
 * Declares the deferred registers and registry handles for the telepad block, its block item and
 * its block entity type, all under MODID. Entries exist only after init attaches the three
 * registers to an event bus. TELEPAD is another name for the same handle as TELEPAD_BLOCK, not a
 * second entry.
 */
package com.brarilin.missions.pad;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registry handles for the telepad block, item and block entity type. */
public final class TelepadRegistry {

    public static final String MODID = "jjk_mission_system";
    private TelepadRegistry() {}

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);

    public static final RegistryObject<Block> TELEPAD_BLOCK =
            BLOCKS.register("telepad", () -> new TelepadBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.0f).m_60955_()));
    public static final RegistryObject<Block> TELEPAD = TELEPAD_BLOCK;
    /**
     * The supplier calls TELEPAD_BLOCK.get(), so it depends on blocks being registered before
     * items run their suppliers.
     */
    public static final RegistryObject<Item> TELEPAD_ITEM =
            ITEMS.register("telepad", () -> new BlockItem(TELEPAD_BLOCK.get(), new Item.Properties()));

    /**
     * Also resolves the block lazily inside its supplier; the builder ties TelepadBlockEntity::new
     * to this one block only.
     */
    public static final RegistryObject<BlockEntityType<TelepadBlockEntity>> TELEPAD_BE =
            BLOCK_ENTITIES.register("telepad", () ->
                    BlockEntityType.Builder.m_155273_(TelepadBlockEntity::new, TELEPAD_BLOCK.get()).m_58966_(null));

    /**
     * Must be given the mod event bus during mod construction; until then none of the handles
     * above hold a value.
     */
    public static void init(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }
}
