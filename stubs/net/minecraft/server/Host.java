// Stand-in for the part of Forge's loader and Minecraft's dedicated server that starts a mod: not the real host.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.LocalNetwork;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Loads the mod as Forge does and runs a server around it in this process: the console
 * ({@link Main}) and the tests use the same calls.
 */
public final class Host {
    public final MinecraftServer server;
    public final IEventBus modBus;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<ServerPlayer, int[]> printed = new HashMap<>();

    private Host(File dir, Dist dist) throws IOException {
        MinecraftForge.EVENT_BUS.clear();
        DeferredRegister.clearAttached();
        DistExecutor.current = dist;
        modBus = new EventBus();
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));

        List<Class<?>> classes = modClasses();
        String modId = null;
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            modId = mod.value();
            try {
                c.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("could not construct the mod " + c.getName(), e);
            }
        }
        if (modId == null) throw new IllegalStateException("no @Mod class on the class path");
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(dist)) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        DeferredRegister.runRegistryPhase();
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runWork();

        server = new MinecraftServer(dir);
        server.serverThread = Thread.currentThread();
        ServerLifecycleHooks.setCurrentServer(server);
        LocalNetwork.server = server;
        LocalNetwork.clientPlayer = null;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        for (ResourceKey<Level> key : server.m_129784_()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(server.m_129880_(key)));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Starts a dedicated server with the mod in the folder {@code dir}, on the calling thread. */
    public static Host start(File dir) throws IOException {
        dir.mkdirs();
        return new Host(dir, Dist.DEDICATED_SERVER);
    }

    /** Logs a player in at a position of the overworld with an operator level (0 to 4). */
    public ServerPlayer addPlayer(String name, double x, double y, double z, int permissionLevel) {
        ServerLevel overworld = server.m_129783_();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(id, name));
        player.permissionLevel = permissionLevel;
        player.m_6021_(x, y, z);
        overworld.m_7967_(player);
        server.m_6846_().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Runs one command line (with or without the leading slash) as the player. */
    public int run(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(server, player.m_284548_(), player,
                player.permissionLevel, player.m_36316_().getName());
        return Commands.performCommand(dispatcher, source, command);
    }

    /** Advances the server by {@code n} ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.incrementTickCount();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            for (ResourceKey<Level> key : server.m_129784_()) server.m_129880_(key).tickBlockEntities();
            for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            server.runQueuedTasks();
        }
    }

    /** Everything the player has been sent so far, as plain text: chat, command answers and action bar. */
    public List<String> received(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        for (Component c : player.systemMessages) out.add(c.getString());
        for (Component c : player.actionBarMessages) out.add("[action bar] " + c.getString());
        return out;
    }

    /** What the player received since the last call, for the console. */
    List<String> unread(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        int[] seen = printed.computeIfAbsent(player, p -> new int[2]);
        for (; seen[0] < player.systemMessages.size(); seen[0]++) out.add(player.systemMessages.get(seen[0]).getString());
        for (; seen[1] < player.actionBarMessages.size(); seen[1]++) {
            out.add("[action bar] " + player.actionBarMessages.get(seen[1]).getString());
        }
        return out;
    }

    /** Logs every player out, lets the mod save, and writes the worlds' saved data. */
    public void stop() {
        for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            server.m_6846_().remove(p);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ResourceKey<Level> key : server.m_129784_()) server.m_129880_(key).m_8895_().saveAll();
    }

    /** The mod's classes: every class in the class-path root that holds META-INF/mods.toml. */
    private static List<Class<?>> modClasses() throws IOException {
        ClassLoader loader = Host.class.getClassLoader();
        URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("no META-INF/mods.toml on the class path");
        List<Class<?>> classes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        try {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                    if (!rel.endsWith(".class") || rel.contains("-")) continue;
                    String name = rel.substring(0, rel.length() - 6).replace('/', '.');
                    names.add(name);
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        names.sort(null);
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable here, so not part of the mod's start
            }
        }
        return classes;
    }
}
