// Stand-in for Forge 1.20.1's net.minecraftforge.fml.DistExecutor (not the real class).
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

/** Runs code only on a given physical side. */
public final class DistExecutor {
    /** Extra (host): the dist this game runs as. */
    public static Dist current = Dist.DEDICATED_SERVER;

    private DistExecutor() {
    }

    public static void safeRunWhenOn(Dist dist, Supplier<SafeRunnable> toRun) {
        if (dist == current) toRun.get().run();
    }

    /** Work handed to safeRunWhenOn. */
    public interface SafeRunnable {
        void run();
    }
}
