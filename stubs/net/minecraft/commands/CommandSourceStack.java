// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack (not the real class).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Who runs a command: server, level, optional player, permission level and a display name. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String name;

    /** Plain extra: every feedback message sent with sendSuccess, in order. */
    public final List<Component> successes = new ArrayList<>();
    /** Plain extra: every (red) failure message sent with sendFailure, in order. */
    public final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable ServerPlayer player, int permissionLevel, String name) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.name = name;
    }

    /** hasPermission: the source's permission level is at least {@code level}. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getPlayerOrException. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** getLevel. */
    public ServerLevel m_81372_() {
        return level != null || player == null ? level : player.m_284548_();
    }

    /** getServer. */
    public MinecraftServer m_81377_() {
        return server != null || player == null ? server : player.f_8924_;
    }

    /** sendSuccess: records the message, sends it to the player, and when asked tells the other operators. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // The supplier always runs here; Minecraft calls it only when someone will receive the
        // message.
        Component text = message.get();
        successes.add(text);
        if (player != null) player.m_213846_(text);
        if (broadcastToOps && server != null && server.m_6846_() != null) {
            // Gray only; Minecraft makes this notice gray and italic.
            Component notice = Component.m_237113_("[" + name + ": " + text.getString() + "]").m_130940_(ChatFormatting.GRAY);
            for (ServerPlayer other : server.m_6846_().m_11314_()) {
                if (other != player && other.m_20310_(2)) other.m_213846_(notice);
            }
        }
    }

    /** sendFailure: records a red copy of the message and sends it to the player. */
    public void m_81352_(Component message) {
        Component red = message.m_6881_().m_130940_(ChatFormatting.RED);
        failures.add(red);
        if (player != null) player.m_213846_(red);
    }
}
