// Stand-in for Forge 1.20.1's net.minecraftforge.common.util.FakePlayerFactory (not the real class).
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

/** Makes fake players (a new one per call; none is added to any level or player list). */
public final class FakePlayerFactory {
    private FakePlayerFactory() {
    }

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        // Not cached, unlike Forge.
        return new FakePlayer(level, profile);
    }
}
