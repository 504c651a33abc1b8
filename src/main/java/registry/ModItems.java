/*
 * Declares the mod's three compass items in a deferred register under the jjk_mission_system
 * namespace. register must be called with the mod event bus so the entries are added when the item
 * registry is built.
 */
package registry;

import com.brarilin.missions.item.FactionCompassItem;
import com.brarilin.missions.item.MissionCompassItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
  public static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create(ForgeRegistries.ITEMS, "jjk_mission_system");

  /**
   * Each supplier builds a FactionCompassItem for one faction filter when the registry fires, and
   * the RegistryObject resolves only after that.
   */
  public static final RegistryObject<Item> CURSE_COMPASS =
      ITEMS.register("curse_compass",
          () -> new FactionCompassItem(
              MissionCompassItem.Filter.CURSE));

  public static final RegistryObject<Item> SORCERER_COMPASS =
      ITEMS.register("sorcerer_compass",
          () -> new FactionCompassItem(
              MissionCompassItem.Filter.SORCERER));

  public static final RegistryObject<Item> CURSEUSER_COMPASS =
      ITEMS.register("curseuser_compass",
          () -> new FactionCompassItem(
              MissionCompassItem.Filter.CURSEUSER));

  public static void register(IEventBus bus) {
    ITEMS.register(bus);
  }
}
