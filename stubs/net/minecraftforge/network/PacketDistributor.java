// Stand-in for Forge 1.20.1's net.minecraftforge.network.PacketDistributor (not the real class).
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** Chooses the receivers of a server -> client packet. */
public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    /**
     * Only PLAYER exists here; Forge also offers ALL, SERVER and other targets.
     */
    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(this, input.get());
    }

    /** A distributor with its argument (for PLAYER: the receiving player). */
    public static final class PacketTarget {
        private final PacketDistributor<?> distributor;
        private final Object argument;

        PacketTarget(PacketDistributor<?> distributor, Object argument) {
            this.distributor = distributor;
            this.argument = argument;
        }

        /** Extra. */
        public PacketDistributor<?> getDistributor() {
            return distributor;
        }

        /** Extra: the argument given to with(), e.g. the player. */
        public Object getArgument() {
            return argument;
        }
    }
}
