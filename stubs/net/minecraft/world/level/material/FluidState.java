// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FluidState (not the real class).
package net.minecraft.world.level.material;

/** The fluid at a position: none, or water (for the WATER block). */
public final class FluidState {
    /** Extra: no fluid. */
    public static final FluidState EMPTY = new FluidState(true);
    /** Extra: water. */
    public static final FluidState WATER = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) { this.empty = empty; }

    /** isEmpty */
    public boolean m_76178_() { return empty; }
}
