// Stand-in for Forge 1.20.1's net.minecraftforge.common.util.FakePlayer (not the real class).
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A server player with no client: not in the player list, not ticked; teleports are ignored. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.m_7654_(), level, profile);
    }

    /** teleportTo: a fake player's connection ignores teleports, so it stays put. */
    @Override
    public void m_6021_(double x, double y, double z) {
    }
}
