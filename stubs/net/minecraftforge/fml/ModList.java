// Stand-in for Forge 1.20.1's net.minecraftforge.fml.ModList (not the real class).
package net.minecraftforge.fml;

import java.util.Set;

/** Which mods are loaded: this mod, forge, minecraft, and citydistricts when its class is on the class path. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Set<String> ALWAYS = Set.of("jjk_mission_system", "forge", "minecraft");

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        // A fixed answer here, unlike Forge, which checks the loaded mod list.
        if (ALWAYS.contains(modId)) return true;
        if ("citydistricts".equals(modId)) {
            try {
                Class.forName("com.jje.citydistricts.core.DistrictManager", false, ModList.class.getClassLoader());
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return false;
    }
}
