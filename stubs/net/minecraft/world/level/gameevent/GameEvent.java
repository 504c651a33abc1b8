// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.gameevent.GameEvent (not the real class).
package net.minecraft.world.level.gameevent;

/** A vibration-producing game event (only the constant is used). */
public class GameEvent {
    /** BLOCK_DESTROY */
    public static final GameEvent f_157794_ = new GameEvent("block_destroy");

    private final String name;

    /** Extra. */
    public GameEvent(String name) { this.name = name; }

    /** Extra. */
    public String getName() { return name; }

    @Override
    public String toString() { return "GameEvent{" + name + "}"; }
}
