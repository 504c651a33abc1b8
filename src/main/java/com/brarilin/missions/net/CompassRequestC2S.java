/*
 * Handles a compass press on the server. It picks an eligible mission zone for the sender, sends
 * its position to that client and places a beacon there. `LAST` remembers the last zone name per
 * player and filter, so a repeat press can step to the next zone.
 */
package com.brarilin.missions.net;

import com.brarilin.missions.MissionZone;
import com.brarilin.missions.MissionZoneManager;
import com.brarilin.missions.item.MissionCompassItem;
import com.brarilin.missions.server.BeaconUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** C2S: request nearest mission zone target for Mission Compass, cycling on repeat. */
public record CompassRequestC2S(String filterName, byte action) {

    public static void encode(CompassRequestC2S m, FriendlyByteBuf buf) {
        buf.m_130070_(m.filterName);
        buf.writeByte(m.action); // 0 = initial press, 1 = repeat press (cycle)
    }

    public static CompassRequestC2S decode(FriendlyByteBuf buf) {
        return new CompassRequestC2S(buf.m_130277_(), buf.readByte());
    }

    /** Last chosen zone name per-player per-filter for cycling. */
    private static final Map<UUID, EnumMap<MissionCompassItem.Filter, String>> LAST = new ConcurrentHashMap<>();

    public static void handle(CompassRequestC2S m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;

            // Names that match no `Filter` constant, or a null name, fall back to `CURSE`.
            MissionCompassItem.Filter filter = parseFilter(m.filterName());
            ResourceLocation playerDim = sp.m_9236_().m_46472_().m_135782_();
            BlockPos ppos = sp.m_20183_();

            // Build candidate list: same dimension, open, player currently allowed, faction matches filter (or neutral),
            // not on cooldown for THIS player.
            List<MissionZone> eligible = new ArrayList<>();
            for (MissionZone z : MissionZoneManager.getAllZones()) {
                if (!playerDim.equals(z.getDimension())) continue;
                if (z.isEntryClosed()) continue;
                if (z.isLocked()) continue;
                if (z.getCooldownRemaining(sp.m_20148_()) > 0L) continue; // cooldown filter
                if (!matchesFactionOrNeutral(z, filter)) continue;
                if (!z.isPlayerAllowed(sp)) continue;
                eligible.add(z);
            }
            // Sort by nearest (center)
            eligible.sort(Comparator.comparingDouble(z -> z.getCenter().m_123331_(ppos)));

            if (eligible.isEmpty()) {
                // Nothing is remembered for an empty list, so the stored last name survives until
                // a later press finds zones.
                BeaconUtil.clearFor(sp); // remove previous
                return;
            }

            // Cycle logic (action 1 -> next)
            String last = getLast(sp.m_20148_(), filter);
            int idx = indexOf(eligible, last);
            int nextIdx;
            // Example with eligible [A, B, C]: last B with action 1 gives C; last C with action 1
            // wraps to A; last B with action 0 stays on B. A last name that is no longer eligible
            // gives A, the nearest. Any action other than 1 acts as an initial press.
            if (m.action == 1) { // repeated press
                nextIdx = (idx < 0) ? 0 : (idx + 1) % eligible.size();
            } else {
                nextIdx = (idx < 0) ? 0 : idx;
            }

            MissionZone target = eligible.get(nextIdx);
            // Stored by name, so if two eligible zones share a name, `indexOf` always resolves to
            // the first of them.
            remember(sp.m_20148_(), filter, target.getName());

            // Send to client for HUD
            int tx = target.getCenter().m_123341_();
            int tz = target.getCenter().m_123343_();
            int col = colorFor(filter);
            String label = target.getDisplayOrName();
            // Goes only to the requesting player, over the compass channel.
            MissionCompassNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new CompassTargetS2C(playerDim, tx, tz, col, label)
            );

            // Server-side beam at the target
            BeaconUtil.setFor(sp, playerDim, target.getCenter(), col);
        });
        c.setPacketHandled(true);
    }

    /* ---------- helpers ---------- */

    private static MissionCompassItem.Filter parseFilter(String name) {
        try { return MissionCompassItem.Filter.valueOf(name); } catch (Exception e) { return MissionCompassItem.Filter.CURSE; }
    }

    /**
     * Zones with no required factions are neutral and match every filter. Otherwise the filter's
     * faction tag must appear exactly in the list, and `Filter` constants without a case never
     * match.
     */
    private static boolean matchesFactionOrNeutral(MissionZone z, MissionCompassItem.Filter f) {
        List<String> req = z.getRequiredFactions();
        if (req == null || req.isEmpty()) return true; // neutral
        return switch (f) {
            case SORCERER -> req.stream().anyMatch(t -> t.equals("faction_sorcerer"));
            case CURSE -> req.stream().anyMatch(t -> t.equals("faction_curse"));
            case CURSEUSER -> req.stream().anyMatch(t -> t.equals("faction_curseuser"));
            default -> false;
        };
    }

    private static int colorFor(MissionCompassItem.Filter f) {
        return switch (f) {
            case SORCERER -> 0xFF2A8CFF;
            case CURSE -> 0xFFE14A4A;
            case CURSEUSER -> 0xFFF2C84B;
            default -> 0xFF111111;
        };
    }

    private static String getLast(UUID id, MissionCompassItem.Filter f) {
        // `computeIfAbsent` creates the player's map even on a read.
        return LAST.computeIfAbsent(id, k -> new EnumMap<>(MissionCompassItem.Filter.class)).get(f);
    }
    private static void remember(UUID id, MissionCompassItem.Filter f, String zoneName) {
        LAST.computeIfAbsent(id, k -> new EnumMap<>(MissionCompassItem.Filter.class)).put(f, zoneName);
    }
    /**
     * Returns -1 for a null name or no match, which the cycle logic treats as "start from the
     * nearest".
     */
    private static int indexOf(List<MissionZone> list, String zoneName) {
        if (zoneName == null) return -1;
        for (int i = 0; i < list.size(); i++) if (zoneName.equals(list.get(i).getName())) return i;
        return -1;
    }
}
