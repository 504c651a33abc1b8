package com.brarilin.missions;

import com.brarilin.missions.tasks.ZoneCountdownTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber
public class ZoneDetectionHandler {

	// UUID → last teleport time (ms)
    private static final Map<UUID, Long> lastTeleportTime = new ConcurrentHashMap<>();

	// Which zone each player is physically in
    public static final Map<UUID, String> currentZoneByPlayer = new ConcurrentHashMap<>();

    private static final Map<String, List<RestoredBlock>> veilRestorationData = new ConcurrentHashMap<>();
    
    public static Map<String, List<RestoredBlock>> getVeilRestorationData() {
        return veilRestorationData;
    }    
    
    private static final Set<String> activeVeils = ConcurrentHashMap.newKeySet();

    private static final Set<String> warnedPlayers = ConcurrentHashMap.newKeySet();

    private static final Map<String, Set<Long>> veilBlockIndex = new ConcurrentHashMap<>();



    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof ServerPlayer player)) return;
        // Runs only once per tick, at END, and only on the server side.
        if (player.m_9236_().f_46443_ || event.phase != TickEvent.Phase.END) return;

        // ---------------- Zone enter/exit detection ----------------
        BlockPos pos = player.m_20183_();
        ResourceLocation dimension = player.m_9236_().m_46472_().m_135782_();
        MissionZone currentZone = MissionZoneManager.getZoneAt(dimension, pos);
        UUID uuid = player.m_20148_();
        
        Long lastTp = lastTeleportTime.get(uuid);
        // For one second after a forced move, the player's old position can still be read as
        // inside the zone. Skipping this window keeps one bounce from firing twice or counting as
        // a zone exit.
        if (lastTp != null && System.currentTimeMillis() - lastTp < 1000) {
            // Ignore detection logic for 1 second after a forced teleport
            return;
        }
        
        // Detect zone exit
        String prev = currentZoneByPlayer.get(uuid);
        // Leaving covers both stepping out of every zone and crossing straight into a different
        // zone.
        if (prev != null && (currentZone == null || !prev.equals(currentZone.getName()))) {
            // Clears the per-zone warn-once tags, so warnings show again on the next entry.
            player.m_20137_("warned_token_" + prev);
            player.m_20137_("warned_faction_" + prev);
            player.m_20137_("warned_minplayers_" + prev);
            player.m_20137_("warned_locked_" + prev);
            player.m_20137_("warned_cooldown_" + prev);
            player.m_20137_("warned_mob_" + prev); // the name spawnMissionMob adds

            currentZoneByPlayer.remove(uuid);
            lastTeleportTime.remove(uuid);
            // A player who leaves before the wave spawned leaves the mission too.
            if (MissionTracker.isInMission(player) && !MissionTracker.isMissionRunning(player)) MissionTracker.completeMission(player);
            
            MissionZone leftZone = MissionZoneManager.getZoneByName(prev);
            if (leftZone != null) {
                // Count players still inside the zone that was left
                long remaining = player.m_20194_().m_6846_().m_11314_().stream()
                    .filter(p -> prev.equals(currentZoneByPlayer.get(p.m_20148_())))
                    .count();

                boolean hostLeft = (leftZone.getHost() != null) && leftZone.getHost().equals(player.m_20148_());
                // If host left OR no one is left in that zone -> reset host + countdown
                if (hostLeft) {
                    leftZone.setHost(null);
                    // The countdown is cleared together with the host, so no countdown is left
                    // running with a null host.
                    MissionZoneManager.clearCountdown(prev); // prevents the old timer from firing with a null host
                    if (leftZone.isVeilAlwaysOn()) {
                        // veil is left as it is
                    }
                } else if (remaining == 0) {
                    leftZone.setHost(null);
                    MissionZoneManager.clearCountdown(prev);
                    if (leftZone.isVeilAlwaysOn()) {
                        // veil is left as it is
                    }
                }
            }          
            
        }

        
        
        
     // If this zone is set to "always-on" and its veil is currently up,
        // teleport the player outside it instead of allowing entry.
        if (currentZone != null
            && currentZone.isVeilAlwaysOn()
            && currentZone.isVeilUp()) {

            BlockPos center = currentZone.getCenter();
            int    r         = currentZone.getRadius();
            // drop them just outside the boundary in the +X direction
            // Get the ResourceKey<Level> for that zone’s dimension
           ResourceKey<Level> targetKey = ResourceKey.m_135785_(
                    Registries.f_256858_,
                    currentZone.getDimension()
                );
            ServerLevel targetLevel = player.m_20194_().m_129880_(targetKey);
            if (targetLevel != null) {
                player.m_8999_(
                    targetLevel,
                    center.m_123341_() + r + 5,
                    center.m_123342_() + 1,
                    center.m_123343_(),
                    player.m_146908_(),
                    player.m_146909_()
                );
                lastTeleportTime.put(uuid, System.currentTimeMillis());
            }

            currentZoneByPlayer.remove(uuid);
            player.m_213846_(
                    Component.m_237113_("[MissionSystem] ").m_7220_(
                        Component.m_237113_("A mystical barrier blocks your path. Use a special token to enter!")
                            .m_130938_(style -> style.m_131136_(true).m_178520_(0x1E90FF))
                    )
                );
            return;
  
        }
        
        
     // If a mission is already in progress (entry closed), block non-participants from entering
        if (currentZone != null && currentZone.isEntryClosed()) {
            // Allow participants to finish the mission even if entry just got closed
            MissionTracker.MissionInstance mi = MissionTracker.get(player);
            // Participants of this zone's mission whose wave has spawned may stay even though entry
            // is closed.
            boolean isParticipant = (mi != null && mi.waveSpawned && mi.getZone() != null
                && mi.getZone().getName().equals(currentZone.getName()));

            if (!isParticipant) {
                // Push them back just outside the radius
                BlockPos c = currentZone.getCenter();
                // The push-out moves the player along the horizontal line from the center through
                // their position, to radius + 5. Example: center (0,0), player at (3,4), radius
                // 10: dist 5, new position (9,12), which is 15 from the center.
                double dx = player.m_20185_() - c.m_123341_();
                double dz = player.m_20189_() - c.m_123343_();
                double dist = Math.sqrt(dx*dx + dz*dz);
                double r = currentZone.getRadius() + 5;
                // A player exactly on the center would divide by zero. Setting dist to 1 with dx
                // and dz at 0 leaves them at the center.
                if (dist == 0) dist = 1;

                double nx = c.m_123341_() + (dx / dist) * r;
                double nz = c.m_123343_() + (dz / dist) * r;
                double ny = player.m_20186_();

                player.m_6021_(nx, ny, nz);
                currentZoneByPlayer.remove(uuid);
                lastTeleportTime.put(uuid, System.currentTimeMillis());

                player.m_213846_(
                    Component.m_237113_("[MissionSystem] ").m_7220_(
                        Component.m_237113_("Mission already in progress — entry is closed.")
                                 .m_130938_(style -> style.m_131136_(true).m_178520_(0xFFAA00))
                    )
                );
                return;
            }
        }
        
        
        
     // Bounce them out if they lack any of the required‐faction tags.
        if (currentZone != null
            && !currentZone.getRequiredFactions().isEmpty()) {

            // Holding any one of the listed tags is enough.
            boolean hasFaction = currentZone
                .getRequiredFactions()
                .stream()
                .anyMatch(player.m_19880_()::contains);

            if (!hasFaction) {
                // compute a position just outside the radius:
                BlockPos center = currentZone.getCenter();
                double dx       = player.m_20185_() - center.m_123341_();
                double dz       = player.m_20189_() - center.m_123343_();
                double dist     = Math.sqrt(dx * dx + dz * dz);
                double radius   = currentZone.getRadius() + 5;
                if (dist == 0) dist = 1;

                double nx = center.m_123341_() + (dx / dist) * radius;
                double nz = center.m_123343_() + (dz / dist) * radius;
                double ny = player.m_20186_();

                player.m_6021_(nx, ny, nz);
                currentZoneByPlayer.remove(uuid);
                lastTeleportTime.put(uuid, System.currentTimeMillis());

                // build a little message listing the allowed factions:
                String prettyList = String.join(
                    ", ",
                    currentZone.getRequiredFactions()
                );
                player.m_213846_(
                    Component.m_237113_("[MissionSystem] ")
                        .m_7220_(
                            Component.m_237113_("This zone is locked to factions: ")
                                .m_130938_(style -> 
                                    style.m_131136_(true).m_178520_(0x1E90FF)
                                )
                        )
                        .m_7220_(
                            Component.m_237113_(prettyList)
                                .m_130938_(style -> 
                                    style.m_131136_(true).m_178520_(0x1E90FF)
                                )
                        )
                );
                return;
            }
        }
        
        
        
        
     // Bounce them out if they lack any of the required *technique* tags.
        if (currentZone != null && !currentZone.getRequiredTechniques().isEmpty()) {
            boolean hasTechnique = currentZone.getRequiredTechniques()
                .stream()
                .anyMatch(player.m_19880_()::contains);
            if (!hasTechnique) {
                // compute a position just outside the radius
                BlockPos center = currentZone.getCenter();
                double dx = player.m_20185_() - center.m_123341_();
                double dz = player.m_20189_() - center.m_123343_();
                double dist = Math.sqrt(dx*dx + dz*dz);
                double radius = currentZone.getRadius() + 5;
                if (dist == 0) dist = 1;
                double nx = center.m_123341_() + (dx / dist) * radius;
                double nz = center.m_123343_() + (dz / dist) * radius;
                double ny = player.m_20186_();
                player.m_6021_(nx, ny, nz);
                // clean up presence
                currentZoneByPlayer.remove(uuid);
                lastTeleportTime.put(uuid, System.currentTimeMillis());
                // send a message listing the techniques they need
                String prettyList = String.join(
                    ", ",
                    currentZone.getRequiredTechniques()
                );
                player.m_213846_(
                    Component.m_237113_("[MissionSystem] ")
                        .m_7220_(Component.m_237113_("This zone requires a special technique: ")
                            .m_130938_(style -> style.m_131136_(true).m_178520_(0x8A2BE2))
                        )
                        .m_7220_(Component.m_237113_(prettyList)
                            .m_130938_(style -> style.m_131136_(true).m_178520_(0x8A2BE2))
                        )
                );
                return;
            }
        }
        
        
        
     // Bounce them out if they have none of the locked grade tags
        if (currentZone != null
            && currentZone.getLockedGrades() != null
            && !currentZone.getLockedGrades().isEmpty()) {

            boolean hasLockedGrade = currentZone
                .getLockedGrades()
                .stream()
                .anyMatch(player.m_19880_()::contains);

            if (!hasLockedGrade) {
                // compute a position just outside the radius
                BlockPos center = currentZone.getCenter();
                double dx = player.m_20185_() - center.m_123341_();
                double dz = player.m_20189_() - center.m_123343_();
                double dist = Math.sqrt(dx*dx + dz*dz);
                double radius = currentZone.getRadius() + 5;
                if (dist == 0) dist = 1;

                double nx = center.m_123341_() + (dx / dist) * radius;
                double nz = center.m_123343_() + (dz / dist) * radius;
                double ny = player.m_20186_();

                player.m_6021_(nx, ny, nz);
                currentZoneByPlayer.remove(uuid);
                lastTeleportTime.put(uuid, System.currentTimeMillis());

                // Build a message listing the locked grades
                String prettyList = currentZone.getLockedGrades()
                                               .stream()
                                               .map(ZoneDetectionHandler::prettyGradeName)
                                               .collect(Collectors.joining(", "));
                player.m_213846_(
                    Component.m_237113_("[MissionSystem] ")
                             .m_7220_(Component.m_237113_("This zone is locked to: ")
                                              .m_130938_(style ->
                                                  style.m_131136_(true)
                                                       .m_178520_(0xFFAA00)))      // orange-gold
                             .m_7220_(Component.m_237113_(prettyList)
                                              .m_130938_(style ->
                                                  style.m_131136_(true)
                                                       .m_178520_(0xFFAA00)))
                );
                return;
            }
        }


        
     // If they have just entered this zone
        if (currentZone != null
            && (prev == null || !prev.equals(currentZone.getName()))) {

            String zoneName = currentZone.getName();

            // If they have no grade, bounce them out
            if (getPlayerGrade(player) == null) {
                // 1) compute a position just outside the radius
                BlockPos c = currentZone.getCenter();
                double dx   = player.m_20185_() - c.m_123341_();
                double dz   = player.m_20189_() - c.m_123343_();
                double dist = Math.sqrt(dx * dx + dz * dz);
                double r    = currentZone.getRadius() + 5;  // place them past the edge
                if (dist == 0) dist = 1;

                double nx = c.m_123341_() + (dx / dist) * r;
                double nz = c.m_123343_() + (dz / dist) * r;
                double ny = player.m_20186_();
                player.m_6021_(nx, ny, nz);

                // 2) clean up any “presence” tracking
                currentZoneByPlayer.remove(uuid);
                lastTeleportTime.put(uuid, System.currentTimeMillis());

                // 3) send the warning message once
                String warnTag = "warned_grade_" + zoneName;
                if (!player.m_19880_().contains(warnTag)) {
                    // The warn tag keeps this message from repeating on each bounce until the
                    // player leaves or dies.
                    player.m_20049_(warnTag);
                    player.m_213846_(
                        Component.m_237113_("[MissionSystem] ")
                            .m_7220_(Component.m_237113_("You need a grade to enter this mission.")
                                            .m_130938_(s -> s.m_131136_(true).m_178520_(0xFF5555)))
                    );
                }
                return;
            }

             // If locked, warn once and return
                if (currentZone.isLocked()) {
                    String warnTag = "warned_locked_" + zoneName;
                    if (!player.m_19880_().contains(warnTag)) {
                        player.m_20049_(warnTag);
                        player.m_213846_(
                            Component.m_237113_("[MissionSystem] ")
                                     .m_7220_(Component.m_237113_("This mission is currently locked.")
                                                      .m_130938_(style -> style.m_131136_(true)
                                                                               .m_178520_(0xFF4444)))
                        );
                    }
                    // Do not show countdown title if locked
                    return;
                }
            
            // Enforce per-player cooldown up‐front
            long now = System.currentTimeMillis();
            Long expiry = currentZone.getPlayerCooldowns().get(player.m_20148_());
            if (expiry != null && now < expiry) {
                // compute time left (ms), convert to mm:ss
                long remainingMs = expiry - now;
                // Converts whole seconds to minutes and seconds. Example: 125400 ms gives 2
                // minutes 5 seconds.
                long minutes = (remainingMs / 1000) / 60;
                long seconds = (remainingMs / 1000) % 60;

                // 1) Knock them out (just outside the radius)
                BlockPos c = currentZone.getCenter();
                double dx   = player.m_20185_() - c.m_123341_();
                double dz   = player.m_20189_() - c.m_123343_();
                double dist = Math.sqrt(dx*dx + dz*dz);
                double r    = currentZone.getRadius() + 5;
                if (dist == 0) dist = 1;
                double nx = c.m_123341_() + (dx / dist) * r;
                double nz = c.m_123343_() + (dz / dist) * r;
                double ny = player.m_20186_();
                player.m_6021_(nx, ny, nz);

                // 2) remove them from tracking
                currentZoneByPlayer.remove(uuid);
                lastTeleportTime.put(uuid, System.currentTimeMillis());

                // 3) send a concise message
                String msg = String.format(
                "You must wait %d minute%s and %d second%s before re-entering this mission zone.",
                minutes, (minutes == 1 ? "" : "s"),
                seconds, (seconds == 1 ? "" : "s")
                );
                player.m_213846_(
                        Component.m_237113_("[MissionSystem] ")
                                 .m_7220_(Component.m_237113_(msg)
                                                  .m_130938_(s -> s.m_131136_(true).m_178520_(0xFF4444)))
                            );
                            return;
                        }
            
         // Always-on veil that is up: skip all join logic
         if (currentZone.isVeilAlwaysOn() && currentZone.isVeilUp()) {
             return;
         }

         // Join the mission or start its countdown
         // If no host yet, check if this player can become it
         if (currentZone.getHost() == null
             && MissionZoneManager.getCountdown(zoneName) == null
             && !currentZone.isEntryClosed()) {

             // a) Grade check
             String grade = getPlayerGrade(player);
             if (grade == null) {
                 player.m_213846_(
                     Component.m_237113_("[MissionSystem] ")
                              .m_7220_(
                                  Component.m_237113_("No grade detected for you. Mission can’t start.")
                                           .m_130938_(s -> s.m_131136_(true).m_178520_(0xFF5555))
                              )
                 );
                 return;
             }
            
             // b) Mob‐spawn config check
             MissionZone.GradeConfig cfg = currentZone.getGradeConfig(grade);
             // A grade with no mob config never claims the host, so a later player with a
             // configured grade can start the mission.
             if (cfg == null || cfg.mobSpawns.isEmpty()) {
                 return;
             }

             // c) Passed both checks → this player becomes Host
             currentZone.setHost(player.m_20148_());
             MissionTracker.ensureParticipant(player, currentZone);

             int delaySeconds = currentZone.getSpawnDelay();
             if (delaySeconds <= 0) {
                 // The host is recorded in the zone before the spawn, which hands the wave to the
                 // players recorded there; unrecorded, the host would get no mobs and entry would not close.
                 currentZoneByPlayer.put(uuid, zoneName);
                 spawnMissionMob(player, currentZone);
             } else {
                 ZoneCountdownTask countdown = new ZoneCountdownTask(
                     currentZone,
                     player,
                     delaySeconds * 20
                 );
                 MissionZoneManager.setCountdown(zoneName, countdown);
                 player.m_213846_(
                     Component.m_237113_("[MissionSystem] ")
                              .m_7220_(
                                  Component.m_237113_("Countdown restarted. Get ready!")
                                           .m_130938_(s -> s.m_131136_(true).m_178520_(0x00AAFF))
                              )
                 );
             }
         }
         // If a Host already exists, any further joiner must wait out their cooldown before being tracked
         else if (currentZone.getHost() != null
                  && MissionZoneManager.getCountdown(zoneName) != null
                  && !currentZone.isEntryClosed()) {

             // grab this player’s expiry (if any)
             Long joinExpiry = currentZone.getPlayerCooldowns().get(player.m_20148_());
             long nowMs  = System.currentTimeMillis();

             // if they’re still under cooldown, knock them back out
             if (joinExpiry != null && nowMs < joinExpiry) {
                 // teleport them just outside the radius
                 BlockPos c = currentZone.getCenter();
                 double dx   = player.m_20185_() - c.m_123341_();
                 double dz   = player.m_20189_() - c.m_123343_();
                 double dist = Math.sqrt(dx*dx + dz*dz);
                 double radius = currentZone.getRadius() + 5;
                 if (dist == 0) dist = 1;

                 double nx = c.m_123341_() + (dx / dist) * radius;
                 double nz = c.m_123343_() + (dz / dist) * radius;
                 double ny = player.m_20186_();
                 player.m_6021_(nx, ny, nz);

                 // clean up presence immediately
                 currentZoneByPlayer.remove(player.m_20148_());
                 lastTeleportTime.put(player.m_20148_(), System.currentTimeMillis());

                 // send a “you must wait X minutes” message
                 long remainingMs = joinExpiry - nowMs;
                 long minutes     = (remainingMs / 1000) / 60;
                 long seconds     = (remainingMs / 1000) % 60;
                 player.m_213846_(
                     Component.m_237113_("[MissionSystem] ")
                              .m_7220_(
                                  Component.m_237113_(
                                      String.format(
                                          "You must wait %d minute%s and %d second%s before joining this mission.",
                                          minutes, (minutes == 1 ? "" : "s"),
                                          seconds, (seconds == 1 ? "" : "s")
                                      )
                                  ).m_130938_(s -> s.m_131136_(true).m_178520_(0xFF4444))
                              )
                 );
                 return;
             }
             
             // Ready to join: register as a participant
             MissionTracker.ensureParticipant(player, currentZone);
         }
            
      } // end “if (currentZone != null && (prev == null || !prev.equals(zoneName)))”

            

      // ----------------------------------------
      // VEIL PERSISTENCE: for any “always-on” zone whose veil is UP:
      // Re-spawn the veil if it isn’t already in activeVeils
      // ----------------------------------------
      for (MissionZone z : MissionZoneManager.getAllZones()) {
          // Re-creates missing always-on veils in the player's dimension. Any online player in
          // that dimension can trigger it.
          if (!z.isVeilAlwaysOn() || !z.isVeilUp()) continue;
          if (activeVeils.contains(z.getName())) continue;

          // Only re-spawn if this zone lives in the player’s current dimension
          ResourceLocation playerDim = player.m_9236_().m_46472_().m_135782_();
          if (!playerDim.equals(z.getDimension())) continue;

          // Re-spawn veil blocks
          spawnVeil(player.m_284548_() , z);
      }

      // ----------------------------------------
      // Record which zone the player is in now
      // ----------------------------------------
      if (currentZone != null) {
          currentZoneByPlayer.put(uuid, currentZone.getName());
      } else {
          currentZoneByPlayer.remove(uuid);
      }

      // ----------------------------------------
      // Outside any zone: scan active always-on veils in this dimension that need a token
      // ----------------------------------------
     
      if (currentZone == null) {
          for (MissionZone z : MissionZoneManager.getAllZones()) {
              // The loop stops at the first matching zone and has no other effect.
              if (!z.isVeilAlwaysOn() || !activeVeils.contains(z.getName())) continue;

              // Only if this veil’s dimension matches this player’s current dimension
              if (!dimension.equals(z.getDimension())) continue;

              String tokenId = z.getRequiredTokenId();
              if (tokenId == null || tokenId.isEmpty()) continue;
              break; // only handle one per tick
              
          }
          // Players outside every zone skip all of the processing below.
          return;
      }

      // ----------------------------------------
      // If they’re in a locked zone, kill any running countdown and clear host
      // ----------------------------------------
      if (currentZone != null && currentZone.isLocked()) {
          MissionZoneManager.clearCountdown(currentZone.getName());
          currentZone.setHost(null);
          return;
      }

      // ----------------------------------------
      // COUNTDOWN PROCESSOR: if there’s a live host, decrement their timer
      // ----------------------------------------
      ZoneCountdownTask task = MissionZoneManager.getCountdown(currentZone.getName());

  // Only the zone’s host should do any of the below:
      if (task != null
          && currentZone.getHost() != null
          && currentZone.getHost().equals(player.m_20148_())) {

          int minPlayers = currentZone.getMinPlayers();
          String zoneName = currentZone.getName();
          // Counts only players recorded in this zone; the faction filter from the later check is
          // not used here.
          long validPlayersInZone = player.m_20194_().m_6846_().m_11314_().stream()
              .filter(p -> getCurrentZone(p.m_20148_()) != null)
              .filter(p -> getCurrentZone(p.m_20148_()).equals(zoneName))
              .count();

          // ----------------------------------------
          // LOCKED CHECK: If the zone itself becomes locked mid-countdown, cancel it
          // ----------------------------------------
          if (currentZone.isLocked()) {
        	  MissionZoneManager.clearCountdown(currentZone.getName());
        	  currentZone.setHost(null);  
              return;
          }

          // ----------------------------------------
          // PLAYER‐COUNT CHECK: if ever fewer valid players remain, cancel the countdown
          // ----------------------------------------
         
          if (minPlayers > 0 && validPlayersInZone < minPlayers) {
              MissionZoneManager.clearCountdown(zoneName);
              currentZone.setHost(null); // with the countdown gone, a kept host would stop anyone starting the zone
              for (ServerPlayer p : player.m_20194_().m_6846_().m_11314_()) {
                  String current = getCurrentZone(p.m_20148_());
                  if (current != null && current.equals(zoneName)) {
                      p.m_213846_(
                          Component.m_237113_("[MissionSystem] ")
                                   .m_7220_(Component.m_237113_("Mission countdown cancelled — not enough players.")
                                                    .m_130938_(s -> s.m_131136_(true).m_178520_(0xFF5555)))
                      );
                  }
              }
              return;
          }


          // ----------------------------------------
          // COUNTDOWN TICK: decrement one tick
          // ----------------------------------------
          task.tick();

          // ----------------------------------------
          // WHEN COUNTDOWN COMPLETE: start mission, set veil, spawn mobs
          // ----------------------------------------
          if (task.isComplete()) {
              // The countdown is cleared before spawning, so a later return cannot leave a
              // finished task in place.
              MissionZoneManager.clearCountdown(zoneName);

              // Final player‐count validation right at spawn time
              int maxPlayers = currentZone.getMaxPlayers();
              if (maxPlayers > 0) {
                  long playersInZone = getPlayersInZone(zoneName).size();
                  // On overflow the mission is cancelled and the host cleared with the countdown,
                  // so the zone can be started again.
                  if (playersInZone > maxPlayers) {
                      currentZone.setHost(null);
                      // If too many players got in, cancel entirely
                      for (ServerPlayer p : getPlayersInZone(zoneName)) {
                          p.m_213846_(
                              Component.m_237113_("[MissionSystem] ")
                                       .m_7220_(Component.m_237113_("Mission cancelled — too many players entered.")
                                                        .m_130938_(s -> s.m_131136_(true).m_178520_(0xFF5555)))
                          );
                      }
                      return;
                  }
              }

              // Start mission tracking for each player in zone
              for (ServerPlayer p : getPlayersInZone(zoneName)) {
                  if (!MissionTracker.isInMission(p)) {
                      MissionTracker.startMission(p, currentZone);
                  }
              }


              // spawnMissionMob raises the veil when it is enabled and not “always-on” (already spawned)

              String gradeTag = getPlayerGrade(player);
              MissionZone.GradeConfig config = currentZone.getGradeConfig(gradeTag);
              int mobCount = (config == null ? 0 : config.mobSpawns.size());

             spawnMissionMob(player, currentZone);
          }
      }

      // ----------------------------------------
      // Final “If zone is locked, send exactly one message” check
      // (This duplicates the earlier lockout check but catches any new lock change)
      // ----------------------------------------
      if (currentZone.isLocked()) {
          String warnTag = "warned_locked_" + currentZone.getName();
          if (!player.m_19880_().contains(warnTag)) {
              player.m_20049_(warnTag);
              player.m_213846_(
                  Component.m_237113_("[MissionSystem] ")
                           .m_7220_(Component.m_237113_("This mission is currently locked.")
                                            .m_130938_(s -> s.m_131136_(true).m_178520_(0xFF4444)))
              );
          }
          return;
      }

      // ----------------------------------------
      // VEIL RE-SPAWN LOGIC:
      // If “always-on” and veil is currently UP but not yet in activeVeils,
      // re-spawn it immediately.
      // ----------------------------------------
      if (currentZone.isVeilAlwaysOn()
          && currentZone.isVeilUp()
          && !activeVeils.contains(currentZone.getName())) {
          spawnVeil(player.m_284548_() , currentZone);
      }

      // ----------------------------------------
      // MAX‐PLAYER ENFORCEMENT – only for players not already in a mission
      // ----------------------------------------
      int maxPlayers = currentZone.getMaxPlayers();
      if (maxPlayers > 0) {
    	    // The player themselves is included in this count.
    	    long playersInZone = player.m_20194_().m_6846_().m_11314_().stream()
    	        .filter(p -> currentZoneByPlayer.containsKey(p.m_20148_()))
    	        .filter(p -> currentZoneByPlayer.get(p.m_20148_()).equals(currentZone.getName()))
    	        .count();
    	    String warnTag = "warned_maxplayers_" + currentZone.getName();
    	    if (playersInZone >= maxPlayers 
    	        && !MissionTracker.isInMission(player)) {
    	        if (!player.m_19880_().contains(warnTag)) {
    	            player.m_20049_(warnTag);
    	            player.m_213846_(
    	                Component.m_237113_("[MissionSystem] ")
    	                    .m_7220_(Component.m_237113_("This mission is already full.")
    	                        .m_130938_(style -> style.m_131136_(true).m_178520_(0xFF5555)))
    	            );
    	        }
    	        return;
    	    } else {
    	        // The warning tag is cleared once there is room again, so a later overflow warns
    	        // again.
    	        player.m_20137_(warnTag);
    	    }
    }

      // ----------------------------------------
      // FACTION ENFORCEMENT:
      // If this player isn’t in one of the mission’s required factions, warn once and stop
      // ----------------------------------------
      if (currentZone != null) {
          List<String> requiredFactions = currentZone.getRequiredFactions();
          if (!requiredFactions.isEmpty()) {
              boolean hasRequiredFaction = requiredFactions.stream()
                  .anyMatch(tag -> player.m_19880_().contains(tag));

              String warnTag = "warned_faction_" + currentZone.getName();
              if (!hasRequiredFaction) {
                  if (!player.m_19880_().contains(warnTag)) {
                      player.m_213846_(
                          Component.m_237113_("[MissionSystem] ")
                              .m_7220_(Component.m_237113_("You cannot enter this mission — your faction is not allowed.")
                                                .m_130938_(style -> style.m_131136_(true).m_178520_(0xFF4444)))
                      );
                      player.m_20049_(warnTag);
                  }
                  return;
              } else {
                  player.m_20137_(warnTag);
              }
          }
      }

      // ----------------------------------------
      // MIN‐PLAYER CHECK: do we have at least minPlayers (and allowed faction) here?
      // ----------------------------------------
      int minPlayers = currentZone.getMinPlayers();
      if (minPlayers > 0) {
    	    // Only players who also hold a required faction count, when factions are set.
    	    long validPlayersInZone = player.m_20194_().m_6846_().m_11314_().stream()
    	        .filter(p -> currentZoneByPlayer.containsKey(p.m_20148_()))
    	        .filter(p -> currentZoneByPlayer.get(p.m_20148_()).equals(currentZone.getName()))
    	        .filter(p -> currentZone.getRequiredFactions().isEmpty()
    	                     || currentZone.getRequiredFactions().stream().anyMatch(tag -> p.m_19880_().contains(tag)))
    	        .count();

    	    if (validPlayersInZone < minPlayers) {
    	        String warnTag = "warned_minplayers_" + currentZone.getName();
    	        if (!player.m_19880_().contains(warnTag)) {
    	            player.m_213846_(
    	                Component.m_237113_("[MissionSystem] ")
    	                    .m_7220_(Component.m_237113_("Not enough players to begin this mission. Required: " + minPlayers)
    	                        .m_130938_(style -> style.m_131136_(true).m_178520_(0xFFAA00)))
    	            );
    	            player.m_20049_(warnTag);
    	        }
    	        return;
    	    } else {
    	        player.m_20137_("warned_minplayers_" + currentZone.getName());
    	    }
  }
      
      
      
      // ----------------------------------------
      // FALLBACK CHECKS: if no mission is running for this player,
      // but they’re in a non-locked zone, check whether a mission could start
      // ----------------------------------------
    
      if (MissionTracker.get(player) == null && currentZone != null) {
          String zoneName = currentZone.getName();

          if (currentZone.isLocked()) {
              String warnTag = "warned_locked_" + zoneName;
              if (!player.m_19880_().contains(warnTag)) {
                  player.m_20049_(warnTag);
                  player.m_213846_(
                      Component.m_237113_("[MissionSystem] ")
                               .m_7220_(Component.m_237113_("This mission is currently locked.")
                                                .m_130938_(s -> s.m_131136_(true).m_178520_(0xFF4444)))
                  );
              }
              return;
          }

          // If there’s a countdown on a zone without a host, clear it
          if (currentZone.getHost() == null
              && MissionZoneManager.getCountdown(zoneName) != null) {
              // A countdown without a host cannot complete, so it is removed before the restart
              // check.
              MissionZoneManager.clearCountdown(zoneName);
          }

          // If timer exists OR zone has a host, don’t restart
          if (MissionZoneManager.getCountdown(zoneName) != null
              || currentZone.getHost() != null) {
              return;
          }

          long nowMs = System.currentTimeMillis();
          Long expiry = currentZone.getPlayerCooldowns().get(player.m_20148_());
          if (expiry != null && nowMs < expiry) {
              String warnTag = "warned_cooldown_" + zoneName;
              if (!player.m_19880_().contains(warnTag)) {
                  player.m_20049_(warnTag);
              }
              return;
          } else {
              player.m_20137_("warned_cooldown_" + zoneName);
          }

          String grade = getPlayerGrade(player);
          String warnKey = "warned_grade_" + zoneName;
          if (grade == null) {
              if (!player.m_19880_().contains(warnKey)) {
                  player.m_213846_(
                      Component.m_237113_("[MissionSystem] No grade detected for you. Mission can't start.")
                          .m_130938_(style -> style.m_131136_(true).m_178520_(0xFF5555))
                  );
                  player.m_20049_(warnKey);
              }
              return;
          } else {
              player.m_20137_(warnKey);
          }
      

          MissionZone.GradeConfig config = currentZone.getGradeConfig(grade);
          if (config == null || config.mobSpawns.isEmpty()) {
              return;
          }
      }
      
      

      // If a host left and the timer is stale, nuke it
      if (currentZone != null && currentZone.getHost() == null
          && MissionZoneManager.getCountdown(currentZone.getName()) != null) {
          MissionZoneManager.clearCountdown(currentZone.getName());
      }
      
      // Update mission tracker: end the mission once it is complete
      MissionTracker.MissionInstance instance = MissionTracker.get(player);
      if (instance != null && instance.getZone() != null) {
          // The count of live mobs is computed but not used here.
          long aliveMobs = instance.spawnedMobs.stream().filter(e -> e != null && e.m_6084_()).count();
          
          // if zone no longer allows entry (mission closed) and the mission is complete:
          if (instance.getZone().isEntryClosed() && instance.isComplete()) {
              MissionTracker.endMission(player, true);
          }
      }

      // Keep the brain_damage effect applied while a mission is running
      if (MissionTracker.isMissionRunning(player)) {
          MobEffect bd = brainDamage();
          if (bd != null) {
              MobEffectInstance cur = player.m_21124_(bd);
              // Re-applied once 20 ticks or fewer remain, so the 60-tick effect never lapses
              // between checks.
              if (cur == null || cur.m_19557_() <= 20) {
                  player.m_7292_(new MobEffectInstance(bd, 60, 0, true, true));
              }
          }
      }
}
    
    

    public static void spawnMissionMob(ServerPlayer player, MissionZone zone) {
    	// -------- DEBUG: who is in this zone and what grade the host is --------
        MinecraftServer server = player.m_20194_();
    	UUID      hostIdDebug    = zone.getHost();
    	ServerPlayer hostPlayerDebug = hostIdDebug != null
    	                               ? server.m_6846_().m_11259_(hostIdDebug)
    	                               : null;
    	String hostName    = (hostPlayerDebug != null)
    	                     ? hostPlayerDebug.m_7755_().getString()
    	                     : "null";
    	         String hostGrade   = (hostPlayerDebug != null)
                 ? getPlayerGrade(hostPlayerDebug)
                 : "null";


        var cfgDebug         = hostGrade != null ? zone.getGradeConfig(hostGrade) : null;
    	
    	// 1) List all current participants and their resolved grade
    	List<ServerPlayer> participantsList = getPlayersInZone(zone.getName());
    	
    	String participantInfo = participantsList.stream()
                .map(p -> p.m_7755_().getString() + "(" + getPlayerGrade(p) + ")")
                .reduce((a, b) -> a + ", " + b)
                .orElse("<none>");
   
    	// Enforce max-players as a hard cap on group buffs/scaling
    	List<ServerPlayer> participants = new ArrayList<>();
    	for (var entry : currentZoneByPlayer.entrySet()) {
    	    if (entry.getValue().equals(zone.getName())) {
    	        ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
    	        if (p != null) participants.add(p);
    	    }
    	}

    	int cap = zone.getMaxPlayers();
    	// Keeps only the first cap entries. ConcurrentHashMap iteration order is unspecified, so
    	// which players count toward the group size is not fixed.
    	if (cap > 0 && participants.size() > cap) {
    	    // keep first N
    	    participants = participants.subList(0, cap);
    	}

        // Determine the host
        UUID hostId = zone.getHost();
        // The host may be null or offline by the time the countdown finishes; no veil or mobs
        // spawn in that case.
        ServerPlayer hostPlayer = server.m_6846_().m_11259_(hostId);
        if (hostPlayer == null) {
            // Host disconnected before spawn
            return;
        }

        if (zone.isVeilEnabled() && !zone.isVeilAlwaysOn()) {
            spawnVeil(player.m_284548_(), zone);
        }

        String gradeTag = getPlayerGrade(hostPlayer);
        String gradeWarnTag = "warned_grade_" + zone.getName();
        if (gradeTag == null) {
            if (!hostPlayer.m_19880_().contains(gradeWarnTag)) {
                hostPlayer.m_213846_(
                    Component.m_237113_("[MissionSystem] No grade detected for host. Mission cancelled.")
                );
                hostPlayer.m_20049_(gradeWarnTag);
            }
            return;
        }
        hostPlayer.m_20137_(gradeWarnTag);
        MissionZone.GradeConfig config = zone.getGradeConfig(gradeTag);
        String mobWarnTag = "warned_mob_" + zone.getName();
        if (config == null || config.mobSpawns.isEmpty()) {
            if (!hostPlayer.m_19880_().contains(mobWarnTag)) {
                hostPlayer.m_213846_(
                    Component.m_237113_("[MissionSystem] No mobs configured for host’s grade.")
                );
                hostPlayer.m_20049_(mobWarnTag);
            }
            return;
        }
        hostPlayer.m_20137_(mobWarnTag);

        // --- Spawn each configured mob profile ---
        int groupSize = participants.size();
        Map<Integer, List<MobEffectInstance>> buffs = zone.getGroupBuffs();

        ServerLevel sLevel =  hostPlayer.m_284548_() ;
        BlockPos center = zone.getCenter();

        // safe ring slightly inside the veil radius
        int zoneR = Math.max(2, zone.getRadius() - 2);
        
        // Totals every configured mob, including any whose type later fails to resolve, so the
        // spiral spacing is planned for the full wave.
        final int totalPlanned = config.mobSpawns.stream().mapToInt(ms -> ms.count).sum();
        int order = 0; // deterministic spread order

        // --- pre-register all participants for the entire wave ---
        Map<ServerPlayer, MissionTracker.MissionInstance> instances = new HashMap<>();
        for (ServerPlayer p : participants) {
            MissionTracker.MissionInstance inst = MissionTracker.get(p);
            if (inst == null) {
                inst = MissionTracker.startMission(p, zone);
            }
            instances.put(p, inst);
            // Entry closes as soon as any participant is registered. With no participants the zone
            // stays open.
            zone.setEntryClosed(true);  // lock entry after first wave
        }

        // --- mob spawn accumulator for the entire wave ---
        List<Mob> spawned = new ArrayList<>();
                
        for (MissionZone.GradeConfig.MobSpawnData mobData : config.mobSpawns) {
        	if (mobData.mobId == null) continue;

        	 EntityType<?> entityType = EntityType.m_20632_(mobData.mobId.toString()).orElse(null);
		    if (entityType == null) {
		        hostPlayer.m_213846_(Component.m_237113_("[MissionSystem] Invalid mob type: " + mobData.mobId));
		        continue;
		    }

		    for (int i = 0; i < mobData.count; i++) {
    	        Entity entity = entityType.m_20615_(sLevel);
    	        // The counter still advances for entities that are not mobs, so later mobs keep
    	        // their planned places on the spiral.
    	        if (!(entity instanceof Mob)) { order++; continue; }
    	        Mob mob = (Mob) entity;

    	     // Deterministic concentric spiral (no RNG)
    	        double angleDeg = order * 137.508;                   // golden angle
    	        double angleRad = Math.toRadians(angleDeg);
    	        double baseRadius = 2.5;                             // start ring
    	        // Spiral growth is capped at 6 blocks and kept inside zoneR minus 2. With radius
    	        // 10, zoneR is 8, so extra is 6 and the last mob sits about 8.5 blocks out.
    	        double extra = Math.min(6.0, (double)(zoneR - 2));   // grow outward a bit
    	        // The radius grows linearly with order from 2.5 to 2.5 plus extra. Example with 5
    	        // mobs and extra 6: order 2 gives 2.5 + 6 * 2/4 = 5.5. A single planned mob goes
    	        // at the center.
    	        double r = (totalPlanned <= 1)
    	                ? 0.0
    	                : baseRadius + extra * ((double)order / (double)Math.max(1, totalPlanned - 1));

    	        // Mth floors the offsets to whole blocks; the spawn point is then centered in its
    	        // block with +0.5.
    	        int xOff = Mth.m_14107_(Math.cos(angleRad) * r);
    	        int zOff = Mth.m_14107_(Math.sin(angleRad) * r);

    	        // find a standable Y at that offset
    	        int ySafe = findInteriorSafeY(sLevel, center, xOff, zOff, zone);
    	        BlockPos safePos = new BlockPos(center.m_123341_() + xOff, ySafe, center.m_123343_() + zOff);

    	        // spawn
    	        mob.m_7678_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5,
    	                   hostPlayer.m_217043_().m_188501_() * 360F, 0F);

	                    // flat buffs (optional)
	                    for (String effectId : mobData.buffs) {
	                        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.m_135820_(effectId));
	                        if (effect != null) mob.m_7292_(new MobEffectInstance(effect, 2400, 0));
	                    }

    	            // group-size buffs (flat at spawn)
	                    for (var entry : buffs.entrySet()) {
	                        // Every buff tier whose threshold is at or below the group size
	                        // applies, so a group of 3 gets both the tier-2 and tier-3 effects.
	                        if (groupSize >= entry.getKey()) {
	                            for (MobEffectInstance effect : entry.getValue()) {
	                                // Each effect instance is copied, so mobs never share one
	                                // mutable effect object.
	                                mob.m_7292_(new MobEffectInstance(effect));
	                            }
	                        }
	                    }
	                    
    	            // tag first (so the AI immediately sees it as a mission mob)
    	            mob.m_20049_("mission_mob_" + zone.getName());

    	            // choose a focus target right now
    	            ServerPlayer focus = hostPlayer;
    	            // Targets the nearest living participant, falling back to the host.
    	            double best = focus.m_20270_(mob);
    	            for (ServerPlayer cand : participants) {
    	                if (cand == null || !cand.m_6084_()) continue;
    	                double d = cand.m_20270_(mob);
    	                if (d < best) { best = d; focus = cand; }
    	            }
    	            // initial target, aggressive from the start
    	            mob.m_6710_(focus);
    	            mob.m_21561_(true);
    	            mob.m_6703_(null);

    	            // add to world
    	            sLevel.m_7967_(mob);

    	            // Apply config-defined attributes now and once more on the next server task
    	            applyAttributeModsAfterSpawn(mob, mobData.attributes);
    	            // Attributes are applied again on the next server task so that anything
    	            // resetting attribute values during the entity's first tick does not override
    	            // the configured values.
    	            mob.m_20194_().execute(() -> applyAttributeModsAfterSpawn(mob, mobData.attributes));
    	            
    	            // After adding to world:
    	            spawned.add(mob); // includes every mob of every profile
    	            order++;
        }
		    }
        
     
        // --- attach the full mob list to each participant’s mission instance ---
        for (MissionTracker.MissionInstance inst : instances.values()) {
            // Every participant instance gets the same full list of spawned mobs, so any one of
            // them can check the wave's progress.
            inst.spawnedMobs.addAll(spawned);
            inst.waveSpawned = true;
        }
        for (var e : instances.entrySet()) {
            MissionTracker.MissionInstance inst = e.getValue();
            long alive = inst.spawnedMobs.stream().filter(m -> m != null && m.m_6084_()).count();
        }
        // leave entry locked: only existing participants (those in instances) can finish
        
    }
        

    /**
     * Starts the pre-spawn countdown task for a zone with this player as host.
     */
    public static void startCountdown(ServerPlayer player, MissionZone zone) {
        // Does nothing if a countdown already exists for this zone.
        String zoneName = zone.getName();
        if (MissionZoneManager.getCountdown(zoneName) != null) return;
        int delay = zone.getSpawnDelay();
        // If delay <= 0, start immediately and skip countdown
        if (delay <= 0) {
            // With no delay, the mission starts without setting a host or registering a countdown.
            MissionTracker.startMission(player, zone);
            return;
        }
        // Assign host
        zone.setHost(player.m_20148_());
        MissionTracker.ensureParticipant(player, zone);
        // Start the countdown
        ZoneCountdownTask countdown = new ZoneCountdownTask(zone, player, delay * 20);
        MissionZoneManager.setCountdown(zoneName, countdown);
        player.m_213846_(
            Component.m_237113_("[MissionSystem] ")
                     .m_7220_(Component.m_237113_("Countdown started. Get ready!")
                                      .m_130938_(s -> s.m_131136_(true).m_178520_(0x00AAFF)))
        );
    }
    
    

    /**
     * Report mob kills by players inside a mission zone.
     */
    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Counts only kills made by a player, and only in server levels.
        if (mob.m_9236_().f_46443_ || !(mob.m_9236_() instanceof ServerLevel level)) return;

        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof ServerPlayer killer)) return;

        // Get the zone at the mob's position
        ResourceLocation dimension = level.m_46472_().m_135782_();
        MissionZone zone = MissionZoneManager.getZoneAt(dimension, mob.m_20183_());
        if (zone == null) return;

        // Inform MissionTracker about the kill
        MissionTracker.onMobKilled(killer, mob, zone);
    }
    
 // --- helper: apply generic.* attributes after the mob is in the world ---
    private static void applyAttributeModsAfterSpawn(
            Mob mob,
            List<MissionZone.GradeConfig.MobSpawnData.AttributeModifierData> mods) {
        if (mods == null || mods.isEmpty()) return;

        for (var mod : mods) {
            String raw = (mod.attribute == null) ? "" : mod.attribute.trim();
            if (raw.isEmpty()) continue;

            // An attribute id without a namespace defaults to minecraft:.
            ResourceLocation id = ResourceLocation.m_135820_(raw.contains(":") ? raw : "minecraft:" + raw);
            if (id == null) continue;

            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(id);
            if (attr == null) continue;

            AttributeInstance inst = mob.m_21051_(attr);
            if (inst == null) continue;

            // Sets the base value; existing modifiers still apply on top.
            inst.m_22100_(mod.value);

            // If it's max health, fill current HP to the new max so it takes effect visibly
            if ("generic.max_health".equals(id.m_135815_())) {
                // Current health is raised to the new maximum, so the mob does not spawn with
                // partial health.
                mob.m_21153_((float) inst.m_22135_());
            }
        }
    }
    
    
    // Prevent mob drops
    @SubscribeEvent
    public static void onMobDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return; // Only applies to mobs
        ResourceLocation dimension = mob.m_9236_().m_46472_().m_135782_();
        MissionZone zone = MissionZoneManager.getZoneAt(dimension, mob.m_20183_());
        // Any mob dying inside any zone drops nothing, mission mob or not.
        if (zone != null) event.getDrops().clear();
    }
    
    
 // Prevent friendly fire
    @SubscribeEvent
    public static void onFriendlyFire(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        Entity src = event.getSource().m_7639_();
        if (src == null) return;

        final String PREFIX = "mission_mob_"; // matches the spawn tagging
        // Each mob carries one zone tag, and only the first matching tag is compared.
        String victimTag = victim.m_19880_().stream().filter(t -> t.startsWith(PREFIX)).findFirst().orElse(null);
        if (victimTag == null) return; // victim isn't a mission mob

        Entity trueAttacker = src;
        // Damage from a projectile is credited to its owner, so shots between mobs of the same
        // zone are also blocked.
        if (src instanceof Projectile proj && proj.m_19749_() != null) {
            trueAttacker = proj.m_19749_();
        }

        if (trueAttacker instanceof LivingEntity attacker) {
            String attackerTag = attacker.m_19880_().stream().filter(t -> t.startsWith(PREFIX)).findFirst().orElse(null);
            if (attackerTag == null) return; // only apply within mission ecosystem
            // Only mobs tagged for the same zone are protected from each other; mobs of different
            // zones can still fight.
            if (victimTag.equals(attackerTag)) {
                event.setCanceled(true);
                if (attacker instanceof Mob m) { m.m_6710_(null); m.m_6703_(null); }
                if (victim  instanceof Mob v)  { v.m_6703_(null); }
            }
        }
    }

    
 // Find a Y inside the zone where a mob can stand (not on the veil)
    private static int findInteriorSafeY(ServerLevel level, BlockPos center, int xOff, int zOff, MissionZone zone) {
        int startY = center.m_123342_() + 1;

        // We’ll treat the veil block type as non-walkable
        String id = zone.getVeilBlockId();
        // Falls back to the same default block as spawnVeil, so both methods treat the same block
        // as veil.
        if (id == null || id.isEmpty()) id = "minecraft:barrier";
        Block veilBlock = ForgeRegistries.BLOCKS.getValue(ResourceLocation.m_135820_(id));
        if (veilBlock == null) veilBlock = Blocks.f_50375_;

        // Scans at most 128 blocks downward, starting one block below startY, for the first solid
        // block that is neither air nor a veil block.
        for (int dy = 0; dy < 128; dy++) {
            BlockPos check = new BlockPos(center.m_123341_() + xOff, startY - dy - 1, center.m_123343_() + zOff);
            BlockState bs = level.m_8055_(check);
            boolean isVeil = bs.m_60734_() == veilBlock;
            boolean solid  = !bs.m_60812_(level, check).m_83281_();

            // target: a non-air, non-veil, solid floor
            if (!bs.m_60795_() && !isVeil && solid) {
                // The mob stands one block above the floor it found.
                return check.m_123342_() + 1; // stand on top of this floor
            }
        }
        // When no floor is found within the scan range, the mob is placed one block above the
        // center.
        return startY; // fallback
    }
    
    
    /**
     * Helper: removes this player's zone tracking and clears the zone's countdown if they host it.
     */
    public static void clearPlayerZone(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        // 1) Remove from zone‐tracking
        String zoneName = currentZoneByPlayer.remove(uuid);
        // 2) If this player is the Host, stop & clear that zone’s countdown
        if (zoneName != null) {
            ZoneCountdownTask task = MissionZoneManager.getCountdown(zoneName);
            // Clears only when the countdown's host is this player; any other host's countdown
            // keeps running.
            if (task != null && task.getHost().m_20148_().equals(uuid)) {
                MissionZoneManager.clearCountdown(zoneName);
            }
        }
    }
    
    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!MissionTracker.isMissionRunning(player)) return;
        // Only cancelable teleports are blocked; the player gets no message for the others.
        if (event.isCancelable()) {
            event.setCanceled(true);
            player.m_213846_(
                Component.m_237113_("[MissionSystem] ")
                         .m_7220_(Component.m_237113_("You cannot teleport during a mission!")
                                          .m_130938_(s -> s.m_131136_(true).m_178520_(0xFF5555)))
            );
        }
    }
    
    

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer deadPlayer)) return;
        
        UUID uuid = deadPlayer.m_20148_();
        // The entry is removed first, so the survivor scan below never counts the dead player.
        String prev = currentZoneByPlayer.remove(uuid);
        if (prev != null) {
            // If this player was hosting a countdown in `prev`, clear it & reopen entry
            MissionZone z = MissionZoneManager.getZoneByName(prev);
            if (z != null && uuid.equals(z.getHost())) {
                MissionZoneManager.clearCountdown(prev);
                z.setHost(null);
                // Entry reopens only when the host dies.
                z.setEntryClosed(false);
            }
            deadPlayer.m_20137_("warned_token_" + prev);
            deadPlayer.m_20137_("warned_faction_" + prev);
            deadPlayer.m_20137_("warned_minplayers_" + prev);
            deadPlayer.m_20137_("warned_locked_" + prev);
            deadPlayer.m_20137_("warned_cooldown_" + prev);
            deadPlayer.m_20137_("warned_mob_" + prev); // the name spawnMissionMob adds
        }
        
  
        // ---------------- MISSION DEATH CHECK ----------------
        // Find which zone this player was in
        MissionTracker.MissionInstance deadInstance = MissionTracker.get(deadPlayer);
        MissionZone zone = (deadInstance == null) ? null : deadInstance.zone;
        if (zone == null) {
            // By this point the entry has already been removed, so this lookup finds nothing for
            // the dead player.
            String prevZone = getCurrentZone(deadPlayer.m_20148_());
            if (prevZone != null) zone = MissionZoneManager.getZoneByName(prevZone);
        }
        if (zone == null) return; // Not in a mission, nothing to do

        // If another player from this zone is still alive, just remove the dead player
        boolean someoneAlive = false;
        MinecraftServer server = deadPlayer.m_20194_();
        for (Map.Entry<UUID, String> entry : currentZoneByPlayer.entrySet()) {
            if (!entry.getValue().equals(zone.getName())) continue;
            ServerPlayer other = server.m_6846_().m_11259_(entry.getKey());
            if (other != null && other.m_6084_()) {
                someoneAlive = true;
                break;
            }
        }

        if (!someoneAlive) {
            // All players have died! Mission over, reset everything.
            // Copy keys first, since clearPlayerZone modifies the map
            List<UUID> participants = new ArrayList<>();
            for (Map.Entry<UUID, String> entry : currentZoneByPlayer.entrySet()) {
                if (entry.getValue().equals(zone.getName())) {
                    participants.add(entry.getKey());
                }
            }
            // The dead player's entry was removed above; added back so they are told too.
            if (!participants.contains(uuid)) participants.add(uuid);
            for (UUID id : participants) {
                ServerPlayer p = server.m_6846_().m_11259_(id);
                if (p != null) {
                    MissionTracker.endMission(p, false);
                    clearPlayerZone(p);             // clear zone tracking and hosted countdown
                    p.m_213846_(Component.m_237113_("[MissionSystem] Mission failed. Everyone died."));
                }
            }
            // Remove veil, despawn mobs
            removeVeil(deadPlayer.m_284548_(), zone);
            // An always-on zone gets its veil back right after the failure cleanup.
            if (zone.isVeilAlwaysOn()) { zone.setVeilUp(true); spawnVeil(deadPlayer.m_284548_(), zone); }
            // Despawn mission mobs
            if (deadInstance != null && deadInstance.spawnedMobs != null) {
                for (Mob mob : deadInstance.spawnedMobs) {
                    if (mob != null && mob.m_6084_()) mob.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            } else {
                ServerLevel lvl = deadPlayer.m_284548_();
                BlockPos c = zone.getCenter();
                // The search box reaches 4 blocks past the radius, so mobs pushed just outside are
                // also removed.
                int r = zone.getRadius() + 4;
                AABB box = new AABB(c.m_123341_() - r, c.m_123342_() - r, c.m_123343_() - r, c.m_123341_() + r, c.m_123342_() + r, c.m_123343_() + r);
                String tag = "mission_mob_" + zone.getName();
                for (Mob m : lvl.m_45976_(Mob.class, box)) {
                    if (m.m_19880_().contains(tag)) m.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            }
        } else {
            // One player died, others remain
            MissionTracker.endMission(deadPlayer, false);
            clearPlayerZone(deadPlayer);
            deadPlayer.m_213846_(
                Component.m_237113_("[MissionSystem] ")
                         .m_7220_(Component.m_237113_("You’ve been removed from the mission.")
                                          .m_130938_(s -> s.m_131136_(true)))
            );
        }
    }
      

    /** Simple title countdown: “Spawning in X…”. */
    private static class CountdownTask {
        private final ServerPlayer player;
        private final MissionZone zone;
        private int ticksLeft;

        public CountdownTask(ServerPlayer player, MissionZone zone, int seconds) {
            this.player = player;
            this.zone = zone;
            this.ticksLeft = seconds * 20;
        }
        public void tick() {
            ticksLeft--;
            // Updates the title once per second. Example: 60 ticks gives "Spawning in 2..." at 40
            // and "Starting!" at 0.
            if (ticksLeft % 20 == 0) {
                int seconds = ticksLeft / 20;
                sendTitle(seconds == 0 ? "Starting!" : "Spawning in " + seconds + "...");
            }
        }
        public boolean isFinished() { return ticksLeft <= 0; }

        private void sendTitle(String text) {
            player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_(text)));
            // Animation timings in ticks: no fade-in, shown for 20, fade-out over 10.
            player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(0, 20, 10));
        }
    }

    
    // Prevent friendly fire for mission mobs
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        final String PREFIX = "mission_mob_"; // matches the spawn tagging
        Entity victim = event.getEntity();
        Entity src    = event.getSource().m_7639_();
        if (!(victim instanceof LivingEntity) || src == null) return;

        String victimTag = victim.m_19880_().stream().filter(t -> t.startsWith(PREFIX)).findFirst().orElse(null);
        // The direct attacker's tag is read without resolving projectile owners.
        String attackerTag = src.m_19880_().stream().filter(t -> t.startsWith(PREFIX)).findFirst().orElse(null);
        if (victimTag == null || attackerTag == null) return;

        if (victimTag.equals(attackerTag)) {
            event.setCanceled(true);
            // tidy up AI so the attacker stops targeting its ally
            if (src instanceof Mob m)    { m.m_6710_(null); m.m_6703_(null); }
        }
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        final String PREFIX = "mission_mob_";
        LivingEntity mob       = event.getEntity();
        LivingEntity newTarget = event.getNewTarget();
        if (newTarget == null) return;

        String mobTag = mob.m_19880_().stream().filter(t -> t.startsWith(PREFIX)).findFirst().orElse(null);
        String tgtTag = newTarget.m_19880_().stream().filter(t -> t.startsWith(PREFIX)).findFirst().orElse(null);

        // Only block mission-vs-mission. Allow mission → player and player → anything.
        if (mobTag != null && mobTag.equals(tgtTag)) {
            event.setCanceled(true);
            if (mob instanceof Mob m)     { m.m_6710_(null); m.m_6703_(null); }
            if (newTarget instanceof Mob m2){ m2.m_6703_(null); }
        }
    } 

    
 // Spawn the veil by filling air in a spherical shell with the veil block
    public static void spawnVeil(ServerLevel level, MissionZone zone) {
        // Clears any previous shell for this zone first, so the restore list never holds veil
        // blocks recorded as "original" state; without it a second spawn would record the first
        // veil's blocks and removal would leave them standing.
        removeVeil(level, zone); // clean slate

        BlockPos center = zone.getCenter();
        int radius = zone.getRadius();
        int height = radius;

        String blockId = zone.getVeilBlockId();
        if (blockId == null || blockId.isEmpty()) blockId = "minecraft:barrier";
        Block veilBlock = ForgeRegistries.BLOCKS.getValue(ResourceLocation.m_135820_(blockId));
        if (veilBlock == null) veilBlock = Blocks.f_50375_;

        BlockState newState = veilBlock.m_49966_();
        List<RestoredBlock> replaced = new ArrayList<>();

        for (int y = -height; y <= height; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    double distance = Math.sqrt(x * x + y * y + z * z);
                    // Shell thickness is one block, inside the zone: a position joins the veil when
                    // its distance from the center is above radius - 1 and at most the radius.
                    // Example with radius 10: (10,0,0) and (7,7,0) at about 9.9 are included.
                    if (distance > radius - 1 && distance <= radius) {
                        BlockPos pos = center.m_7918_(x, y, z);
                        BlockState original = level.m_8055_(pos);
                        // Only air is replaced, so terrain and placed blocks inside the shell stay
                        // untouched and removeVeil restores exactly the cells it filled.
                        if (original.m_60795_()) {
                            replaced.add(new RestoredBlock(pos, original));
                            level.m_46597_(pos, newState);
                        }
                    }
                }
            }
        }

        // Build fast index for this zone (for “is this a veil block?”)
        HashSet<Long> idx = new HashSet<>(Math.max(16, replaced.size() * 2));
        for (RestoredBlock rb : replaced) {
            // Positions are stored as packed longs so break and click handlers can test membership
            // without building BlockPos objects.
            idx.add(rb.pos.m_121878_());
        }
        veilBlockIndex.put(zone.getName(), idx);

        // Persist restore info and flip active flag
        veilRestorationData.put(zone.getName(), replaced);
        // activeVeils marks the shell as present; the tick handler re-spawns an always-on veil
        // whenever this flag is missing.
        activeVeils.add(zone.getName());

        // Ensure state flags reflect reality
        if (zone.isVeilAlwaysOn()) zone.setVeilUp(true);
    }
    

    public static void removeVeil(ServerLevel level, MissionZone zone) {
        // remove() takes the list out of the map, so a second call for the same zone finds null
        // and restores nothing twice.
        List<RestoredBlock> blocks = veilRestorationData.remove(zone.getName());
        if (blocks != null) {
            for (var rb : blocks) {
                level.m_46597_(rb.pos, rb.original);
            }
        }
        activeVeils.remove(zone.getName());
        veilBlockIndex.remove(zone.getName());

        // If this veil is “always on,” mark it as down
        if (zone.isVeilAlwaysOn()) {
            // Only always-on zones carry the veil-up flag; other zones keep whatever flag they
            // had.
            zone.setVeilUp(false);
        }
    }
    
 // A tiny holder for restoration
    public static class RestoredBlock {
        final BlockPos pos;
        final BlockState original;
        RestoredBlock(BlockPos p, BlockState s) { pos = p; original = s; }
    }
    
    

    public static String getPlayerGrade(ServerPlayer player) {
        String[] grades = {
            "grade_specialgrade","grade_grade1","grade_semi1","grade_grade2",
            "grade_semi2","grade_grade3","grade_grade4","grade_grade5",
            "grade_unregistered","grade_curseuser"
        };
        
    	// Checks in array order, so a player with several grade tags gets the first one listed.
    	for (String tag : grades) {
            if (player.m_19880_().contains(tag)) return tag;
        }
        return null;
    }

    /** Consume exactly one of the specified item from the offhand or inventory, else return false. */
    private static boolean consumeTokenIfPresent(ServerPlayer player, String id) {
        // Offhand first
        ItemStack off = player.m_21206_();
        // The offhand is checked before the main inventory.
        if (!off.m_41619_() && sameItem(off, id)) {
            off.m_41774_(1);
            return true;
        }
        // Then scan hotbar & inv
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (!s.m_41619_() && sameItem(s, id)) {
                s.m_41774_(1);
                return true;
            }
        }
        return false;
    }
    
    private static MobEffect BRAIN_DAMAGE = null;

    private static MobEffect brainDamage() {
        // Looked up once and cached. If the effect is not registered, the result stays null and
        // the lookup repeats on each call.
        if (BRAIN_DAMAGE == null) {
            BRAIN_DAMAGE = ForgeRegistries.MOB_EFFECTS.getValue(
                ResourceLocation.m_135820_("jujutsucraft:brain_damage"));
        }
        return BRAIN_DAMAGE;
    }
    
    /** True if the stack is exactly the given item id. */
    private static boolean sameItem(ItemStack stack, String id) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.toString().equals(id);
    }
    
    public static String getCurrentZone(UUID uuid) {
        return currentZoneByPlayer.get(uuid);
    }

    public static List<ServerPlayer> getPlayersInZone(String zoneName) {
        // Uses the global server, so it must run only while a server is running.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server
            .m_6846_()
            .m_11314_()
            .stream()
            .filter(p -> getCurrentZone(p.m_20148_()) != null)
            .filter(p -> getCurrentZone(p.m_20148_()).equals(zoneName))
            .collect(Collectors.toList());
    }
    
    

 // Prevent breaking mission blocks
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // The cast assumes break events only arrive from server levels.
        ServerLevel level = (ServerLevel) event.getLevel();
        BlockPos pos = event.getPos();
        ResourceLocation dimension = level.m_46472_().m_135782_();
        MissionZone zone = MissionZoneManager.getZoneAt(dimension, pos);
        if (zone == null) return;

        
        if (MissionTracker.isMissionRunning(player)) {
        	Set<Long> idx = veilBlockIndex.get(zone.getName());
            if (idx != null && idx.contains(pos.m_121878_())) {
                // Breaking the veil
                event.setCanceled(true);
                player.m_213846_(
                    Component.m_237113_("[MissionSystem] ")
                             .m_7220_(Component.m_237113_("The veil is active — you can't break it during the mission.")
                                              .m_130938_(s -> s.m_131136_(true).m_178520_(0x8888FF)))
                );
                // Stops here so the veil message is not followed by the generic no-breaking
                // message.
                return; // IMPORTANT: do not fall through and cancel anyway
            }
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("[MissionSystem] ")
            	    .m_7220_(Component.m_237113_("You can't break blocks during a mission!")
            	                     .m_130938_(s -> s.m_131136_(true).m_178520_(0xFF4444))));
            return;
        }
        
        
     // Always-on veil you can't remove without a token
        if (zone.isVeilAlwaysOn() && activeVeils.contains(zone.getName())) {
            Set<Long> idx2 = veilBlockIndex.get(zone.getName());
            if (idx2 != null && idx2.contains(pos.m_121878_())) {
                event.setCanceled(true);
                player.m_213846_(
                    Component.m_237113_("[MissionSystem] ")
                             .m_7220_(Component.m_237113_("This barrier can only be dispelled with a special token!")
                                              .m_130938_(s -> s.m_131136_(true).m_178520_(0x1E90FF)))
                );
                return;
            }
        }
    }
    
    
 // Handle right-clicks on always-on veil blocks (token removes the veil)
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        BlockPos pos = event.getPos();
        ServerLevel level = player.m_284548_();
        ResourceLocation dimension = level.m_46472_().m_135782_();
        MissionZone zone = MissionZoneManager.getZoneAt(dimension, pos);
        if (zone == null) return;
        // Always-on veil: allow a special token to remove the whole veil (server side)
        if (!zone.isVeilAlwaysOn()) return;

        // Only care when clicking a veil block
        Set<Long> idx = veilBlockIndex.get(zone.getName());
        if (idx == null || !idx.contains(pos.m_121878_())) return;

        // If veil is already down, do nothing
        if (!zone.isVeilUp()) return;

        // Validate held item type
        ItemStack held = player.m_21205_();
        if (!isValidVeilToken(held, zone)) {
            player.m_213846_(
                Component.m_237113_("[MissionSystem] ")
                         .m_7220_(Component.m_237113_("You need a special token to dispel this barrier!")
                                          .m_130938_(s -> s.m_131136_(true).m_178520_(0xFFD700)))
            );
            event.setCanceled(true);
            return;
        }

        // Consume one token and remove the veil (server-authoritative)
        held.m_41774_(1);
        zone.setVeilUp(false);
        removeVeil(level, zone);

        player.m_213846_(
            Component.m_237113_("[MissionSystem] ")
                     .m_7220_(Component.m_237113_("The barrier falls away... You may now enter the mission zone.")
                                      .m_130938_(s -> s.m_131136_(true).m_178520_(0x00FF00)))
        );

        // prevent default “place/interact” after our handoff
        event.setCanceled(true);
    }

    
 // Respawn
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;

        if (MissionTracker.get(p) != null) {
            MissionTracker.endMission(p, /*completed*/ false);
            clearPlayerZone(p);
        }
    }

    
    private static boolean isValidVeilToken(ItemStack stack, MissionZone zone) {
        ItemStack required = zone.getRequiredToken();
        if (required == null || required.m_41619_()) return false;
        // Compares item and tag data, not the stack count.
        return ItemStack.m_150942_(stack, required);
    }
    
    
  
    public static String prettyGradeName(String tag) {
        switch (tag) {
          case "grade_specialgrade":    return "Special Grade";
          case "grade_grade1":          return "Grade 1";
          case "grade_semi1":           return "Semi Grade 1";
          case "grade_grade2":          return "Grade 2";
          case "grade_semi2":           return "Semi Grade 2";
          case "grade_grade3":          return "Grade 3";
          case "grade_grade4":          return "Grade 4";
          case "grade_grade5":          return "Grade 5";
          case "grade_unregistered":    return "Unregistered";
          case "grade_curseuser":       return "Curse User";
          // Unknown tags are returned unchanged.
          default:                      return tag;
        }
      }
    
    public static String prettyFactionName(String tag) {
        switch (tag) {
          case "faction_sorcerer":      return "Jujutsu Sorcerer";
          case "faction_curseuser":     return "Curse User";
          case "faction_curse":  		return "Cursed Spirit";
          case "faction_incarnated": 	return "Incarnated";
          default:                      return tag;
        }
      }
    
    public static String prettyTechniqueName(String tag) {
        switch (tag) {
          case "tech_gojo":             return "Limitless (Gojo)";
          case "tech_nanami":           return "Ratio (Nanami)";
          case "tech_toji":             return "Heavenly Restriction (Toji)";
          default:                      return tag;
        }
      }



}
