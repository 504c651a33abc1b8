/*
 * Serves as the mod's entry point. The constructor wires mod-bus listeners, registries, network
 * channels and Forge-bus handler classes, and the instance handlers drive the server lifecycle.
 * Zones load at ServerAboutToStart, and veil state and domain control load at ServerStarted. Zones
 * and veil state are saved at ServerStopping. Each level load reconciles veils with each zone's
 * stored flags, and the end of each server tick advances KOTH matches and then zone rotations.
 */
package com.brarilin.missions;

import com.brarilin.missions.domain.DomainCommands;
import com.brarilin.missions.domain.DomainControlManager;
import com.brarilin.missions.koth.KothCommands;
import com.brarilin.missions.koth.KothMatchManager;
import com.brarilin.missions.koth.net.KothNet;
import com.brarilin.missions.net.MissionCompassNetworking;
import com.brarilin.missions.pad.TelepadCommands;
import com.brarilin.missions.pad.TelepadNetwork;
import com.brarilin.missions.pad.TelepadRegistry;
import com.brarilin.missions.pad.TelepadSavedData;
import com.brarilin.missions.server.BeaconUtil;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import registry.ModItems;

@Mod("jjk_mission_system")
public class JJKMissionSystem {

    public JJKMissionSystem() {
        // Lifecycle and creative-tab listeners go on this mod bus, while gameplay handlers go on
        // MinecraftForge.EVENT_BUS below.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Common setup / creative tabs
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::buildCreativeTabs);

        // Registries
        ModItems.register(modBus);
        TelepadRegistry.init(modBus);

        // Networking: touch the channels so they are initialised
        MissionCompassNetworking.CHANNEL.hashCode();
        // Reading a static field forces its class to initialise, which builds each CHANNEL; the
        // hashCode result itself is discarded.
        TelepadNetwork.CHANNEL.hashCode();

        // Beacons
        BeaconUtil.register();

        // Client bootstrap (guarded)
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ClientInit::initClient);

        // Forge bus
        MinecraftForge.EVENT_BUS.register(this);
        // Registering a Class rather than an instance subscribes only its static @SubscribeEvent
        // methods.
        MinecraftForge.EVENT_BUS.register(ZoneDetectionHandler.class);
        MinecraftForge.EVENT_BUS.register(MobDeathHandler.class);
        MinecraftForge.EVENT_BUS.register(MissionEvents.class);
        MinecraftForge.EVENT_BUS.register(ParticleUtil.class);
    }

    private static final class ClientInit implements DistExecutor.SafeRunnable {
        @Override public void run() {}
        static ClientInit initClient() { return new ClientInit(); }
    }

    private void commonSetup(FMLCommonSetupEvent e) {
        // enqueueWork runs both packet registrations together on the main thread instead of during
        // the parallel setup phase.
        e.enqueueWork(() -> {
            TelepadNetwork.register();
            KothNet.register();
        });
    }

    private void buildCreativeTabs(BuildCreativeModeTabContentsEvent e) {
        // Each tab key is checked separately, so the three compasses go only into the first tab
        // and the telepad item only into the second.
        if (e.getTabKey().equals(CreativeModeTabs.f_256869_)) {
            e.m_246326_(ModItems.CURSE_COMPASS.get());
            e.m_246326_(ModItems.SORCERER_COMPASS.get());
            e.m_246326_(ModItems.CURSEUSER_COMPASS.get());
        }
        if (e.getTabKey().equals(CreativeModeTabs.f_256791_)) {
            e.m_246326_(TelepadRegistry.TELEPAD_ITEM.get());
        }
    }

    /**
     * Zones load before the levels fire their load events, so onWorldLoad finds them, and before
     * veil state and domain control so later code can look zones up by name.
     */
    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        MissionZoneManager.load(event.getServer());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // These loads run after ServerAboutToStart, so zones loaded there are already available
        // when veil state and domain control are read.
        VeilStateManager.load(event.getServer());
        DomainControlManager.loadAll(event.getServer());

        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.m_129783_();
        // The returned data is not kept here; the call matters only for what get does on access.
        TelepadSavedData.get(overworld);
    }

    @SubscribeEvent
    public void onWorldLoad(LevelEvent.Load event) {
        // Load also fires for non-server levels, and this instanceof check limits veil work to
        // server levels.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            for (MissionZone zone : MissionZoneManager.getAllZones()) {
                // Only zones whose dimension id matches this level are touched, so each level load
                // handles just its own zones.
                if (!zone.getDimension().equals(serverLevel.m_46472_().m_135782_())) continue;
                // A veil is placed only when the zone is both always-on and currently up, and
                // every other zone in this level has its veil removed. A loaded level therefore
                // always matches these two flags.
                if (zone.isVeilAlwaysOn() && zone.isVeilUp()) {
                    ZoneDetectionHandler.spawnVeil(serverLevel, zone);
                } else {
                    ZoneDetectionHandler.removeVeil(serverLevel, zone);
                }
            }
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        MissionZoneManager.save(event.getServer());
        VeilStateManager.save(event.getServer());
    }

    /**
     * Drives King of the Hill once per tick: matches score, rotate, end and send HUD packets from here.
     * Also drives zone rotation, which nothing else calls.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both START and END phases. Filtering to END runs KOTH and
        // rotations once per tick, with matches always advanced before rotations.
        if (event.phase != TickEvent.Phase.END) return;
        KothMatchManager.tickAll(event.getServer());
        MissionZoneManager.tickRotations(event.getServer());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // All five command modules register against the same dispatcher each time Forge rebuilds
        // commands.
        KothCommands.register(event.getDispatcher());
        MissionZoneCommands.register(event.getDispatcher());
        DomainCommands.register(event.getDispatcher());
        TelepadCommands.register(event.getDispatcher());
        DumpModDataCommand.register(event.getDispatcher());
    }
}
