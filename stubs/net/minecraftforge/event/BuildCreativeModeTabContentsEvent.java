// Stand-in for Forge 1.20.1's net.minecraftforge.event.BuildCreativeModeTabContentsEvent (not the real class).
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event posted once per creative tab so mods can add items to it. */
public class BuildCreativeModeTabContentsEvent extends Event implements CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemLike> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /** accept: adds the item to the tab. */
    @Override
    public void m_246326_(ItemLike item) {
        entries.add(item);
    }

    /** Extra: the items added so far, in order. */
    public List<ItemLike> getEntries() {
        return entries;
    }
}
