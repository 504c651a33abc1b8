// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.LevelResource (not the real class).
package net.minecraft.world.level.storage;

/** A named place inside the world folder. */
public class LevelResource {
    /** ROOT: the world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    /** Extra. */
    public LevelResource(String id) { this.id = id; }

    /** Extra: getId (a path relative to the world folder). */
    public String getId() { return id; }

    @Override
    public String toString() { return "/" + id; }
}
