package com.brarilin.missions.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

/** Adds a tall, simple beacon you can toggle per player. */
public final class BeaconUtil {
  /**
   * Static-only holder for per-player beacon state and the tick handler that draws it.
   */
  private BeaconUtil() {}

  /**
   * argb packs alpha in the top byte; only the low 24 bits (RGB) reach the particle colour, so
   * alpha is ignored.
   */
  public record Beacon(ResourceLocation dim, BlockPos pos, int argb) {}

  /** Currently active beacon per player. */
  private static final Map<UUID, Beacon> ACTIVE = new ConcurrentHashMap<>();
  /**
   * Plain flag with no synchronization, so register() is expected to run once from a single
   * thread; a second call is a no-op.
   */
  private static boolean registered = false;

  public static void register() {
    if (!registered) {
      MinecraftForge.EVENT_BUS.register(BeaconUtil.class);
      registered = true;
    }
  }

  /** Activate a beacon for the player. */
  public static void setFor(ServerPlayer sp, ResourceLocation dim, BlockPos pos, int argb) {
    // One beacon per player: setting again replaces the previous one rather than adding a second.
    ACTIVE.put(sp.m_20148_(), new Beacon(dim, pos, argb));
  }

  /** Remove a player's beacon. */
  public static void clearFor(ServerPlayer sp) {
    ACTIVE.remove(sp.m_20148_());
  }

  /** Default color map for factions. */
  public static int colorForFaction(String faction) {
    // Matching is exact and case-sensitive; any other string falls to opaque black, and a null
    // faction throws.
    return switch (faction) {
      case "Curse" -> 0xFFFF4040;
      case "Sorcerer" -> 0xFF2A8CFF;
      case "CurseUser" -> 0xFFF2C84B;
      default -> 0xFF000000;
    };
  }

  /** Clean up on logout. */
  @SubscribeEvent
  public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
    // Drops the entry so a beacon does not persist across a logout and later login.
    ACTIVE.remove(e.getEntity().m_20148_());
  }

  /** Server tick → draw column, orbiting top marker, and base halo when near. */
  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent e) {
    // Draws at the END phase only, so a tick is not drawn twice, once for each phase.
    if (e.phase != TickEvent.Phase.END) return;
    if (ACTIVE.isEmpty()) return;

    // Throttle to every 4 ticks
    int mod = 4;
    // Draws on ticks divisible by 4, e.g. ticks 0, 4, 8, which is a quarter of the particle
    // traffic.
    if (e.getServer().m_129921_() % mod != 0) return;

    for (ServerPlayer sp : e.getServer().m_6846_().m_11314_()) {
      Beacon b = ACTIVE.get(sp.m_20148_());
      if (b == null) continue;

      // Level lookup
      ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, b.dim);
      ServerLevel lvl = e.getServer().m_129880_(key);
      // Skips players whose current dimension differs from the beacon's, so particles only appear
      // in the level they are standing in.
      if (lvl == null || sp.m_9236_().m_46472_().m_135782_().equals(b.dim) == false) continue;

      int minY = lvl.m_141937_();
      int maxY = lvl.m_151558_();

      // Tunables
      int step    = 4;     // vertical spacing (blocks)
      int nodeCnt = 6;     // particle count per node
      double jitter = 0.15;

      // Color channels scaled to 0–1
      float r = (b.argb >> 16) & 0xFF;
      float g = (b.argb >> 8)  & 0xFF;
      float bl= b.argb         & 0xFF;
      // Example: 0xFF2A8CFF gives r=42/255≈0.16, g=140/255≈0.55, b=1.0.
      r /= 255f; g /= 255f; bl /= 255f;
      float size = 1.0F;

      // Prebuild the dust options
      DustParticleOptions dust = new DustParticleOptions(new Vector3f(r, g, bl), size);

      // Column
      double x = b.pos.m_123341_() + 0.5;
      double z = b.pos.m_123343_() + 0.5;
      // One node every 4 blocks across the whole build height, bottom inclusive and top exclusive.
      for (int y = minY; y < maxY; y += step) {
        lvl.m_8624_(sp, dust, false, x, y + 0.5, z, nodeCnt, jitter, 0.0, jitter, 0.00);
      }

      // Orbiting marker near the top of the column
      int topY = Math.min(maxY - 2, b.pos.m_123342_() + 64);
      // One full orbit every 200 server ticks; sampled every 4 ticks, that is 50 positions per
      // lap.
      double t = (e.getServer().m_129921_() % 200) / 200.0;
      double radius = 0.6;
      double ox = Math.sin(t * Math.PI * 2.0) * radius;
      double oz = Math.cos(t * Math.PI * 2.0) * radius;
      lvl.m_8624_(sp, dust, false, x + ox, topY + 0.5, z + oz, 12, 0.02, 0.02, 0.02, 0.0);

      // Halo around the beacon base when the player is within 25 blocks
      Vec3 p = sp.m_20182_();
      // Horizontal distance only
      double d2 = p.m_82531_(x, p.f_82480_, z);
      // Squared distance, so 625 means 25 blocks; the player's own Y is used, so height is
      // ignored.
      if (d2 < 625) {
        lvl.m_8624_(sp, dust, false, x, b.pos.m_123342_() + 0.1, z, 24, 1.4, 0.0, 1.4, 0.0);
      }
    }
  }
}
