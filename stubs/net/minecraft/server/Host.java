// Stand-in for the part of Forge's loader and Minecraft's dedicated server that starts a mod: not the real host.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import javax.annotation.Nullable;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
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
    private final boolean client;
    /** Client side: overlays, key mappings and creative-tab contents the mod registered. */
    public final List<RegisterGuiOverlaysEvent.Registered> overlays = new ArrayList<>();
    public final Map<Integer, KeyMapping> keys = new HashMap<>();
    public final Map<ResourceKey<CreativeModeTab>, List<ItemLike>> creativeTabs = new HashMap<>();

    private Host(File dir, Dist dist) throws IOException {
        client = dist == Dist.CLIENT;
        Minecraft.instance = null;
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
        if (client) {
            RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
            modBus.post(keyEvent);
            // one mapping per key receives its clicks: the last one registered for it
            for (KeyMapping k : keyEvent.getMappings()) keys.put(k.keyCode, k);
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            RegisterGuiOverlaysEvent overlayEvent = new RegisterGuiOverlaysEvent(modId);
            modBus.post(overlayEvent);
            overlays.addAll(overlayEvent.getOverlays());
        }
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runWork();
        if (client) {
            for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.f_256791_,
                    CreativeModeTabs.f_256869_, CreativeModeTabs.COMBAT)) {
                BuildCreativeModeTabContentsEvent tabEvent = new BuildCreativeModeTabContentsEvent(tab);
                modBus.post(tabEvent);
                creativeTabs.put(tab, tabEvent.getEntries());
            }
        }

        server = new MinecraftServer(dir);
        server.serverThread = Thread.currentThread();
        ServerLifecycleHooks.setCurrentServer(server);
        LocalNetwork.server = server;
        LocalNetwork.clientPlayer = null;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        for (ResourceKey<Level> key : server.m_129784_()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(server.m_129880_(key)));
        }
        for (ServerLevel level : server.getAllLevels()) level.loadBlocks();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Starts a dedicated server with the mod in the folder {@code dir}, on the calling thread. */
    public static Host start(File dir) throws IOException {
        dir.mkdirs();
        new File(dir, "config").mkdirs(); // a Forge server always has its config folder
        return new Host(dir, Dist.DEDICATED_SERVER);
    }

    /** Starts as single player does: the server and, in this process, the client with its mod parts. */
    public static Host startWithClient(File dir) throws IOException {
        dir.mkdirs();
        return new Host(dir, Dist.CLIENT);
    }

    /** Logs the client's own player in (single player): the client level and local player follow it. */
    public ServerPlayer addLocalPlayer(String name, double x, double y, double z, int permissionLevel) {
        if (!client) throw new IllegalStateException("started without a client");
        ServerPlayer player = addPlayer(name, x, y, z, permissionLevel);
        ClientLevel level = new ClientLevel(player.m_284548_());
        new Minecraft(level, new LocalPlayer(level, player));
        LocalNetwork.clientPlayer = player;
        return player;
    }

    /** Presses a key on the client once; the mapping that owns the key receives the click. */
    public void pressKey(int keyCode) {
        KeyMapping mapping = keys.get(keyCode);
        if (mapping != null) mapping.press();
    }

    /** The local player uses the item in the hand: on the client level first, then on the server. */
    public void useItem(InteractionHand hand) {
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer player = LocalNetwork.clientPlayer;
        mc.f_91074_.m_21120_(hand).m_41720_().m_7203_(mc.f_91073_, mc.f_91074_, hand);
        player.m_21120_(hand).m_41720_().m_7203_(player.m_284548_(), player, hand);
        server.runQueuedTasks();
    }

    /** Renders one client frame: the world stage, then the overlays and the HUD event (once, as after the player list); returns what was drawn. */
    public GuiGraphics renderFrame() {
        Minecraft mc = Minecraft.m_91087_();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack()));
        GuiGraphics graphics = new GuiGraphics(mc.guiWidth, mc.guiHeight);
        for (RegisterGuiOverlaysEvent.Registered o : overlays) {
            o.overlay().render(new ForgeGui(), graphics, 0f, mc.guiWidth, mc.guiHeight);
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics, VanillaGuiOverlay.PLAYER_LIST.type()));
        return graphics;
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

    /** Kills an entity as a hit by {@code killer} (null: none) would: health 0, death event, drops, then a non-player leaves the level. */
    public void kill(LivingEntity victim, @Nullable Entity killer) {
        die(victim, damageSource(killer));
    }

    /** One entity hurts another: LivingAttackEvent then LivingHurtEvent (either cancels it), health drops, death at 0; true if hurt. */
    public boolean hurt(Entity attacker, LivingEntity target, float amount) {
        DamageSource source = damageSource(attacker);
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(target, source, amount))) return false;
        // Forge lets handlers change the damage with LivingHurtEvent.setAmount and then reduces it
        // for armour; here the amount passed in is taken unchanged.
        if (MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(target, source, amount))) return false;
        if (source.m_7639_() instanceof LivingEntity cause) target.m_6703_(cause);
        target.m_21153_(target.getHealth() - amount);
        if (target.getHealth() <= 0f) die(target, source);
        return true;
    }

    /** A dead player respawns: full health at the overworld spawn (0.5, 64, 0.5), then PlayerRespawnEvent (same player object). */
    public void respawn(ServerPlayer player) {
        // Vanilla respawn replaces the ServerPlayer with a new object; here the same object stays
        // in use.
        player.m_8999_(server.m_129783_(), 0.5, Level.SURFACE_Y, 0.5, 0f, 0f);
        player.m_21153_(player.getMaxHealth());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    /** The player right-clicks a block with the main hand; false if a handler cancelled it. */
    public boolean rightClickBlock(ServerPlayer player, BlockPos pos) {
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));
    }

    /** The player breaks a block: BlockEvent.BreakEvent, then air unless cancelled; false if cancelled. */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player))) return false;
        // Unlike a vanilla survival break, nothing drops here.
        level.m_7471_(pos, false);
        return true;
    }

    /** Teleports a player as /tp does: EntityTeleportEvent.TeleportCommand, then the move unless cancelled; false if cancelled. */
    public boolean teleport(ServerPlayer player, double x, double y, double z) {
        // Forge lets handlers change the target through the event's setters; here the player
        // always moves to the given x, y, z.
        if (MinecraftForge.EVENT_BUS.post(new EntityTeleportEvent.TeleportCommand(player, x, y, z))) return false;
        player.m_6021_(x, y, z);
        return true;
    }

    /** Damage caused by {@code attacker}; a projectile's owner is the causing entity. */
    private static DamageSource damageSource(@Nullable Entity attacker) {
        Entity cause = attacker instanceof Projectile p && p.m_19749_() != null ? p.m_19749_() : attacker;
        return new DamageSource(cause == null ? "generic" : cause instanceof Player ? "player" : "mob", attacker, cause);
    }

    /** Death: LivingDeathEvent, then LivingDropsEvent with the hand items of a non-player (players keep their inventory). */
    private static void die(LivingEntity victim, DamageSource source) {
        victim.m_21153_(0f);
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(victim, source))) return;
        List<ItemEntity> drops = new ArrayList<>();
        // Vanilla drops a dead player's inventory unless keepInventory is on, and a mob's loot
        // table drops; here only a non-player's hand items drop.
        if (!(victim instanceof Player)) {
            for (ItemStack stack : List.of(victim.m_21205_(), victim.m_21206_())) {
                if (!stack.m_41619_()) {
                    drops.add(new ItemEntity(victim.m_9236_(), victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), stack.m_41777_()));
                }
            }
        }
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(victim, source, drops))) {
            for (ItemEntity drop : drops) victim.m_9236_().m_7967_(drop);
        }
        if (!(victim instanceof Player)) victim.m_142687_(Entity.RemovalReason.KILLED);
    }

    /** Advances the server by {@code n} ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.incrementTickCount();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            for (ResourceKey<Level> key : server.m_129784_()) {
                ServerLevel level = server.m_129880_(key);
                level.setGameTime(level.m_46467_() + 1);
                level.tickBlockEntities();
            }
            for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            server.runQueuedTasks();
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                mc.f_91073_.setBacking(LocalNetwork.clientPlayer.m_284548_());
                mc.f_91073_.setGameTime(server.m_129783_().m_46467_());
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                server.runQueuedTasks();
            }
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

    /** Logs every player out, lets the mod save, and writes the worlds' placed blocks and saved data. */
    public void stop() {
        for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            server.m_6846_().remove(p);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerLevel level : server.getAllLevels()) level.saveBlocks();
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
