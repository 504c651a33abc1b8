// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.VoxelShape (not the real class).
package net.minecraft.world.phys.shapes;

/** A collision shape; here only "solid or not". Get instances from {@link Shapes}. */
public class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    /** isEmpty */
    public boolean m_83281_() {
        return empty;
    }
}
