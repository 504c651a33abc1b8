/*
 * Builds the "compass" channel and, in a static block that runs when the class is initialized,
 * registers the compass request (client to server) and target (server to client) messages.
 * `sendTo` sends a message to one player over this channel.
 */
package com.brarilin.missions.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "jjk_mission_system", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MissionCompassNetworking {
    private MissionCompassNetworking() {}

    public static final String PROTOCOL = "1";
    public static final ResourceLocation CHANNEL_ID = new ResourceLocation("jjk_mission_system", "compass");
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            CHANNEL_ID,
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private static int NEXT_ID = 0;
    /**
     * Post-increment hands out 0 to the request and 1 to the target in static-block order, and
     * both sides must agree on this.
     */
    private static int id() { return NEXT_ID++; }

    static {
        CHANNEL.messageBuilder(CompassRequestC2S.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(CompassRequestC2S::encode)
                .decoder(CompassRequestC2S::decode)
                .consumerMainThread(CompassRequestC2S::handle)
                .add();

        CHANNEL.messageBuilder(CompassTargetS2C.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CompassTargetS2C::encode)
                .decoder(CompassTargetS2C::decode)
                .consumerMainThread(CompassTargetS2C::handle)
                .add();
    }

    /**
     * Generic over `MSG`, but only message classes registered on this channel can be encoded.
     */
    public static <MSG> void sendTo(ServerPlayer player, MSG msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }
}
