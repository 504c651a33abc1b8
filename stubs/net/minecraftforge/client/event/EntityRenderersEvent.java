// Stand-in for Forge 1.20.1's net.minecraftforge.client.event.EntityRenderersEvent (not the real class).
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus client events about entity and block-entity renderers. */
public class EntityRenderersEvent extends Event {
    public EntityRenderersEvent() {
    }

    /** Mods register renderer factories. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        public RegisterRenderers() {
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            // Unlike Forge, which hands the provider to the vanilla block-entity renderer
            // registry, this stub only stores it here.
            blockEntityRenderers.put(type, provider);
        }
    }
}
