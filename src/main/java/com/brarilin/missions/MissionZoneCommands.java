/*
 * Builds one Brigadier command tree under the literal "missionzone" that lets operators create,
 * inspect, edit, preview and move the mission zones held by MissionZoneManager. Most executes
 * lambdas follow the same path: read their arguments by name, look the zone up with getZoneByName,
 * reply "Zone not found." and return 0 when that gives null, otherwise change the MissionZone,
 * call MissionZoneManager.save with the server and send a confirmation while returning 1.
 * Subcommands that need a position, a held item or a level take them from the source's player, so
 * those stop with an exception when run from a non-player source. Veil and radius-preview side
 * effects go through ZoneDetectionHandler and ParticleUtil. Rotation settings are edited on the
 * zone's Rotate object and handed back with setRotate. A private helper spawns a mob at the
 * caller's position with a list of effects applied.
 */
package com.brarilin.missions;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Has no fields; every value these commands read or change lives in MissionZoneManager, in the
 * MissionZone objects it hands out, or in ParticleUtil, so nothing here carries over from one
 * command run to the next.
 */
public class MissionZoneCommands {
    /**
     * Adds the whole tree in a single dispatcher.register call, nesting literal and argument nodes
     * through chained then calls. Each argument is later read back by the name it was declared
     * with, so a getString or getInteger key that does not match its node's name makes Brigadier
     * throw when the command runs. Each executes lambda returns 1 after a change or a report and 0
     * on a handled error, and Brigadier hands that number back as the command result.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root literal, so every subcommand below inherits the
        // same check on the source; export and import then apply a second check of their own to
        // the player.
        dispatcher.register(Commands.m_82127_("missionzone")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            // The player is needed for its position; if the source
                                            // is not a player the lookup throws before anything is
                                            // built, and Brigadier reports the
                                            // CommandSyntaxException, so no zone is created.
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            String name = StringArgumentType.getString(ctx, "name");
                                            // The radius argument was declared with integer(1), so
                                            // zero or a negative radius is rejected while parsing
                                            // and never reaches this line.
                                            int radius = IntegerArgumentType.getInteger(ctx, "radius");
                                            // The centre is the block position of the player at
                                            // the moment the command runs, not a typed coordinate.
                                            BlockPos pos = player.m_20183_();
                                            // The dimension id is taken from the source's level,
                                            // whereas setcenter and rotate addhere take it from
                                            // the player's level.
                                            ResourceLocation dimension = ctx.getSource().m_81372_().m_46472_().m_135782_();
                                            MissionZone zone = new MissionZone(name, pos, radius, dimension);
                                            // addZone receives the new object as it is; whether a
                                            // zone already stored under the same name is replaced
                                            // or kept is decided inside MissionZoneManager, not
                                            // here.
                                            MissionZoneManager.addZone(zone);
                                            // save runs right after the change, the same
                                            // change-then-save order used by the editing
                                            // subcommands throughout this tree.
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            // The reply is passed as a supplier with false as its
                                            // second argument, as most confirmations here are;
                                            // buff add and buff remove are the ones that pass
                                            // true.
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Created zone: " + name), false);
                                            // Returning 1 tells Brigadier the command succeeded;
                                            // every error branch in this tree returns 0 instead.
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("tp")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // Zone names are read with word(), which only accepts letters,
                                    // digits and the characters _ - . +, so a zone name can never
                                    // contain a space; create uses the same argument type.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    // A null zone ends the command here with 0 and no movement.
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }
                                    BlockPos center = zone.getCenter();
                                    // Only the centre's integer x, y and z are passed, with no
                                    // half-block offset; the zone's stored dimension plays no part
                                    // in this move.
                                    ctx.getSource().m_81375_().m_6021_(center.m_123341_(), center.m_123342_(), center.m_123343_());
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Teleported to zone: " + name), false);
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // The name is read once and used for the lookup, the deletion
                                    // and the preview clear below.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    // The zone object is fetched before deleteZone so it is still
                                    // at hand for removeVeil after the manager has dropped it;
                                    // swapping these two lines would leave the lookup with nothing
                                    // to find.
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    // deleteZone reports by its boolean whether a zone under that
                                    // name existed; on false none of the cleanup or saving below
                                    // runs.
                                    boolean removed = MissionZoneManager.deleteZone(name);
                                    if (!removed) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }

                                    // Clear any radius preview left for the deleted zone
                                    ServerLevel level = ctx.getSource().m_81372_();
                                    // The preview is cleared by name in the source's level, and
                                    // the zone's veil is taken down there too.
                                    ParticleUtil.clearPreview(level, name);
                                    // removeVeil is given the zone object captured before
                                    // deletion, since the manager can no longer supply it by name.
                                    ZoneDetectionHandler.removeVeil(level, zone);

                                    // Saving comes after the preview and veil cleanup, so if
                                    // either of those throws, the zone is already removed in
                                    // memory but the save is not reached.
                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Deleted zone: " + name), false);
                                    return 1;
                                })
                        )
                )
                .then(Commands.m_82127_("addlockedgrade")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("grade", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // Both zone and grade are single words; the grade is
                                            // not checked against any known list here, so any word
                                            // is accepted and stored.
                                            String zoneName = StringArgumentType.getString(ctx, "zone");
                                            String grade = StringArgumentType.getString(ctx, "grade");
                                            MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            // addLockedGrade gets the raw word; only the reply
                                            // below passes it through prettyGradeName for display.
                                            zone.addLockedGrade(grade);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            // The reply joins four text parts; the last three
                                            // share one style lambda and the same colour value,
                                            // and the zone name sits inside the final literal
                                            // rather than in a part of its own.
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[MissionSystem] ")
                                                    .m_7220_(Component.m_237113_("Added grade lock: ").m_130938_(style -> style.m_131136_(true).m_178520_(0x44FF66)))
                                                    .m_7220_(Component.m_237113_(ZoneDetectionHandler.prettyGradeName(grade)).m_130938_(style -> style.m_131136_(true).m_178520_(0x44FF66)))
                                                    .m_7220_(Component.m_237113_(" to zone: " + zoneName).m_130938_(style -> style.m_131136_(true).m_178520_(0x44FF66))), false);
                                            // Returns 1 regardless of whether the grade was
                                            // already on the zone, since nothing here checks for
                                            // duplicates.
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("removelockedgrade")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("grade", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // Mirrors addlockedgrade, with the same argument names
                                            // and the same lookup.
                                            String zoneName = StringArgumentType.getString(ctx, "zone");
                                            String grade = StringArgumentType.getString(ctx, "grade");
                                            MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            // The result of removeLockedGrade is not checked, so
                                            // removing a grade the zone never had still saves and
                                            // reports success.
                                            zone.removeLockedGrade(grade);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            // Same four-part layout as the add reply, using a
                                            // different colour value throughout and "from" in
                                            // place of "to".
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[MissionSystem] ")
                                                    .m_7220_(Component.m_237113_("Removed grade lock: ").m_130938_(style -> style.m_131136_(true).m_178520_(0xFF4444)))
                                                    .m_7220_(Component.m_237113_(ZoneDetectionHandler.prettyGradeName(grade)).m_130938_(style -> style.m_131136_(true).m_178520_(0xFF4444)))
                                                    .m_7220_(Component.m_237113_(" from zone: " + zoneName).m_130938_(style -> style.m_131136_(true).m_178520_(0xFF4444))), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            // The list command takes no arguments and only reads, so nothing is
                            // saved.
                            List<MissionZone> zones = MissionZoneManager.getAllZones();
                            // An empty list gets a single "No zones defined." line and still
                            // returns 1.
                            if (zones.isEmpty()) {
                                ctx.getSource().m_288197_(() -> Component.m_237113_("No zones defined."), false);
                            } else {
                                // Each zone name goes out as a reply line of its own, in the order
                                // getAllZones returns them; display labels set with setlabel are
                                // not shown here.
                                zones.forEach(z -> ctx.getSource().m_288197_(() -> Component.m_237113_(z.getName()), false));
                            }
                            return 1;
                        })
                )
                .then(Commands.m_82127_("setgroupbuff")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("groupSize", IntegerArgumentType.integer(1))
                                        .then(Commands.m_82129_("effect", ResourceLocationArgument.m_106984_())
                                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                                        .executes(ctx -> {
                                                            // The four values come from nested arguments:
                                                            // groupSize at least 1, a resource location for the
                                                            // effect, and level at least 0.
                                                            String zoneName = StringArgumentType.getString(ctx, "zone");
                                                            int groupSize = IntegerArgumentType.getInteger(ctx, "groupSize");
                                                            ResourceLocation effectId = ResourceLocationArgument.m_107011_(ctx, "effect");
                                                            // level is used below as the effect amplifier, so
                                                            // its lowest accepted value, 0, is the first
                                                            // amplifier step.
                                                            int level = IntegerArgumentType.getInteger(ctx, "level");

                                                            MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                                            if (zone == null) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                                return 0;
                                                            }

                                                            // The id is checked against the Forge mob effect
                                                            // registry; an id that parses but names no
                                                            // registered effect gives null and ends the command
                                                            // with 0 before anything is stored.
                                                            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(effectId);
                                                            if (effect == null) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("Invalid mob effect: " + effectId));
                                                                return 0;
                                                            }

                                                            // The MobEffectInstance constructor takes effect,
                                                            // duration and amplifier in that order, so level
                                                            // lands in the amplifier slot and the fixed 199980
                                                            // is the duration every group buff is created with.
                                                            MobEffectInstance effectInstance = new MobEffectInstance(effect, 199980, level);
                                                            // Group buffs are kept per group size as lists, as
                                                            // the Map<Integer, List<MobEffectInstance>> in
                                                            // removegroupbuff shows, so several effects can be
                                                            // added under one size by running this repeatedly.
                                                            zone.addGroupBuff(groupSize, effectInstance);
                                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                                            // The effect's name in the reply is text obtained
                                                            // from the effect object, followed by the group size
                                                            // as plain text.
                                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Added group buff: ")
                                                                    .m_7220_(Component.m_237113_(effect.m_19482_().getString())
                                                                            .m_130938_(s -> s.m_178520_(0x55FF55).m_131136_(true)))
                                                                    .m_7220_(Component.m_237113_(" at group size " + groupSize)), false);
                                                            return 1;
                                                        })
                                                )
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("removegroupbuff")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("groupSize", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            // groupSize is read with the same integer(1) bound
                                            // that setgroupbuff uses, so both commands accept the
                                            // same sizes.
                                            String zoneName = StringArgumentType.getString(ctx, "zone");
                                            int groupSize = IntegerArgumentType.getInteger(ctx, "groupSize");

                                            MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }

                                            // The map from getGroupBuffs is keyed by group size; a
                                            // size with no entry ends with 0 and nothing is saved.
                                            Map<Integer, List<MobEffectInstance>> buffs = zone.getGroupBuffs();
                                            if (!buffs.containsKey(groupSize)) {
                                                ctx.getSource().m_81352_(Component.m_237113_("No buffs found for group size: " + groupSize));
                                                return 0;
                                            }

                                            // Removing the key drops every effect stored under
                                            // that size at once; for example a size 3 holding two
                                            // effects loses both, and there is no way here to
                                            // remove a single effect from a size.
                                            buffs.remove(groupSize);
                                            // Save runs only when the key existed, because the
                                            // missing-key branch above has already returned.
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Removed all group buffs for group size " + groupSize)
                                                    .m_130938_(s -> s.m_178520_(0xFF5555).m_131136_(true)), false);
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("buff")
                        .then(Commands.m_82127_("list")
                                .then(Commands.m_82129_("zone", StringArgumentType.word())
                                        .then(Commands.m_82129_("grade", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    // buff list only reads the zone, so it neither
                                                    // changes nor saves anything.
                                                    String name = StringArgumentType.getString(ctx, "zone");
                                                    String grade = StringArgumentType.getString(ctx, "grade");
                                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                                    if (zone == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                        return 0;
                                                    }
                                                    // getBuffsForGrade gives the buff ids stored for
                                                    // that grade by buff add.
                                                    List<String> buffs = zone.getBuffsForGrade(grade);
                                                    if (buffs.isEmpty()) {
                                                        ctx.getSource().m_288197_(() -> Component.m_237113_("No buffs set for grade '" + grade + "'."), false);
                                                    } else {
                                                        // Ids are joined with a comma and a space, e.g. two
                                                        // buffs show as "Buffs for grade 'g1':
                                                        // minecraft:speed, minecraft:haste".
                                                        ctx.getSource().m_288197_(() -> Component.m_237113_("Buffs for grade '" + grade + "': " + String.join(", ", buffs)), false);
                                                    }
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("zone", StringArgumentType.word())
                                        .then(Commands.m_82129_("grade", StringArgumentType.word())
                                                .then(Commands.m_82129_("effect", ResourceLocationArgument.m_106984_())
                                                        .then(Commands.m_82129_("amplifier", IntegerArgumentType.integer(0))
                                                                .executes(ctx -> {
                                                                    // The effect argument is a resource location and
                                                                    // amplifier is declared with integer(0), so negative
                                                                    // amplifiers are rejected while parsing.
                                                                    String name = StringArgumentType.getString(ctx, "zone");
                                                                    String grade = StringArgumentType.getString(ctx, "grade");
                                                                    ResourceLocation effectId = ResourceLocationArgument.m_107011_(ctx, "effect");
                                                                    int amp = IntegerArgumentType.getInteger(ctx, "amplifier");
                                                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                                                    if (zone == null) {
                                                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                                        return 0;
                                                                    }
                                                                    // Only the effect id, turned into its string form
                                                                    // such as minecraft:speed, is passed to
                                                                    // addBuffForGrade.
                                                                    zone.addBuffForGrade(grade, effectId.toString());
                                                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                                                    // The reply adds 1 to the amplifier to show a
                                                                    // one-based level: an amplifier of 0 prints "lvl 1"
                                                                    // and 2 prints "lvl 3". It is one of two replies in
                                                                    // this tree sent with true as the second argument.
                                                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                                                    "Added buff " + effectId + " lvl " + (amp + 1) +
                                                                                            " to grade '" + grade + "' in zone '" + name + "'."),
                                                                            true);
                                                                    return 1;
                                                                })
                                                        )
                                                )
                                        )
                                )
                        )
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("zone", StringArgumentType.word())
                                        .then(Commands.m_82129_("grade", StringArgumentType.word())
                                                .then(Commands.m_82129_("effect", ResourceLocationArgument.m_106984_())
                                                        .executes(ctx -> {
                                                            // buff remove takes no amplifier, so a buff is
                                                            // matched by zone, grade and effect id alone.
                                                            String name = StringArgumentType.getString(ctx, "zone");
                                                            String grade = StringArgumentType.getString(ctx, "grade");
                                                            ResourceLocation effectId = ResourceLocationArgument.m_107011_(ctx, "effect");
                                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                                            if (zone == null) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                                return 0;
                                                            }
                                                            // The id is compared in the same string form that
                                                            // buff add stores, so minecraft:speed removes what
                                                            // was added as minecraft:speed.
                                                            boolean removed = zone.removeBuffForGrade(grade, effectId.toString());
                                                            // A false result means the grade held no such id;
                                                            // the command ends with 0 and nothing is saved.
                                                            if (!removed) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("No such buff to remove."));
                                                                return 0;
                                                            }
                                                            // Saving happens only after a confirmed removal.
                                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                                            "Removed buff " + effectId + " from grade '" + grade + "' in zone '" + name + "'."),
                                                                    true);
                                                            return 1;
                                                        })
                                                )
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("info")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // info only reads the zone and builds one line of text.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }
                                    // A negative maximum is shown as "∞"; setmaxplayers accepts -1
                                    // for that case.
                                    String maxPlayers = zone.getMaxPlayers() < 0 ? "∞" : Integer.toString(zone.getMaxPlayers());
                                    // A null host prints "none"; otherwise the host's own toString
                                    // form is shown.
                                    String host = zone.getHost() == null ? "none" : zone.getHost().toString();
                                    int cd = zone.getCooldownSeconds();
                                    // %d needs integral values, so getRadius, getSpawnDelay and
                                    // getCooldownSeconds must return integer types or
                                    // String.format throws. Example: zone arena at 10,64,-3,
                                    // radius 20, delay 5, max -1, unlocked, no host and cooldown
                                    // 60 gives "Zone: arena, Center: 10,64,-3, Radius: 20, Delay:
                                    // 5s, Max: ∞, Locked: false, Host: none, Cooldown: 60s".
                                    String status = String.format(
                                            "Zone: %s, Center: %d,%d,%d, Radius: %d, Delay: %ds, Max: %s, Locked: %s, Host: %s, Cooldown: %ds",
                                            zone.getName(), zone.getCenter().m_123341_(), zone.getCenter().m_123342_(), zone.getCenter().m_123343_(),
                                            zone.getRadius(), zone.getSpawnDelay(), maxPlayers, zone.isLocked(), host, cd
                                    );
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(status), false);
                                    return 1;
                                })
                        )
                )
                .then(Commands.m_82127_("reload")
                        .executes(ctx -> {
                            // load is called with the server and nothing is saved beforehand, so
                            // what happens to changes made since the last save depends on load.
                            MissionZoneManager.load(ctx.getSource().m_81377_());
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Mission zones reloaded."), false);
                            return 1;
                        })
                )

                .then(Commands.m_82127_("setcooldown")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            // seconds is declared with integer(0), so a cooldown
                                            // of 0 is accepted and negatives are rejected while
                                            // parsing.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            // setCooldown stores the value that info later reads
                                            // through getCooldownSeconds.
                                            zone.setCooldown(seconds);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            // A console line is printed after the save, separate
                                            // from the chat reply below.
                                            System.out.println("[MissionSystem] Saving zone cooldown: " + zone.getName() + " = " + seconds + "s");
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Cooldown set to " + seconds + " seconds."), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("setdelay")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            // Same bounds as setcooldown: zero or more seconds.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            // The spawn delay is what info prints as "Delay".
                                            zone.setSpawnDelay(seconds);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Spawn delay set to " + seconds + " seconds."), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("setcenter")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // setcenter takes no coordinates; both values come from where
                                    // the calling player stands.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }
                                    // The player is looked up only after the zone exists, so an
                                    // unknown zone name is reported even from a non-player source.
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    BlockPos pos = player.m_20183_();
                                    // The dimension comes from the player's own level, so the
                                    // stored dimension follows wherever the command is run.
                                    ResourceLocation dimension = player.m_9236_().m_46472_().m_135782_();
                                    // Centre and dimension are set together so the zone never
                                    // pairs a new position with the old world.
                                    zone.setCenter(pos);
                                    zone.setDimension(dimension);
                                    // This command leaves the radius alone and does no veil or
                                    // preview work of its own.
                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Set center for zone: " + name), false);
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("setradius")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            // The new radius is read from the argument named
                                            // "value", declared with integer(1).
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            int radius = IntegerArgumentType.getInteger(ctx, "value");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }

                                            // The radius is stored and saved first, before any
                                            // player lookup.
                                            zone.setRadius(radius);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());

                                            // Because the save above comes first, a non-player
                                            // source gets the new radius stored, and the player
                                            // lookup then throws before the veil and preview steps
                                            // run.
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            // The veil and preview work below happens in the
                                            // player's level, not the source's level.
                                            ServerLevel level = player.m_284548_();

                                            // Rebuild an always-on veil so it matches the new radius
                                            if (zone.isVeilAlwaysOn()) {
                                                // removeVeil runs before spawnVeil, and both run
                                                // after setRadius, so both calls see the zone with
                                                // its new radius; a zone whose veil is not always on
                                                // gets no veil work here.
                                                ZoneDetectionHandler.removeVeil(level, zone);
                                                ZoneDetectionHandler.spawnVeil(level, zone);
                                            }
                                            // Any preview already drawn under this zone's name is
                                            // cleared first, so the old circle does not stay next
                                            // to the new one.
                                            ParticleUtil.clearPreview(level, zone.getName());
                                            // The circle is drawn in "blue" at radius - 1, e.g. a
                                            // new radius of 10 draws at 9; since radius is at
                                            // least 1 the drawn value is at least 0. Unlike
                                            // showradius, this path does not call savePreviews.
                                            ParticleUtil.drawCircle(level, zone.getCenter(), radius - 1, "blue", zone.getName());

                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Radius set to " + radius + " for zone: " + name), false);
                                            return 1;
                                        })
                                )
                        )
                )

                // ===== Zone Rotation Config =====
                .then(Commands.m_82127_("rotate")
                        .then(Commands.m_82127_("mode")
                                .then(Commands.m_82129_("zone", StringArgumentType.word())
                                        .then(Commands.m_82129_("mode", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    // The mode is upper-cased with Locale.ROOT, so
                                                    // "swap_group" and "Swap_Group" both become
                                                    // SWAP_GROUP whatever the server's default locale
                                                    // is, where a locale-sensitive upper-case could
                                                    // change letters such as i.
                                                    String name = StringArgumentType.getString(ctx, "zone");
                                                    String mode = StringArgumentType.getString(ctx, "mode").toUpperCase(Locale.ROOT);
                                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                                    if (zone == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                        return 0;
                                                    }
                                                    // A zone with no Rotate yet gets a fresh one here;
                                                    // it is only handed to the zone by setRotate once
                                                    // the mode has passed the check below.
                                                    MissionZone.GradeConfig.Rotate r = zone.getRotate();
                                                    if (r == null) r = new MissionZone.GradeConfig.Rotate();
                                                    // Only OFF, LIST and SWAP_GROUP pass; any other word
                                                    // ends with 0 and nothing is stored or saved.
                                                    if (!mode.equals("OFF") && !mode.equals("LIST") && !mode.equals("SWAP_GROUP")) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Invalid mode. Use: off, list, swap_group"));
                                                        return 0;
                                                    }
                                                    // The upper-cased form is what gets stored, so later
                                                    // comparisons see OFF, LIST or SWAP_GROUP in
                                                    // capitals.
                                                    r.mode = mode;
                                                    // Switching to OFF resets all rotation progress:
                                                    // waypoints emptied, group cleared, index back to 0
                                                    // and nextAt to 0, which status then shows as "n/a".
                                                    // intervalSeconds is kept.
                                                    if (mode.equals("OFF")) {
                                                        r.waypoints.clear();
                                                        r.group = null;
                                                        r.index = 0;
                                                        r.nextAt = 0L;
                                                    }
                                                    // setRotate hands the edited object to the zone
                                                    // whether it was fetched or newly made above.
                                                    zone.setRotate(r);
                                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Rotation mode for " + name + " set to " + mode + "."), false);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.m_82127_("interval")
                                .then(Commands.m_82129_("zone", StringArgumentType.word())
                                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0))
                                                .executes(ctx -> {
                                                    // seconds is declared with integer(0), so an
                                                    // interval of 0 is accepted here.
                                                    String name = StringArgumentType.getString(ctx, "zone");
                                                    int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                                    if (zone == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                        return 0;
                                                    }
                                                    MissionZone.GradeConfig.Rotate r = zone.getRotate();
                                                    // As in the other rotate subcommands, a missing
                                                    // Rotate is created so the interval can be set
                                                    // before any mode is chosen.
                                                    if (r == null) r = new MissionZone.GradeConfig.Rotate();
                                                    // An interval of 0 is stored as given; armnow later
                                                    // refuses to run while intervalSeconds is 0 or less.
                                                    r.intervalSeconds = seconds;
                                                    zone.setRotate(r);
                                                    // armNextRotation is called after setRotate, with
                                                    // the current time in milliseconds, so the zone
                                                    // already holds the new interval when it runs.
                                                    zone.armNextRotation(System.currentTimeMillis());
                                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Rotation interval for " + name + " set to " + seconds + "s."), false);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.m_82127_("addhere")
                                .then(Commands.m_82129_("zone", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // addhere records the caller's current position as one
                                            // more waypoint.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            BlockPos pos = player.m_20183_();
                                            // The waypoint dimension is the player's own level, so
                                            // waypoints in different worlds can sit in one list.
                                            ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
                                            MissionZone.GradeConfig.Rotate r = zone.getRotate();
                                            if (r == null) r = new MissionZone.GradeConfig.Rotate();
                                            // A null or OFF mode, compared without regard to case,
                                            // is switched to LIST; an existing SWAP_GROUP or LIST
                                            // mode is kept as it is.
                                            if (r.mode == null || r.mode.equalsIgnoreCase("OFF")) r.mode = "LIST";
                                            // Waypoints are appended with no duplicate check, so
                                            // running this twice at the same spot gives two
                                            // entries.
                                            r.waypoints.add(new MissionZone.GradeConfig.Waypoint(pos, dim));
                                            // Unlike interval and group, adding a waypoint does
                                            // not call armNextRotation.
                                            zone.setRotate(r);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Added waypoint at your position for " + name + "."), false);
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.m_82127_("clear")
                                .then(Commands.m_82129_("zone", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // clear empties the waypoint list of the named zone.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            MissionZone.GradeConfig.Rotate r = zone.getRotate();
                                            if (r == null) r = new MissionZone.GradeConfig.Rotate();
                                            // Only waypoints and index are reset; mode, interval,
                                            // group and nextAt are left as they were.
                                            r.waypoints.clear();
                                            // index goes back to 0 together with the list, so
                                            // status shows index=0 alongside waypoints=0.
                                            r.index = 0;
                                            zone.setRotate(r);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared waypoints for " + name + "."), false);
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.m_82127_("group")
                                .then(Commands.m_82129_("zone", StringArgumentType.word())
                                        .then(Commands.m_82129_("group", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    // The group name is a single word and is stored
                                                    // exactly as typed.
                                                    String name = StringArgumentType.getString(ctx, "zone");
                                                    String group = StringArgumentType.getString(ctx, "group");
                                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                                    if (zone == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                        return 0;
                                                    }
                                                    MissionZone.GradeConfig.Rotate r = zone.getRotate();
                                                    if (r == null) r = new MissionZone.GradeConfig.Rotate();
                                                    // The mode is forced to SWAP_GROUP whatever it was
                                                    // before, including OFF.
                                                    r.mode = "SWAP_GROUP";
                                                    r.group = group;
                                                    zone.setRotate(r);
                                                    // Like the interval command, this arms the next
                                                    // rotation from the current time after setRotate.
                                                    zone.armNextRotation(System.currentTimeMillis());
                                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Zone " + name + " assigned to swap group '" + group + "'."), false);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.m_82127_("armnow")
                                .then(Commands.m_82129_("zone", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // armnow makes the next rotation due at once without
                                            // changing any other rotation setting.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            MissionZone.GradeConfig.Rotate r = zone.getRotate();
                                            // Three cases refuse: no Rotate, an interval of 0 or
                                            // less, or a mode equal to OFF in any case. A null
                                            // mode is not refused, since
                                            // "OFF".equalsIgnoreCase(null) is false.
                                            if (r == null || r.intervalSeconds <= 0 || "OFF".equalsIgnoreCase(r.mode)) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Rotation not enabled or interval is 0."));
                                                return 0;
                                            }
                                            // nextAt is set to the current time, so a status check
                                            // right after shows nextIn=0s because the negative
                                            // remainder is clamped to 0.
                                            r.nextAt = System.currentTimeMillis();
                                            zone.setRotate(r);
                                            // Saving keeps the armed time in the stored data as
                                            // well.
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Rotation armed to run immediately for " + name + "."), false);
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.m_82127_("status")
                                .then(Commands.m_82129_("zone", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // status only reads the rotation and returns 1
                                            // whenever the zone exists.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            MissionZone.GradeConfig.Rotate r = zone.getRotate();
                                            // A zone without a Rotate is reported as "Rotation:
                                            // OFF" and still returns 1.
                                            if (r == null) {
                                                ctx.getSource().m_288197_(() -> Component.m_237113_("Rotation: OFF"), false);
                                                return 1;
                                            }
                                            // Seconds until the next run, or -1 when nextAt is 0
                                            // or below. Example: nextAt 4500 ms ahead gives 4500 /
                                            // 1000 = 4 by integer division, so "4s"; a nextAt
                                            // already 3000 ms past gives -3, which Math.max lifts
                                            // to 0.
                                            long in = r.nextAt <= 0 ? -1 : Math.max(0L, (r.nextAt - System.currentTimeMillis()) / 1000L);
                                            // The waypoint count treats a null list as 0, and the
                                            // group part is only added when a group is set.
                                            // Example: "mode=LIST interval=300s waypoints=2
                                            // index=1 nextIn=42s".
                                            String msg = "mode=" + r.mode +
                                                    " interval=" + r.intervalSeconds + "s" +
                                                    " waypoints=" + (r.waypoints == null ? 0 : r.waypoints.size()) +
                                                    " index=" + r.index +
                                                    " nextIn=" + (in < 0 ? "n/a" : (in + "s")) +
                                                    (r.group != null ? " group=" + r.group : "");
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Rotation status for " + name + ": " + msg), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("setlabel")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("label", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            // setlabel reads the zone as one word and the label as
                                            // the rest of the input.
                                            String zoneName = StringArgumentType.getString(ctx, "zone");
                                            // The label is a greedy string, so it keeps spaces:
                                            // "setlabel arena The Old Arena" stores "The Old
                                            // Arena".
                                            String label = StringArgumentType.getString(ctx, "label");

                                            MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                            if (zone == null) {
                                                // Unlike most lookups in this tree, the not-found
                                                // message names the zone that was asked for.
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found: " + zoneName));
                                                return 0;
                                            }

                                            // The zone's own name stays the key used by every
                                            // command; only the display name changes.
                                            zone.setDisplayName(label);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());

                                            // The reply shows the zone name, an arrow and the new
                                            // label, each styled separately.
                                            ctx.getSource().m_288197_(() ->
                                                    Component.m_237113_("Set display name for ")
                                                            .m_7220_(Component.m_237113_(zoneName).m_130938_(s -> s.m_131136_(true)))
                                                            .m_7220_(Component.m_237113_(" → "))
                                                            .m_7220_(Component.m_237113_(label).m_130938_(s -> s.m_178520_(0x55FFFF))), false);

                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("setreward")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // setreward with only a zone sets the zone-wide reward from
                                    // the stack in the player's main hand.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // The held stack is read before the zone lookup, so a
                                    // non-player source fails here even for an unknown zone. No
                                    // empty-hand check is made, unlike setrepeatreward and
                                    // settoken.
                                    ItemStack reward = player.m_21205_().m_41777_();
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }
                                    // setReward stores the zone-wide reward that viewrewards lists
                                    // as the quest reward.
                                    zone.setReward(reward);
                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Reward set for zone."), false);
                                    return 1;
                                })
                                .then(Commands.m_82129_("grade", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // With a grade word after the zone, the held stack
                                            // becomes that grade's reward instead of the zone-wide
                                            // one.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            String grade = StringArgumentType.getString(ctx, "grade");
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            ItemStack reward = player.m_21205_().m_41777_();
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            // Per-grade rewards are what viewgraderewards reads
                                            // back from each GradeConfig.
                                            zone.setRewardForGrade(grade, reward);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Reward set for " + grade + "."), false);
                                            return 1;
                                        })
                                        .then(Commands.m_82129_("nbt", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    // This branch adds a greedy NBT string after the
                                                    // grade, so the tag text can contain spaces.
                                                    String name = StringArgumentType.getString(ctx, "zone");
                                                    String grade = StringArgumentType.getString(ctx, "grade");
                                                    String nbtStr = StringArgumentType.getString(ctx, "nbt");
                                                    ServerPlayer player = ctx.getSource().m_81375_();
                                                    // The stack taken from the main hand is the base
                                                    // that the parsed tag is applied to.
                                                    ItemStack base = player.m_21205_().m_41777_();
                                                    try {
                                                        // A malformed tag makes TagParser throw; the catch
                                                        // reports its message and returns 0.
                                                        base.m_41751_(TagParser.m_129359_(nbtStr));
                                                    } catch (Exception e) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Invalid NBT! " + e.getMessage()));
                                                        return 0;
                                                    }
                                                    // The NBT is parsed before the zone lookup, so bad
                                                    // NBT on an unknown zone reports "Invalid NBT!"
                                                    // rather than "Zone not found.".
                                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                                    if (zone == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                        return 0;
                                                    }
                                                    // The grade reward is set only after both the parse
                                                    // and the lookup have succeeded.
                                                    zone.setRewardForGrade(grade, base);
                                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Reward (with NBT) set for " + grade + "."), false);
                                                    return 1;
                                                })
                                        )
                                )
                                .then(Commands.m_82129_("nbt", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            // Same steps as the grade NBT branch, but the result
                                            // becomes the zone-wide reward.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            String nbtStr = StringArgumentType.getString(ctx, "nbt");
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            ItemStack base = player.m_21205_().m_41777_();
                                            try {
                                                // As above, parse failures are caught as a general
                                                // Exception and end with 0.
                                                base.m_41751_(TagParser.m_129359_(nbtStr));
                                            } catch (Exception e) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Invalid NBT! " + e.getMessage()));
                                                return 0;
                                            }
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            // setReward here is the same call the plain setreward
                                            // branch makes, now with the tagged stack.
                                            zone.setReward(base);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Reward (with NBT) set for zone."), false);
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("setrewardmode")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("mode", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // The mode is compared as typed, so only the exact
                                            // lowercase words "all" and "killer" are accepted;
                                            // "All" is rejected.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            String mode = StringArgumentType.getString(ctx, "mode");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            // An unknown zone and an unknown mode share one error
                                            // message, so the reply does not say which one failed.
                                            if (zone == null || (!mode.equals("all") && !mode.equals("killer"))) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Invalid zone or mode."));
                                                return 0;
                                            }
                                            // The mode string is stored exactly as checked above.
                                            zone.setRewardMode(mode);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Reward mode set to: " + mode), false);
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("clearrewards")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // clearrewards resets both zone-wide rewards at once.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }

                                    // The empty ItemStack constant is the "no reward" value.
                                    // viewrewards shows this as "None". Clears the reward that
                                    // setreward stores (questReward is set by no command).
                                    zone.setReward(ItemStack.f_41583_);
                                    // Per-grade rewards set through setRewardForGrade or
                                    // setRepeatRewardForGrade are not touched by this command.
                                    zone.setRepeatReward(ItemStack.f_41583_);
                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                    // Replies with the zone name even though the two rewards may
                                    // already have been empty.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared quest and repeat rewards for zone: " + name), false);
                                    return 1;
                                })
                        )
                )
                .then(Commands.m_82127_("setrepeatreward")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // setrepeatreward with only a zone sets the zone-wide repeat
                                    // reward from the held stack.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(
                                                Component.m_237113_("[MissionSystem] ")
                                                        .m_7220_(Component.m_237113_("Zone not found.").m_130938_(s -> s.m_131136_(true).m_178520_(0xFF4444))));
                                        return 0;
                                    }

                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // The held stack is read only after the zone lookup, the
                                    // reverse of setreward's order.
                                    ItemStack held = player.m_21205_().m_41777_();
                                    // An empty hand ends the command with 0, so an empty repeat
                                    // reward can only be set through clearrewards.
                                    if (held.m_41619_()) {
                                        ctx.getSource().m_81352_(
                                                Component.m_237113_("[MissionSystem] ")
                                                        .m_7220_(Component.m_237113_("Hold an item to set as repeat reward.")
                                                                .m_130938_(s -> s.m_131136_(true).m_178520_(0xFFAA00))));
                                        return 0;
                                    }

                                    // The zone-wide repeat reward is what viewrewards shows as
                                    // "Repeat Reward".
                                    zone.setRepeatReward(held);
                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                    ctx.getSource().m_288197_(() ->
                                            Component.m_237113_("[MissionSystem] ")
                                                    .m_7220_(Component.m_237113_("Repeat reward set for ").m_130938_(s -> s.m_131136_(true).m_178520_(0x88AAFF)))
                                                    .m_7220_(Component.m_237113_("zone "))
                                                    .m_7220_(Component.m_237113_(name).m_130938_(s -> s.m_131136_(true))), false);

                                    return 1;
                                })
                                .then(Commands.m_82129_("grade", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // Same checks as the zone-only branch, with a grade
                                            // word added.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            String grade = StringArgumentType.getString(ctx, "grade");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(
                                                        Component.m_237113_("[MissionSystem] ")
                                                                .m_7220_(Component.m_237113_("Zone not found.").m_130938_(s -> s.m_131136_(true).m_178520_(0xFF4444))));
                                                return 0;
                                            }
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            ItemStack held = player.m_21205_().m_41777_();
                                            if (held.m_41619_()) {
                                                ctx.getSource().m_81352_(
                                                        Component.m_237113_("[MissionSystem] ")
                                                                .m_7220_(Component.m_237113_("Hold an item to set as repeat reward.")
                                                                        .m_130938_(s -> s.m_131136_(true).m_178520_(0xFFAA00))));
                                                return 0;
                                            }
                                            // The grade "default", in any case, routes to the
                                            // zone-wide repeat reward: "DEFAULT" calls
                                            // setRepeatReward, while any other word such as
                                            // "grade1" calls setRepeatRewardForGrade.
                                            if ("default".equalsIgnoreCase(grade)) {
                                                zone.setRepeatReward(held);
                                            } else {
                                                zone.setRepeatRewardForGrade(grade, held);
                                            }

                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            // The reply adds the grade exactly as typed, so
                                            // "default" appears as the grade even though the
                                            // zone-wide reward was set.
                                            ctx.getSource().m_288197_(() ->
                                                    Component.m_237113_("[MissionSystem] ")
                                                            .m_7220_(Component.m_237113_("Repeat reward set for ").m_130938_(s -> s.m_131136_(true).m_178520_(0x88AAFF)))
                                                            .m_7220_(Component.m_237113_("zone "))
                                                            .m_7220_(Component.m_237113_(name).m_130938_(s -> s.m_131136_(true)))
                                                            .m_7220_(Component.m_237113_(" (grade="))
                                                            .m_7220_(Component.m_237113_(grade).m_130938_(s -> s.m_131136_(true)))
                                                            .m_7220_(Component.m_237113_(")")), false);
                                            return 1;
                                        })
                                        .then(Commands.m_82129_("nbt", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    // This branch takes a greedy NBT string after the
                                                    // grade.
                                                    String name = StringArgumentType.getString(ctx, "zone");
                                                    String grade = StringArgumentType.getString(ctx, "grade");
                                                    String nbtStr = StringArgumentType.getString(ctx, "nbt");
                                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                                    if (zone == null) {
                                                        ctx.getSource().m_81352_(
                                                                Component.m_237113_("[MissionSystem] ")
                                                                        .m_7220_(Component.m_237113_("Zone not found.").m_130938_(s -> s.m_131136_(true).m_178520_(0xFF4444))));
                                                        return 0;
                                                    }
                                                    ServerPlayer player = ctx.getSource().m_81375_();
                                                    ItemStack held = player.m_21205_().m_41777_();
                                                    // Here the zone lookup and the empty-hand check both
                                                    // run before the NBT parse, so an unknown zone or an
                                                    // empty hand is reported first.
                                                    if (held.m_41619_()) {
                                                        ctx.getSource().m_81352_(
                                                                Component.m_237113_("[MissionSystem] ")
                                                                        .m_7220_(Component.m_237113_("Hold an item to set as repeat reward.")
                                                                                .m_130938_(s -> s.m_131136_(true).m_178520_(0xFFAA00))));
                                                        return 0;
                                                    }
                                                    try {
                                                        // The parsed tag is applied to the held stack before
                                                        // it is stored, and parse errors end with 0 and no
                                                        // save.
                                                        held.m_41751_(TagParser.m_129359_(nbtStr));
                                                    } catch (Exception e) {
                                                        ctx.getSource().m_81352_(
                                                                Component.m_237113_("[MissionSystem] ")
                                                                        .m_7220_(Component.m_237113_("Invalid NBT! " + e.getMessage())
                                                                                .m_130938_(s -> s.m_131136_(true).m_178520_(0xFF4444))));
                                                        return 0;
                                                    }
                                                    // The same "default" rule as above picks between the
                                                    // zone-wide and the per-grade repeat reward.
                                                    if ("default".equalsIgnoreCase(grade)) {
                                                        zone.setRepeatReward(held);
                                                    } else {
                                                        zone.setRepeatRewardForGrade(grade, held);
                                                    }
                                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                                    ctx.getSource().m_288197_(() ->
                                                            Component.m_237113_("[MissionSystem] ")
                                                                    .m_7220_(Component.m_237113_("Repeat reward (with NBT) set for ").m_130938_(s -> s.m_131136_(true).m_178520_(0x88AAFF)))
                                                                    .m_7220_(Component.m_237113_("zone "))
                                                                    .m_7220_(Component.m_237113_(name).m_130938_(s -> s.m_131136_(true)))
                                                                    .m_7220_(Component.m_237113_(" (grade="))
                                                                    .m_7220_(Component.m_237113_(grade).m_130938_(s -> s.m_131136_(true)))
                                                                    .m_7220_(Component.m_237113_(")")), false);
                                                    return 1;
                                                })
                                        )
                                )
                                .then(Commands.m_82129_("nbt", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            // Zone-wide repeat reward with NBT, with no grade
                                            // involved.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            String nbtStr = StringArgumentType.getString(ctx, "nbt");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(
                                                        Component.m_237113_("[MissionSystem] ")
                                                                .m_7220_(Component.m_237113_("Zone not found.").m_130938_(s -> s.m_131136_(true).m_178520_(0xFF4444))));
                                                return 0;
                                            }
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            ItemStack held = player.m_21205_().m_41777_();
                                            // Same empty-hand check as the other repeat-reward
                                            // branches.
                                            if (held.m_41619_()) {
                                                ctx.getSource().m_81352_(
                                                        Component.m_237113_("[MissionSystem] ")
                                                                .m_7220_(Component.m_237113_("Hold an item to set as repeat reward.")
                                                                        .m_130938_(s -> s.m_131136_(true).m_178520_(0xFFAA00))));
                                                return 0;
                                            }
                                            try {
                                                // The parse runs after the zone and hand checks,
                                                // matching the grade NBT branch.
                                                held.m_41751_(TagParser.m_129359_(nbtStr));
                                            } catch (Exception e) {
                                                ctx.getSource().m_81352_(
                                                        Component.m_237113_("[MissionSystem] ")
                                                                .m_7220_(Component.m_237113_("Invalid NBT! " + e.getMessage())
                                                                        .m_130938_(s -> s.m_131136_(true).m_178520_(0xFF4444))));
                                                return 0;
                                            }
                                            // Always the zone-wide repeat reward here, since there
                                            // is no grade argument.
                                            zone.setRepeatReward(held);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() ->
                                                    Component.m_237113_("[MissionSystem] ")
                                                            .m_7220_(Component.m_237113_("Repeat reward (with NBT) set for ").m_130938_(s -> s.m_131136_(true).m_178520_(0x88AAFF)))
                                                            .m_7220_(Component.m_237113_("zone "))
                                                            .m_7220_(Component.m_237113_(name).m_130938_(s -> s.m_131136_(true))), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("viewrewards")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // viewrewards only reads the two zone-wide rewards.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }

                                    // Shows the reward setreward stores, the one that is paid.
                                    ItemStack quest = zone.getReward();
                                    // Per-grade rewards are not included; viewgraderewards lists
                                    // those.
                                    ItemStack repeat = zone.getRepeatReward();

                                    // An empty stack prints "None"; any other stack prints its
                                    // name text, so tags added through NBT do not show.
                                    String questName = quest.m_41619_() ? "None" : quest.m_41786_().getString();
                                    String repeatName = repeat.m_41619_() ? "None" : repeat.m_41786_().getString();

                                    // Both rewards go into one message, with line breaks inside
                                    // the text.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Zone '" + name + "' Rewards:\n" +
                                                    "• Quest Reward: " + questName + "\n" +
                                                    "• Repeat Reward: " + repeatName), false);

                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("viewgraderewards")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // viewgraderewards lists the reward stored in each grade
                                    // config.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }

                                    Map<String, MissionZone.GradeConfig> configs = zone.getGradeConfigs();
                                    // An empty config map gets its own message and still returns
                                    // 1.
                                    if (configs.isEmpty()) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("No grade-specific rewards set for this zone."), false);
                                        return 1;
                                    }

                                    // The header names the zone; each grade then adds one line to
                                    // the same builder.
                                    StringBuilder msg = new StringBuilder("Grade Rewards for zone '" + name + "':");
                                    for (Map.Entry<String, MissionZone.GradeConfig> entry : configs.entrySet()) {
                                        String grade = entry.getKey();
                                        // The reward is read straight from the config's reward
                                        // field.
                                        ItemStack reward = entry.getValue().reward;
                                        // Every grade with a config is listed, including those
                                        // whose reward is empty, which print "None". Example line:
                                        // "• grade1: Diamond Sword".
                                        String rewardName = reward.m_41619_() ? "None" : reward.m_41786_().getString();
                                        msg.append("\n• ").append(grade).append(": ").append(rewardName);
                                    }

                                    ctx.getSource().m_288197_(() -> Component.m_237113_(msg.toString()), false);
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("setmob")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("grade", StringArgumentType.word())
                                        .then(Commands.m_82129_("mob_id", ResourceLocationArgument.m_106984_())
                                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                        .then(Commands.m_82129_("buffs", StringArgumentType.greedyString())
                                                                .executes(ctx -> {
                                                                    // The buff list is a greedy string split on single
                                                                    // spaces: "minecraft:speed minecraft:strength" gives
                                                                    // two entries, while two spaces in a row give an
                                                                    // empty entry between them.
                                                                    String name = StringArgumentType.getString(ctx, "zone");
                                                                    String grade = StringArgumentType.getString(ctx, "grade");
                                                                    ResourceLocation mobId = ResourceLocationArgument.m_107011_(ctx, "mob_id");
                                                                    // count is declared with integer(1), so at least one
                                                                    // mob is requested.
                                                                    int count = IntegerArgumentType.getInteger(ctx, "count");
                                                                    String[] buffs = StringArgumentType.getString(ctx, "buffs").split(" ");

                                                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                                                    if (zone == null) {
                                                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                                        return 0;
                                                                    }

                                                                    // The mob id, count and split buff words are handed
                                                                    // to setMobSpawnForGrade together; none of them is
                                                                    // checked against a registry here.
                                                                    zone.setMobSpawnForGrade(grade, mobId, count, buffs);
                                                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                                                    // The confirmation names the zone and grade but not
                                                                    // the mob.
                                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Mob set for zone: " + name + " (grade " + grade + ")"), false);
                                                                    return 1;
                                                                })
                                                        )
                                                )
                                        )
                                )
                        )
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("grade", StringArgumentType.word())
                                        .then(Commands.m_82129_("mob_id", ResourceLocationArgument.m_106984_())
                                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                        .then(Commands.m_82129_("buffs", StringArgumentType.greedyString())
                                                                .executes(ctx -> {
                                                                    // This branch repeats the same arguments and steps
                                                                    // under the same setmob literal.
                                                                    String name = StringArgumentType.getString(ctx, "zone");
                                                                    String grade = StringArgumentType.getString(ctx, "grade");
                                                                    ResourceLocation mobId = ResourceLocationArgument.m_107011_(ctx, "mob_id");
                                                                    int count = IntegerArgumentType.getInteger(ctx, "count");
                                                                    String[] buffs = StringArgumentType.getString(ctx, "buffs").split(" ");

                                                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                                                    if (zone == null) {
                                                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                                        return 0;
                                                                    }

                                                                    // The call and its arguments are identical to the
                                                                    // branch above; only the reply wording differs.
                                                                    zone.setMobSpawnForGrade(grade, mobId, count, buffs);
                                                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Mob for grade " + grade + " set in zone: " + name), false);
                                                                    return 1;
                                                                })
                                                        )
                                                )
                                        )
                                )
                        )
                )

                .then(Commands.m_82127_("removemob")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("grade", StringArgumentType.word())
                                        .then(Commands.m_82129_("mob_id", ResourceLocationArgument.m_106984_())
                                                .executes(ctx -> {
                                                    // removemob removes mob entries from one grade of
                                                    // one zone by mob id.
                                                    String zoneName = StringArgumentType.getString(ctx, "zone");
                                                    String grade = StringArgumentType.getString(ctx, "grade");
                                                    ResourceLocation mobId = ResourceLocationArgument.m_107011_(ctx, "mob_id");

                                                    MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                                    if (zone == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                        return 0;
                                                    }

                                                    // getGradeConfig returning null or a config with no
                                                    // mob entries both end with "No mobs set for that
                                                    // grade." and 0.
                                                    MissionZone.GradeConfig config = zone.getGradeConfig(grade);
                                                    if (config == null || config.mobSpawns.isEmpty()) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("No mobs set for that grade."));
                                                        return 0;
                                                    }

                                                    // Sizes before and after the removal are compared
                                                    // because removeIf's own boolean result is not used.
                                                    int before = config.mobSpawns.size();
                                                    // Every entry with a matching id is removed, not
                                                    // just the first: for [zombie, skeleton, zombie]
                                                    // removing zombie leaves [skeleton], so before is 3
                                                    // and after is 1. Entries with a null id are skipped
                                                    // rather than compared.
                                                    config.mobSpawns.removeIf(mob -> mob.mobId != null && mob.mobId.equals(mobId));
                                                    int after = config.mobSpawns.size();

                                                    // save runs before the before/after check, so it
                                                    // also runs when nothing matched.
                                                    MissionZoneManager.save(ctx.getSource().m_81377_());

                                                    // Equal sizes mean no entry had that id; the command
                                                    // then reports failure with 0.
                                                    if (before == after) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("No such mob found for that grade."));
                                                        return 0;
                                                    }

                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Removed mob " + mobId + " from grade " + grade + " in zone " + zoneName), false);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )

                .then(Commands.m_82127_("setmaxplayers")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(-1))
                                        .executes(ctx -> {
                                            // count is declared with integer(-1), so -1 is the
                                            // only negative value that parses.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            int count = IntegerArgumentType.getInteger(ctx, "count");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }

                                            // The value is stored as given; a negative one is read
                                            // by info as no limit.
                                            zone.setMaxPlayers(count);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            // A negative count prints "∞" in the reply, e.g. -1
                                            // gives "Max players set to ∞".
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Max players set to " + (count < 0 ? "∞" : count)), false);
                                            return 1;
                                        })
                                )
                        )
                )

                // Set minimum required players to trigger
                .then(Commands.m_82127_("setminplayers")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("min", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            // min is declared with integer(1), so at least one
                                            // player is always required.
                                            int min = IntegerArgumentType.getInteger(ctx, "min");

                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(
                                                        Component.m_237113_("[MissionSystem] ")
                                                                .m_7220_(Component.m_237113_("Zone not found.")
                                                                        .m_130938_(style -> style.m_131136_(true).m_178520_(0xFF4444)))
                                                );
                                                return 0;
                                            }

                                            // setMinPlayers stores the lower bound; no check
                                            // against the zone's maximum is made here.
                                            zone.setMinPlayers(min);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());

                                            // The confirmation follows the prefix-and-styled-part
                                            // layout with the zone name inside the message.
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[MissionSystem] ")
                                                    .m_7220_(Component.m_237113_("Minimum players set to " + min + " for zone: " + name)
                                                            .m_130938_(style -> style.m_131136_(true).m_178520_(0x44FF66))), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("setveilblock")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("block_id", ResourceLocationArgument.m_106984_())
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            // The block id only has to parse as a resource
                                            // location; it is not checked against the block
                                            // registry here.
                                            ResourceLocation blockId = ResourceLocationArgument.m_107011_(ctx, "block_id");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            // The id is stored as its string form, e.g.
                                            // minecraft:glass.
                                            zone.setVeilBlockId(blockId.toString());
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            // Setting the block does not rebuild a veil that is
                                            // already standing.
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Veil block set to: " + blockId), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("setveilmode")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("mode", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            // The mode is lower-cased before the check, so
                                            // "Always" is accepted here, unlike setrewardmode.
                                            String mode = StringArgumentType.getString(ctx, "mode").toLowerCase();

                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            // The level is the source's level, and it is fetched
                                            // before the zone check.
                                            ServerLevel level = ctx.getSource().m_81372_();

                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }

                                            // Only "always" and "mission" pass; anything else ends
                                            // with 0 before any change.
                                            if (!mode.equals("always") && !mode.equals("mission")) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Invalid mode. Use 'always' or 'mission'."));
                                                return 0;
                                            }

                                            boolean toAlways = mode.equals("always");

                                            // The mode is stored and saved before the veil is
                                            // shown or taken down.
                                            zone.setVeilMode(mode);

                                            MissionZoneManager.save(ctx.getSource().m_81377_());

                                            // Choosing "always" marks the veil as up and spawns it
                                            // at once.
                                            if (toAlways) {
                                                zone.setVeilUp(true);
                                                ZoneDetectionHandler.spawnVeil(level, zone);
                                            } else {
                                                // Choosing "mission" marks the veil as down and
                                                // removes any veil standing in this level.
                                                zone.setVeilUp(false);
                                                ZoneDetectionHandler.removeVeil(level, zone);
                                            }

                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Veil mode set to: " + mode), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("settoken")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // settoken uses the held stack as the zone's required token.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);

                                    if (zone == null) {
                                        // Both parts of this error message use the same style
                                        // lambda.
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found: ")
                                                .m_130938_(s -> s.m_131140_(ChatFormatting.RED))
                                                .m_7220_(Component.m_237113_(name).m_130938_(s -> s.m_131140_(ChatFormatting.RED))));
                                        return 0;
                                    }

                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // The main-hand stack is read only after the zone lookup has
                                    // succeeded.
                                    ItemStack held = player.m_21205_().m_41777_();

                                    // An empty hand ends with 0, so a token is never set to an
                                    // empty stack by this command.
                                    if (held.m_41619_()) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Hold an item in your main hand to set as the token.")
                                                .m_130938_(s -> s.m_131140_(ChatFormatting.RED)));
                                        return 0;
                                    }

                                    // setRequiredToken receives the stack taken from the player's
                                    // main hand.
                                    zone.setRequiredToken(held);
                                    MissionZoneManager.save(ctx.getSource().m_81377_());

                                    // The reply shows the zone name, then the held item's name
                                    // text in a different style.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Token for zone '")
                                            .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN))
                                            .m_7220_(Component.m_237113_(name).m_130938_(s -> s.m_131140_(ChatFormatting.GREEN)))
                                            .m_7220_(Component.m_237113_("' set to "))
                                            .m_7220_(held.m_41786_().m_6881_().m_130938_(s -> s.m_131140_(ChatFormatting.GOLD))), false);
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("showradius")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Zone-name suggestions are rebuilt from getAllZones each time
                                    // they are requested, so new zones appear straight away; they
                                    // only suggest and do not restrict what can be typed.
                                    for (MissionZone z : MissionZoneManager.getAllZones()) {
                                        builder.suggest(z.getName());
                                    }
                                    return builder.buildFuture();
                                })
                                .then(Commands.m_82129_("color", StringArgumentType.greedyString())
                                        .suggests((ctx, builder) -> {
                                            // Colour suggestions combine the names ParticleUtil
                                            // supports with six fixed hex examples.
                                            for (String name : ParticleUtil.supportedColorNames()) {
                                                builder.suggest(name);
                                            }
                                            builder.suggest("#FF0000");
                                            builder.suggest("#00FF00");
                                            builder.suggest("#0000FF");
                                            builder.suggest("#FFFF00");
                                            builder.suggest("#FF00FF");
                                            builder.suggest("#00FFFF");
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            String zoneName = StringArgumentType.getString(ctx, "zone");
                                            // The colour is a greedy string, so everything after
                                            // the zone name is taken as the colour text.
                                            String color = StringArgumentType.getString(ctx, "color");
                                            // The player is looked up before the zone, so a
                                            // non-player source fails even for an unknown zone.
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            MissionZone zone = MissionZoneManager.getZoneByName(zoneName);

                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found: " + zoneName));
                                                return 0;
                                            }
                                            // isValidColor decides what is accepted; the error
                                            // lists the same names the suggestions offer.
                                            if (!ParticleUtil.isValidColor(color)) {
                                                String names = String.join(", ", ParticleUtil.supportedColorNames());
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        "Invalid color. Use a named color (" + names + ") or a hex like #RRGGBB."
                                                ));
                                                return 0;
                                            }

                                            // The preview is drawn in the player's level, not
                                            // necessarily in the zone's stored dimension.
                                            ServerLevel level = player.m_284548_();
                                            BlockPos center = zone.getCenter();
                                            int radius = zone.getRadius();
                                            // As in setradius, the circle is drawn at radius - 1,
                                            // e.g. a radius of 20 draws at 19. No clearPreview
                                            // runs first, so an earlier preview for the zone is
                                            // left as it is.
                                            ParticleUtil.drawCircle(level, center, radius - 1, color, zone.getName());
                                            // savePreviews is called with the server right after
                                            // drawing; setradius draws without this call.
                                            ParticleUtil.savePreviews(ctx.getSource().m_81377_());

                                            // The reply echoes the colour text exactly as typed.
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Radius preview displayed in " + color + "."), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("clearcircles")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    for (MissionZone z : MissionZoneManager.getAllZones()) {
                                        builder.suggest(z.getName());
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    // No zone lookup is made, so any name is accepted and the
                                    // reply claims success either way.
                                    String zoneName = StringArgumentType.getString(ctx, "zone");
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    ServerLevel level = player.m_284548_();
                                    // The preview is cleared by name in the player's level only.
                                    ParticleUtil.clearPreview(level, zoneName);

                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Radius preview cleared for zone: " + zoneName), false);
                                    // Always returns 1, as there is no error path apart from a
                                    // non-player source.
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("lock")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }
                                    // Locking sets the flag, cancels any running countdown for the
                                    // zone and clears the host, all before the save.
                                    zone.setLocked(true);
                                    // The countdown is cleared by zone name through
                                    // MissionZoneManager, not on the zone object.
                                    MissionZoneManager.clearCountdown(zone.getName());
                                    // A null host is what info shows as "none".
                                    zone.setHost(null);
                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                    // The console line prints the locked flag read back after
                                    // saving.
                                    System.out.println("[LOCK-DEBUG] lock cmd → zone=" + zone.getName() + " locked=" + zone.isLocked());
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Zone locked and active countdown canceled."), false);
                                    return 1;
                                })
                        )
                )
                .then(Commands.m_82127_("unlock")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }
                                    // Unlocking only clears the flag; the host and any countdown
                                    // are left untouched.
                                    zone.setLocked(false);
                                    MissionZoneManager.save(ctx.getSource().m_81377_());
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Zone unlocked."), false);
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("addattribute")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("grade", StringArgumentType.word())
                                        .then(Commands.m_82129_("attribute", ResourceLocationArgument.m_106984_())
                                                .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg())
                                                        .executes(ctx -> {
                                                            // addattribute adds one attribute value to the mob
                                                            // entry at the end of a grade's mob list.
                                                            String zoneName = StringArgumentType.getString(ctx, "zone");
                                                            String grade = StringArgumentType.getString(ctx, "grade");
                                                            ResourceLocation attribute = ResourceLocationArgument.m_107011_(ctx, "attribute");
                                                            // The value is a double with no bounds, so negative
                                                            // or fractional values are accepted.
                                                            double value = DoubleArgumentType.getDouble(ctx, "value");

                                                            MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                                            if (zone == null) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                                return 0;
                                                            }

                                                            // The grade config is read from getGradeConfigs
                                                            // directly, whereas removemob uses getGradeConfig.
                                                            MissionZone.GradeConfig cfg = zone.getGradeConfigs().get(grade);
                                                            // A missing grade or an empty mob list ends with 0,
                                                            // so the get below always has at least one entry to
                                                            // read.
                                                            if (cfg == null || cfg.mobSpawns.isEmpty()) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("No mobs found for grade '" + grade + "' in zone '" + zoneName + "'."));
                                                                return 0;
                                                            }

                                                            // Only the last entry in mobSpawns receives the
                                                            // attribute; with three mobs listed, index 2 is
                                                            // changed.
                                                            MissionZone.GradeConfig.MobSpawnData lastMob = cfg.mobSpawns.get(cfg.mobSpawns.size() - 1);
                                                            // Attributes are appended with no duplicate check,
                                                            // so the same attribute can appear more than once on
                                                            // that mob.
                                                            lastMob.attributes.add(new MissionZone.GradeConfig.MobSpawnData.AttributeModifierData(
                                                                    attribute.toString(), value));
                                                            MissionZoneManager.save(ctx.getSource().m_81377_());

                                                            // The reply names the attribute, value and grade but
                                                            // not the mob id.
                                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                                    "Added attribute '" + attribute + "' = " + value + " to last mob in grade '" + grade + "'."), false);
                                                            return 1;
                                                        })
                                                )
                                        )
                                )
                        )
                )

                .then(Commands.m_82127_("removeattribute")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("grade", StringArgumentType.word())
                                        .then(Commands.m_82129_("attribute", ResourceLocationArgument.m_106984_())
                                                .executes(ctx -> {
                                                    // removeattribute works on the same last mob entry
                                                    // that addattribute changes.
                                                    String zoneName = StringArgumentType.getString(ctx, "zone");
                                                    String grade = StringArgumentType.getString(ctx, "grade");
                                                    ResourceLocation attribute = ResourceLocationArgument.m_107011_(ctx, "attribute");
                                                    MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                                    if (zone == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                        return 0;
                                                    }
                                                    MissionZone.GradeConfig cfg = zone.getGradeConfigs().get(grade);
                                                    if (cfg == null || cfg.mobSpawns.isEmpty()) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("No mobs found for grade '" + grade + "' in zone '" + zoneName + "'."));
                                                        return 0;
                                                    }
                                                    // Same last-entry rule as addattribute: the entry at
                                                    // index size - 1.
                                                    MissionZone.GradeConfig.MobSpawnData lastMob = cfg.mobSpawns.get(cfg.mobSpawns.size() - 1);
                                                    // Every attribute entry whose id matches is removed,
                                                    // so duplicates added earlier all go together.
                                                    boolean removed = lastMob.attributes.removeIf(attr -> attr.attribute.equals(attribute.toString()));
                                                    // Save and success happen only when something was
                                                    // removed; otherwise the command ends with 0 and
                                                    // nothing is saved.
                                                    if (removed) {
                                                        MissionZoneManager.save(ctx.getSource().m_81377_());
                                                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                                "Removed attribute '" + attribute + "' from last mob in grade '" + grade + "'."), false);
                                                        return 1;
                                                    } else {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Attribute not found on last mob."));
                                                        return 0;
                                                    }
                                                })
                                        )
                                )
                        )
                )

                .then(Commands.m_82127_("setfaction")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("tag", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // setfaction passes the tag to setFaction; addfaction
                                            // below uses a different zone method for the same kind
                                            // of tag.
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            String tag = StringArgumentType.getString(ctx, "tag");
                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            // The tag is stored exactly as typed as a single word.
                                            zone.setFaction(tag);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Faction set to: " + tag), false);
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("addfaction")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("tag", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            String tag = StringArgumentType.getString(ctx, "tag");

                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }

                                            // The tag is passed to addFaction as typed; only the
                                            // reply below uses prettyFactionName.
                                            zone.addFaction(tag);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());

                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Added faction: ")
                                                    .m_7220_(Component.m_237113_(ZoneDetectionHandler.prettyFactionName(tag)).m_130938_(style -> style.m_131136_(true).m_178520_(0x44FF66)))
                                                    .m_7220_(Component.m_237113_(" to zone " + name)), false);

                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("removefaction")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("tag", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            String tag = StringArgumentType.getString(ctx, "tag");

                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }

                                            // removeFaction's result is not checked, so a tag the
                                            // zone never had still saves and reports success.
                                            zone.removeFaction(tag);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());

                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Removed faction: ")
                                                    .m_7220_(Component.m_237113_(ZoneDetectionHandler.prettyFactionName(tag)).m_130938_(style -> style.m_131136_(true).m_178520_(0xFF4444)))
                                                    .m_7220_(Component.m_237113_(" from zone " + name)), false);
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("addtechnique")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("tag", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            String tag = StringArgumentType.getString(ctx, "tag");

                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }

                                            // The tag is passed to addRequiredTechnique as typed;
                                            // the reply shows it through prettyTechniqueName.
                                            zone.addRequiredTechnique(tag);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());

                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Added technique: ")
                                                    .m_7220_(Component.m_237113_(ZoneDetectionHandler.prettyTechniqueName(tag)).m_130938_(style -> style.m_131136_(true).m_178520_(0x44BBFF)))
                                                    .m_7220_(Component.m_237113_(" to zone " + name)), false);

                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("removetechnique")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("tag", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "zone");
                                            String tag = StringArgumentType.getString(ctx, "tag");

                                            MissionZone zone = MissionZoneManager.getZoneByName(name);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }

                                            // As with factions, the result is not checked and the
                                            // reply always reports removal.
                                            zone.removeRequiredTechnique(tag);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());

                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Removed technique: ")
                                                    .m_7220_(Component.m_237113_(ZoneDetectionHandler.prettyTechniqueName(tag)).m_130938_(style -> style.m_131136_(true).m_178520_(0xFFAA44)))
                                                    .m_7220_(Component.m_237113_(" from zone " + name)), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("export")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    // The player is looked up first, so a non-player source cannot
                                    // export.
                                    ServerPlayer player = ctx.getSource().m_81375_();

                                    // A failed check on the player ends the export with 0 before
                                    // anything is written.
                                    if (!player.m_20310_(2)) {
                                        ctx.getSource().m_81352_(
                                                Component.m_237113_("[MissionSystem] ")
                                                        .m_7220_(Component.m_237113_("You do not have permission to use this command.")
                                                                .m_130938_(style -> style.m_131136_(true).m_178520_(0xFF4444)))
                                        );
                                        return 0;
                                    }

                                    // exportZone reports success as a boolean, and the command
                                    // returns it as 1 or 0.
                                    boolean success = MissionZoneManager.exportZone(name, player.f_8924_);

                                    if (success) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("[MissionSystem] ")
                                                .m_7220_(Component.m_237113_("Zone exported to jjk_mission_exports/" + name + ".json")
                                                        .m_130938_(style -> style.m_131136_(true).m_178520_(0x44FF66))), false);
                                    } else {
                                        ctx.getSource().m_81352_(
                                                Component.m_237113_("[MissionSystem] ")
                                                        .m_7220_(Component.m_237113_("Failed to export zone: " + name)
                                                                .m_130938_(style -> style.m_131136_(true).m_178520_(0xFF4444)))
                                        );
                                    }

                                    // The command result mirrors the export result: 1 when
                                    // exportZone returned true, 0 otherwise.
                                    return success ? 1 : 0;
                                })
                        )
                )

                .then(Commands.m_82127_("addtechnique")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("tag", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // This branch reads the same zone and tag arguments as
                                            // the addtechnique branch above.
                                            String zoneName = StringArgumentType.getString(ctx, "zone");
                                            String tag = StringArgumentType.getString(ctx, "tag");
                                            // Fails for non-player sources
                                            ctx.getSource().m_81375_();
                                            MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            // The tag is stored with the same addRequiredTechnique
                                            // call as above.
                                            zone.addRequiredTechnique(tag);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            // This reply shows the raw tag rather than
                                            // prettyTechniqueName, with one style applied to the
                                            // whole message.
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Added required technique tag: ").m_130946_(tag).m_130938_(style -> style.m_131136_(true).m_178520_(0x00AAFF)), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("removetechnique")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .then(Commands.m_82129_("tag", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // Same arguments and lookup as the removetechnique
                                            // branch above.
                                            String zoneName = StringArgumentType.getString(ctx, "zone");
                                            String tag = StringArgumentType.getString(ctx, "tag");
                                            // Fails for non-player sources
                                            ctx.getSource().m_81375_();
                                            MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                            if (zone == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                                return 0;
                                            }
                                            zone.removeRequiredTechnique(tag);
                                            MissionZoneManager.save(ctx.getSource().m_81377_());
                                            // The raw tag is shown here as well, styled with a
                                            // different colour value from the add reply.
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Removed required technique tag: ").m_130946_(tag).m_130938_(style -> style.m_131136_(true).m_178520_(0xFF5555)), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("viewtechniques")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    String zoneName = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }
                                    // The list of technique tags is shown as stored, joined with a
                                    // comma and a space.
                                    List<String> techniques = zone.getRequiredTechniques();
                                    // An empty list gets its own message and still returns 1.
                                    if (techniques.isEmpty()) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("No required techniques set."), false);
                                    } else {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("Required Techniques: " + String.join(", ", techniques)), false);
                                    }
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("viewgrades")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    String zoneName = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }
                                    // The grades shown come from getLockedGrades, printed under
                                    // the heading "Required Grades".
                                    List<String> grades = zone.getLockedGrades();
                                    if (grades.isEmpty()) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("No required grades set."), false);
                                    } else {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("Required Grades: " + String.join(", ", grades)), false);
                                    }
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("import")
                        .then(Commands.m_82129_("filename", StringArgumentType.word())
                                .executes(ctx -> {
                                    // The filename is a word argument, so it can carry an
                                    // extension such as arena.json but no path separator or space.
                                    String filename = StringArgumentType.getString(ctx, "filename");
                                    ServerPlayer player = ctx.getSource().m_81375_();

                                    // Same player check as export, applied before any file is
                                    // read.
                                    if (!player.m_20310_(2)) {
                                        ctx.getSource().m_81352_(
                                                Component.m_237113_("[MissionSystem] ")
                                                        .m_7220_(Component.m_237113_("You do not have permission to use this command.")
                                                                .m_130938_(style -> style.m_131136_(true).m_178520_(0xFF4444)))
                                        );
                                        return 0;
                                    }

                                    // importZone reports success as a boolean, and the result
                                    // below is 1 or 0 to match.
                                    boolean success = MissionZoneManager.importZone(filename, player.f_8924_);

                                    if (success) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("[MissionSystem] ")
                                                .m_7220_(Component.m_237113_("Zone imported from jjk_mission_exports/" + filename)
                                                        .m_130938_(style -> style.m_131136_(true).m_178520_(0x44FF66))), false);
                                    } else {
                                        ctx.getSource().m_81352_(
                                                Component.m_237113_("[MissionSystem] ")
                                                        .m_7220_(Component.m_237113_("Failed to import zone: " + filename)
                                                                .m_130938_(style -> style.m_131136_(true).m_178520_(0xFF4444)))
                                        );
                                    }

                                    return success ? 1 : 0;
                                })
                        )
                )

                .then(Commands.m_82127_("forcestart")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // forcestart runs the mission spawn for a zone directly.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }

                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // spawnMissionMob is given the calling player and the zone;
                                    // this command makes no lock, host, player-count or token
                                    // checks of its own.
                                    ZoneDetectionHandler.spawnMissionMob(player, zone);

                                    // The reply always reports a forced start once spawnMissionMob
                                    // has returned.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Forced mission start for zone: " + name), false);
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("debug")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .executes(ctx -> {
                                    // debug gathers zone settings, mob lists, buffs and rewards
                                    // into one text block.
                                    String name = StringArgumentType.getString(ctx, "zone");
                                    MissionZone zone = MissionZoneManager.getZoneByName(name);
                                    if (zone == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Zone not found."));
                                        return 0;
                                    }
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    BlockPos center = zone.getCenter();

                                    StringBuilder msg = new StringBuilder();
                                    // The format string holds seven values in order: name, radius,
                                    // the three centre coordinates, the always-on veil flag, the
                                    // token id, the locked flag and the dimension.
                                    msg.append(String.format("[Debug] Zone: %s\nRadius: %d\nCenter: (%d, %d, %d)\nVeilAlwaysOn: %s\nToken: %s\nLocked: %s\nDimension: %s\n",
                                            zone.getName(), zone.getRadius(),
                                            center.m_123341_(), center.m_123342_(), center.m_123343_(),
                                            zone.isVeilAlwaysOn(), zone.getRequiredTokenId(),
                                            zone.isLocked(), zone.getDimension().toString()));

                                    // Each grade config adds a "Grade:" line followed by one
                                    // indented line per mob entry.
                                    for (Map.Entry<String, MissionZone.GradeConfig> entry : zone.getGradeConfigs().entrySet()) {
                                        String grade = entry.getKey();
                                        MissionZone.GradeConfig cfg = entry.getValue();
                                        msg.append("Grade: ").append(grade).append("\n");
                                        for (MissionZone.GradeConfig.MobSpawnData mob : cfg.mobSpawns) {
                                            // A null mob id prints "null", and buffs are joined
                                            // with single spaces: e.g. "  Mob: minecraft:zombie x3
                                            // Buffs: minecraft:speed".
                                            msg.append("  Mob: ").append(mob.mobId != null ? mob.mobId.toString() : "null")
                                                    .append(" x").append(mob.count)
                                                    .append(" Buffs: ").append(String.join(" ", mob.buffs)).append("\n");
                                        }
                                    }

                                    // A second pass over the same grade keys lists the buff ids
                                    // stored for each grade.
                                    for (String grade : zone.getGradeConfigs().keySet()) {
                                        msg.append("Buffs for ").append(grade).append(": ").append(String.join(" ", zone.getBuffsForGrade(grade))).append("\n");
                                    }
                                    // The per-grade rewards are appended through their toString
                                    // form in one line.
                                    msg.append("Rewards per Grade: ").append(zone.getRewardsPerGrade()).append("\n");

                                    // The finished text is sent to the calling player directly
                                    // rather than through the source reply used by the other
                                    // subcommands.
                                    player.m_213846_(Component.m_237113_(msg.toString()));
                                    return 1;
                                })
                        )
                )

        );
    }

    /**
     * Spawns a single mob of the given type at the calling player's position and applies each
     * listed effect before adding it to the level. It returns 1 after spawning, or 0 when the
     * source is not a player, the id names no suitable entity type, or the entity made is not a
     * Mob.
     */
    private static int spawnWithBuffs(CommandSourceStack source, ResourceLocation mobId, List<String> buffs) {
        ServerLevel level = source.m_81372_();
        BlockPos pos;

        // The player lookup is wrapped here because a non-player source raises a
        // CommandSyntaxException, which is turned into a readable error and a 0 result.
        try {
            pos = source.m_81375_().m_20183_();
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }

        // The entity type comes from the Forge registry; an unknown id gives null and falls
        // through to the "Invalid mob ID" error at the end.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(mobId);

        // Both a known type and the further check on it are required before any entity is made.
        if (type != null && type.m_20654_()) {
            Entity entity = type.m_20615_(level);
            // Only entities that are Mob instances get positioned, buffed and added; any other
            // entity type ends with "Mob spawn failed.".
            if (entity instanceof Mob mob) {
                // The mob is placed at the integer block coordinates of the player's position.
                mob.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());

                for (String id : buffs) {
                    // Each string from the list is turned into a resource location and looked up
                    // in the mob effect registry.
                    ResourceLocation effectId = ResourceLocation.m_135820_(id);
                    MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(effectId);
                    if (effect != null) {
                        // Every valid effect gets the same fixed duration of 1200 ticks and
                        // amplifier 1, whatever the list contains.
                        mob.m_7292_(new MobEffectInstance(effect, 1200, 1));
                    } else {
                        // An unknown effect id is reported, but the loop carries on, so the mob
                        // still spawns with the remaining valid effects.
                        source.m_81352_(Component.m_237113_("Invalid effect ID: " + id));
                    }
                }

                // The mob is added to the level only after all effects have been applied.
                level.m_7967_(mob);
                source.m_288197_(() -> Component.m_237113_("Spawned mob with buffs."), false);
                return 1;
            }
            source.m_81352_(Component.m_237113_("Mob spawn failed."));
            return 0;
        }
        // Reached when the registry has no type for the id or the type fails the check above;
        // nothing is spawned.
        source.m_81352_(Component.m_237113_("Invalid mob ID: " + mobId));
        return 0;
    }
}
