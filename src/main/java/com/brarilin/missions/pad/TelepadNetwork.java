/*
 * Builds the single SimpleChannel that carries telepad packets and registers its one message type.
 * A peer is accepted on either side only when its protocol string equals PROTO. register() must
 * run before anything is sent or received.
 */
package com.brarilin.missions.pad;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** One channel to rule them all. */
public final class TelepadNetwork {
    private TelepadNetwork() {}

    public static final String PROTO = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(TelepadRegistry.MODID, "telepad"),
            () -> PROTO, PROTO::equals, PROTO::equals);

    private static boolean registered = false;

    /**
     * Synchronized, with the flag, so that repeated or concurrent calls register the message once.
     * Ids follow call order, so PadUseC2S gets 0, and both sides must register in the same order.
     */
    public static synchronized void register() {
        if (registered) return;
        int id = 0;
        CHANNEL.registerMessage(id++, PadUseC2S.class, PadUseC2S::encode, PadUseC2S::decode, PadUseC2S::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        registered = true;
    }
}
