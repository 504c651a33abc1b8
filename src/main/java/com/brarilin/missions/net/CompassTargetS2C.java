/*
 * Delivers the chosen compass target (dimension, block x/z, ARGB color, label) to the client.
 * `handle` passes the same values to both `MissionCompassHUD` and `ClientWaypointRenderer`.
 */
package com.brarilin.missions.net;

import com.brarilin.missions.client.ClientWaypointRenderer;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/** S2C: send the chosen nearest target info to the client HUD and ground waypoint. */
public record CompassTargetS2C(ResourceLocation dim, int x, int z, int argb, String label) {
    public static void encode(CompassTargetS2C m, FriendlyByteBuf buf) {
        buf.m_130085_(m.dim);
        buf.writeInt(m.x);
        buf.writeInt(m.z);
        buf.writeInt(m.argb);
        // A null label is written as "", so decoded labels are never null.
        buf.m_130070_(m.label == null ? "" : m.label);
    }
    public static CompassTargetS2C decode(FriendlyByteBuf buf) {
        ResourceLocation d = buf.m_130281_();
        // Declaration order fixes the read order as x, z, then color, matching `encode`.
        int x = buf.readInt(), z = buf.readInt(), c = buf.readInt();
        String lbl = buf.m_130277_();
        return new CompassTargetS2C(d, x, z, c, lbl);
    }
    public static void handle(CompassTargetS2C m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            var mc = Minecraft.m_91087_();
            // When `mc.f_91073_` is null, the target is dropped instead of stored.
            if (mc.f_91073_ == null) return;
            MissionCompassHUD.setTarget(m.dim, m.x, m.z, m.argb, m.label);
            ClientWaypointRenderer.setTarget(m.dim, m.x, m.z, m.argb, m.label);
        });
        c.setPacketHandled(true);
    }
}
