/*
 * Opens the koth_net channel and registers both KOTH server-to-client packets on it with
 * sequential discriminators.
 */
package com.brarilin.missions.koth.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class KothNet {
    private KothNet() {}

    private static final String PROTOCOL = "1";
    /**
     * The version predicates accept only the exact string "1", so both sides must carry the same
     * `PROTOCOL`.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("jjk_mission_system", "koth_net"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private static int id = 0;

    public static void register() {
        // Resetting `id` keeps the discriminators at 0 for the HUD packet and 1 for the score
        // packet on every call; both sides must register in this order.
        id = 0;
        CHANNEL.registerMessage(id++,
                KothHudS2CPacket.class,
                KothHudS2CPacket::encode,
                KothHudS2CPacket::decode,
                KothHudS2CPacket::handle
        );
        CHANNEL.registerMessage(id++,
                KothScoreS2CPacket.class,
                KothScoreS2CPacket::encode,
                KothScoreS2CPacket::decode,
                KothScoreS2CPacket::handle
        );
    }
}
