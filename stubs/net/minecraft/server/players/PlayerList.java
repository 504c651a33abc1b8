// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList (not the real class).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The online players. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers: the live list. */
    public List<ServerPlayer> m_11314_() { return players; }

    /** getPlayer: null if offline or for a null id. */
    @Nullable
    public ServerPlayer m_11259_(@Nullable UUID id) {
        if (id == null) return null;
        for (ServerPlayer p : players) {
            if (id.equals(p.m_20148_())) return p;
        }
        return null;
    }

    /** broadcastSystemMessage: to every player's chat (or action bar when overlay). */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) {
            if (overlay) p.m_5661_(message, true);
            else p.m_213846_(message);
        }
    }

    /** Extra: logs a player in: adds it to the list and to its level's entities. */
    public void add(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        if (player.m_9236_() != null) player.m_9236_().m_7967_(player);
    }

    /** Extra: logs a player out: removes it from the list and its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        if (player.m_9236_() != null) player.m_9236_().entities().remove(player);
    }

    /** Extra. */
    public MinecraftServer getServer() { return server; }
}
