// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.GameProfileCache (not the real class).
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** Known player profiles by UUID. */
public class GameProfileCache {
    /**
     * Never filled here, so lookups always come back empty.
     */
    private final Map<UUID, GameProfile> byId = new HashMap<>();

    /** get */
    public Optional<GameProfile> m_11002_(UUID id) { return Optional.ofNullable(byId.get(id)); }
}
