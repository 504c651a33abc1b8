// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.Shapes (not the real class).
package net.minecraft.world.phys.shapes;

/** Extra: the two shapes the stand-in knows. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(true);
    private static final VoxelShape BLOCK = new VoxelShape(false);

    private Shapes() {
    }

    /** The empty shape (air, non-colliding blocks). */
    public static VoxelShape empty() {
        return EMPTY;
    }

    /** A full cube. */
    public static VoxelShape block() {
        return BLOCK;
    }
}
