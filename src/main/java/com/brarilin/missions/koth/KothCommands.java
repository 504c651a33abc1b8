/*
 * Registers the /koth command tree with a Brigadier dispatcher and turns each command into calls
 * on KothMatchManager to start, stop and list matches, or on KothPresetData and KothPreset to
 * create, edit, list and remove district presets and their zones. register builds the root from
 * the match subcommands plus the preset and zone subtrees returned by presetTree and zoneTree.
 * Each preset or zone handler that touches stored data first gets the level from overworld and
 * loads KothPresetData from it, so all districts share one store on that level. Handlers that
 * change a preset edit the KothPreset object and pass it back through upsertPreset, while
 * read-only handlers never call it. Handlers return 1 on success and 0 on failure, which becomes
 * the Brigadier command result.
 */
package com.brarilin.missions.koth;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Admin-only OP command tree under /koth. */
public final class KothCommands {

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private KothCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits once on the root literal, so every subcommand below, including
        // the preset and zone subtrees attached here, inherits it.
        dispatcher.register(
                Commands.m_82127_("koth")
                        .requires(src -> src.m_6761_(2)) // OP only
                        .then(presetTree())
                        .then(zoneTree())
                        .then(Commands.m_82127_("active")
                                .executes(ctx -> {
                                    // An empty set gets its own message instead of printing
                                    // 'Active: ' with nothing after it.
                                    var set = KothMatchManager.activeDistricts();
                                    if (set.isEmpty()) {
                                        // The boolean second argument of m_288197_ is false for
                                        // read-only output like this and true where a command
                                        // changes state, as in start and stop below.
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("[KOTH] No active matches."), false);
                                        return 1;
                                    }
                                    // Example: active districts north and east give '[KOTH]
                                    // Active: north, east', in the set's iteration order.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("[KOTH] Active: " + String.join(", ", set)), false);
                                    return 1;
                                })
                        )
                        .then(Commands.m_82127_("start")
                                .then(Commands.m_82129_("districtId", StringArgumentType.word())
                                        .suggests(KothCommands::suggestPresetIds)
                                        .executes(ctx -> {
                                            // word() parses one token without spaces, and every
                                            // districtId argument in this class uses the same
                                            // parser, so an id created with preset create can be
                                            // typed back into any other command.
                                            final String districtId = StringArgumentType.getString(ctx, "districtId");
                                            // start reports only true or false, so the failure
                                            // branch cannot tell which condition failed and prints
                                            // one message naming the likely causes.
                                            boolean ok = KothMatchManager.start(ctx.getSource().m_81377_(), districtId);
                                            if (!ok) {
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        "[KOTH] Could not start. Check: preset exists, has zones, and not already running."
                                                ));
                                                // Returning 0 marks the command as failed; every
                                                // success path in this class returns 1.
                                                return 0;
                                            }
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[KOTH] Started in district " + districtId), true);
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.m_82127_("stop")
                                .then(Commands.m_82129_("districtId", StringArgumentType.word())
                                        .suggests(KothCommands::suggestPresetIds)
                                        .executes(ctx -> {
                                            final String districtId = StringArgumentType.getString(ctx, "districtId");
                                            // A false result from stop is reported as the district
                                            // not running, and nothing else is changed here.
                                            boolean ok = KothMatchManager.stop(ctx.getSource().m_81377_(), districtId);
                                            if (!ok) {
                                                ctx.getSource().m_81352_(Component.m_237113_("[KOTH] Not running in district " + districtId));
                                                return 0;
                                            }
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[KOTH] Stopped in district " + districtId), true);
                                            return 1;
                                        })
                                )
                        )
        );
    }

    // ---------- Suggestions ----------
    private static CompletableFuture<Suggestions> suggestPresetIds(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        // Suggestions come from the presets stored on the level returned by overworld. When that
        // level is null the builder is completed with no entries, so tab completion offers nothing
        // instead of throwing.
        ServerLevel ow = overworld(ctx.getSource());
        if (ow == null) return b.buildFuture();
        KothPresetData data = KothPresetData.get(ow);
        // Every stored preset's districtId is offered whether or not it has zones or a running
        // match, so start, stop, show and the zone commands all suggest the same list.
        for (KothPreset p : data.allPresets()) {
            b.suggest(p.districtId);
        }
        return b.buildFuture();
    }

    // ---------- Preset sets ----------
    private static LiteralArgumentBuilder<CommandSourceStack> presetTree() {
        // Builds the 'preset' branch. Handlers here receive only parsed values and the source, and
        // the shared lookups and error replies live in the preset methods below.
        return Commands.m_82127_("preset")
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("districtId", StringArgumentType.word())
                                .executes(ctx -> {
                                    // With no display name the district id doubles as the display
                                    // name, e.g. '/koth preset create north' stores id north with
                                    // display name north.
                                    final String id = StringArgumentType.getString(ctx, "districtId");
                                    return presetCreate(ctx.getSource(), id, id);
                                })
                                .then(Commands.m_82129_("displayName", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            final String id = StringArgumentType.getString(ctx, "districtId");
                                            // greedyString consumes the rest of the input, so a
                                            // display name may contain spaces, such as 'North
                                            // Gate', and it must stay the last argument on this
                                            // branch.
                                            final String dn = StringArgumentType.getString(ctx, "displayName");
                                            return presetCreate(ctx.getSource(), id, dn);
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("districtId", StringArgumentType.word())
                                .suggests(KothCommands::suggestPresetIds)
                                .executes(ctx -> {
                                    final String id = StringArgumentType.getString(ctx, "districtId");
                                    // Removal goes through presetRemove, which needs the preset to
                                    // exist.
                                    return presetRemove(ctx.getSource(), id);
                                })
                        )
                )
                .then(Commands.m_82127_("list")
                        .executes(ctx -> presetList(ctx.getSource()))
                )
                .then(Commands.m_82127_("show")
                        .then(Commands.m_82129_("districtId", StringArgumentType.word())
                                .suggests(KothCommands::suggestPresetIds)
                                .executes(ctx -> {
                                    final String id = StringArgumentType.getString(ctx, "districtId");
                                    return presetShow(ctx.getSource(), id);
                                })
                        )
                )
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("districtId", StringArgumentType.word())
                                .suggests(KothCommands::suggestPresetIds)
                                // help node
                                .executes(ctx -> {
                                    // Running '/koth preset set <id>' with no property name ends
                                    // here and prints usage lines instead of changing anything.
                                    final String id = StringArgumentType.getString(ctx, "districtId");
                                    return presetSetHelp(ctx.getSource(), id);
                                })
                                // pointsToWin <int>
                                .then(Commands.m_82127_("pointsToWin")
                                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    final String id = StringArgumentType.getString(ctx, "districtId");
                                                    // integer(1) rejects values below 1 while parsing,
                                                    // so presetSetPointsToWin is only reached with 1 or
                                                    // more from this node.
                                                    final int v = IntegerArgumentType.getInteger(ctx, "value");
                                                    return presetSetPointsToWin(ctx.getSource(), id, v);
                                                })
                                        )
                                )
                                // pointsPerSecond <double>
                                .then(Commands.m_82127_("pointsPerSecond")
                                        .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.0))
                                                .executes(ctx -> {
                                                    final String id = StringArgumentType.getString(ctx, "districtId");
                                                    // doubleArg(0.0) rejects negative rates while
                                                    // parsing; zero is accepted.
                                                    final double v = DoubleArgumentType.getDouble(ctx, "value");
                                                    return presetSetPps(ctx.getSource(), id, v);
                                                })
                                        )
                                )
                                // rotation <RANDOM|ROUND_ROBIN>
                                .then(Commands.m_82127_("rotation")
                                        .then(Commands.m_82129_("mode", StringArgumentType.word())
                                                .suggests((ctx, b) -> {
                                                    // These are fixed suggestion strings only; the mode
                                                    // argument is a plain word, so any word is accepted
                                                    // and presetSetRotation decides what is stored.
                                                    b.suggest("RANDOM");
                                                    b.suggest("ROUND_ROBIN");
                                                    return b.buildFuture();
                                                })
                                                .executes(ctx -> {
                                                    final String id = StringArgumentType.getString(ctx, "districtId");
                                                    final String m = StringArgumentType.getString(ctx, "mode");
                                                    return presetSetRotation(ctx.getSource(), id, m);
                                                })
                                        )
                                )
                                // indicator <ACTIONBAR|BOSSBAR|BOTH>
                                .then(Commands.m_82127_("indicator")
                                        .then(Commands.m_82129_("mode", StringArgumentType.word())
                                                .suggests((ctx, b) -> {
                                                    // As with rotation, the suggestions do not restrict
                                                    // input, and presetSetIndicator maps any
                                                    // unrecognised word to a fallback.
                                                    b.suggest("ACTIONBAR");
                                                    b.suggest("BOSSBAR");
                                                    b.suggest("BOTH");
                                                    return b.buildFuture();
                                                })
                                                .executes(ctx -> {
                                                    final String id = StringArgumentType.getString(ctx, "districtId");
                                                    final String m = StringArgumentType.getString(ctx, "mode");
                                                    return presetSetIndicator(ctx.getSource(), id, m);
                                                })
                                        )
                                )
                                // announceRotations <audience>
                                .then(Commands.m_82127_("announceRotations")
                                        .then(Commands.m_82129_("aud", StringArgumentType.word())
                                                .suggests((ctx, b) -> {
                                                    // Audience suggestions are read from the enum
                                                    // itself, so they follow AnnounceAudience as its
                                                    // constants change, unlike the fixed rotation and
                                                    // indicator lists above.
                                                    for (KothPreset.AnnounceAudience v : KothPreset.AnnounceAudience.values()) b.suggest(v.name());
                                                    return b.buildFuture();
                                                })
                                                .executes(ctx -> {
                                                    final String id = StringArgumentType.getString(ctx, "districtId");
                                                    final String a = StringArgumentType.getString(ctx, "aud");
                                                    // The tag 'rot' selects which audience field
                                                    // presetSetAnnounce writes and also appears in its
                                                    // reply text.
                                                    return presetSetAnnounce(ctx.getSource(), id, "rot", a);
                                                })
                                        )
                                )
                                // announceClaims <audience>
                                .then(Commands.m_82127_("announceClaims")
                                        .then(Commands.m_82129_("aud", StringArgumentType.word())
                                                .suggests((ctx, b) -> {
                                                    for (KothPreset.AnnounceAudience v : KothPreset.AnnounceAudience.values()) b.suggest(v.name());
                                                    return b.buildFuture();
                                                })
                                                .executes(ctx -> {
                                                    final String id = StringArgumentType.getString(ctx, "districtId");
                                                    final String a = StringArgumentType.getString(ctx, "aud");
                                                    // The tag 'claim' selects announceControlClaims
                                                    // inside presetSetAnnounce.
                                                    return presetSetAnnounce(ctx.getSource(), id, "claim", a);
                                                })
                                        )
                                )
                                // announceWin <audience>
                                .then(Commands.m_82127_("announceWin")
                                        .then(Commands.m_82129_("aud", StringArgumentType.word())
                                                .suggests((ctx, b) -> {
                                                    for (KothPreset.AnnounceAudience v : KothPreset.AnnounceAudience.values()) b.suggest(v.name());
                                                    return b.buildFuture();
                                                })
                                                .executes(ctx -> {
                                                    final String id = StringArgumentType.getString(ctx, "districtId");
                                                    final String a = StringArgumentType.getString(ctx, "aud");
                                                    // The tag 'win' selects announceWin inside
                                                    // presetSetAnnounce.
                                                    return presetSetAnnounce(ctx.getSource(), id, "win", a);
                                                })
                                        )
                                )
                        )
                );
    }

    /**
     * Prints usage text only and never reads KothPresetData, so it answers even for an id that has
     * no preset. The indicator and audience lines list the current enum constants through
     * enumNames, while the rotation line is fixed text.
     */
    private static int presetSetHelp(CommandSourceStack src, String districtId) {
        src.m_288197_(() -> Component.m_237113_("[KOTH] Preset set help for '" + districtId + "':"), false);
        src.m_288197_(() -> Component.m_237113_(" /koth preset set " + districtId + " pointsToWin <int>"), false);
        src.m_288197_(() -> Component.m_237113_(" /koth preset set " + districtId + " pointsPerSecond <double>"), false);
        src.m_288197_(() -> Component.m_237113_(" /koth preset set " + districtId + " rotation <RANDOM|ROUND_ROBIN>"), false);
        src.m_288197_(() -> Component.m_237113_(" /koth preset set " + districtId + " indicator <" + enumNames(KothPreset.IndicatorMode.values()) + ">"), false);
        src.m_288197_(() -> Component.m_237113_(" /koth preset set " + districtId + " announceRotations <" + enumNames(KothPreset.AnnounceAudience.values()) + ">"), false);
        src.m_288197_(() -> Component.m_237113_(" /koth preset set " + districtId + " announceClaims <" + enumNames(KothPreset.AnnounceAudience.values()) + ">"), false);
        src.m_288197_(() -> Component.m_237113_(" /koth preset set " + districtId + " announceWin <" + enumNames(KothPreset.AnnounceAudience.values()) + ">"), false);
        return 1;
    }

    /**
     * Joins the constants' name() values with '|', e.g. three constants A, B and C give 'A|B|C'. A
     * single constant gives just its name, and an empty array gives an empty string.
     */
    private static String enumNames(Enum<?>[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i].name());
            // The index check leaves out the separator after the final element.
            if (i < values.length - 1) sb.append("|");
        }
        return sb.toString();
    }

    private static int presetCreate(CommandSourceStack src, String districtId, String displayName) {
        ServerLevel ow = overworld(src);
        // The same null check on the level opens every handler that reads or writes
        // KothPresetData, so KothPresetData.get is never handed a null level.
        if (ow == null) { src.m_81352_(Component.m_237113_("Overworld not available.")); return 0; }
        KothPresetData data = KothPresetData.get(ow);
        // createPreset returning false is reported as an existing preset for this id, and nothing
        // else is done on that path.
        boolean ok = data.createPreset(districtId, displayName);
        if (!ok) {
            src.m_81352_(Component.m_237113_("[KOTH] Preset already exists for district '" + districtId + "'."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("[KOTH] Preset created for district '" + districtId + "'."), true);
        return 1;
    }

    private static int presetRemove(CommandSourceStack src, String districtId) {
        ServerLevel ow = overworld(src);
        if (ow == null) { src.m_81352_(Component.m_237113_("Overworld not available.")); return 0; }
        KothPresetData data = KothPresetData.get(ow);
        // removePreset returning false is reported as no preset for the id.
        boolean ok = data.removePreset(districtId);
        if (!ok) {
            src.m_81352_(Component.m_237113_("[KOTH] No preset found for district '" + districtId + "'."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("[KOTH] Preset removed for district '" + districtId + "'."), true);
        return 1;
    }

    private static int presetList(CommandSourceStack src) {
        ServerLevel ow = overworld(src);
        if (ow == null) { src.m_81352_(Component.m_237113_("Overworld not available.")); return 0; }
        KothPresetData data = KothPresetData.get(ow);
        // An empty store gets a single line instead of a bare 'Presets:' header.
        if (data.allPresets().isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("[KOTH] No presets saved."), false);
            return 1;
        }
        src.m_288197_(() -> Component.m_237113_("[KOTH] Presets:"), false);
        for (KothPreset p : data.allPresets()) {
            // Each preset prints one line such as ' - north (North Gate), zones=2', giving only
            // the zone count; preset show lists zones in full.
            src.m_288197_(() -> Component.m_237113_(" - " + p.districtId + " (" + p.displayName + "), zones=" + p.zones.size()), false);
        }
        return 1;
    }

    private static int presetShow(CommandSourceStack src, String districtId) {
        ServerLevel ow = overworld(src);
        if (ow == null) { src.m_81352_(Component.m_237113_("Overworld not available.")); return 0; }
        KothPresetData data = KothPresetData.get(ow);
        // getPreset yields null for an unknown id, which is checked before any field of p is read.
        KothPreset p = data.getPreset(districtId);
        if (p == null) {
            src.m_81352_(Component.m_237113_("[KOTH] No preset found for district '" + districtId + "'."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("[KOTH] Preset '" + p.districtId + "' (" + p.displayName + "):"), false);
        src.m_288197_(() -> Component.m_237113_(" pointsToWin=" + p.pointsToWin + " pointsPerSecond=" + p.pointsPerSecond), false);
        src.m_288197_(() -> Component.m_237113_(" rotation=" + p.rotationMode + " indicator=" + p.indicatorMode), false);
        // Labels follow the set subcommand names rather than the fields, so announceClaims shows
        // the announceControlClaims field.
        src.m_288197_(() -> Component.m_237113_(" announceRotations=" + p.announceRotations + " announceClaims=" + p.announceControlClaims + " announceWin=" + p.announceWin), false);
        if (p.zones.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_(" zones: (none)"), false);
        } else {
            src.m_288197_(() -> Component.m_237113_(" zones:"), false);
            for (KothZone z : p.zones) {
                // Each zone prints name, center, radius, duration in seconds and the particle
                // flag, in the same format zoneList uses.
                src.m_288197_(() -> Component.m_237113_("  - " + z.name + " @ " + z.center + " r=" + z.radius + " dur=" + z.durationSeconds + "s particles=" + z.showParticles), false);
            }
        }
        return 1;
    }

    // set handlers
    private static int presetSetPointsToWin(CommandSourceStack src, String districtId, int v) {
        // Math.max(1, v) keeps the stored value at 1 or more even if this is reached with a value
        // the parser would reject, and the reply echoes the stored value rather than the argument.
        return mutatePreset(src, districtId, p -> {
            p.pointsToWin = Math.max(1, v);
            return "[KOTH] pointsToWin → " + p.pointsToWin;
        });
    }

    private static int presetSetPps(CommandSourceStack src, String districtId, double v) {
        return mutatePreset(src, districtId, p -> {
            // Negative input is stored as 0.0, so the stored rate never goes below zero; the reply
            // shows the stored value.
            p.pointsPerSecond = Math.max(0.0, v);
            return "[KOTH] pointsPerSecond → " + p.pointsPerSecond;
        });
    }

    private static int presetSetRotation(CommandSourceStack src, String districtId, String modeRaw) {
        return mutatePreset(src, districtId, p -> {
            KothPreset.RotationMode mode;
            try {
                // valueOf matches constant names exactly and is case-sensitive, so 'round_robin'
                // in lower case is not found and is stored as RANDOM. The reply prints the stored
                // mode, so the admin can see when the fallback was used.
                mode = KothPreset.RotationMode.valueOf(modeRaw);
            } catch (Exception e) {
                // unknown mode falls back to RANDOM
                mode = KothPreset.RotationMode.RANDOM;
            }
            p.rotationMode = mode;
            return "[KOTH] rotationMode → " + p.rotationMode;
        });
    }

    private static int presetSetIndicator(CommandSourceStack src, String districtId, String modeRaw) {
        return mutatePreset(src, districtId, p -> {
            KothPreset.IndicatorMode mode;
            try {
                // A word that is not an exact IndicatorMode constant name, such as 'both' in lower
                // case, is caught below and stored as BOSSBAR.
                mode = KothPreset.IndicatorMode.valueOf(modeRaw);
            } catch (Exception e) {
                mode = KothPreset.IndicatorMode.BOSSBAR;
            }
            p.indicatorMode = mode;
            return "[KOTH] indicatorMode → " + p.indicatorMode;
        });
    }

    private static int presetSetAnnounce(CommandSourceStack src, String districtId, String which, String audRaw) {
        return mutatePreset(src, districtId, p -> {
            KothPreset.AnnounceAudience aud;
            try {
                // Any name that is not an exact AnnounceAudience constant is caught below and
                // stored as DISTRICT.
                aud = KothPreset.AnnounceAudience.valueOf(audRaw);
            } catch (Exception e) {
                aud = KothPreset.AnnounceAudience.DISTRICT;
            }
            // which is one of the fixed tags passed by the command tree, and each tag writes
            // exactly one audience field. Example: '/koth preset set north announceClaims
            // DISTRICT' writes announceControlClaims and replies '[KOTH] claim audience →
            // DISTRICT'.
            switch (which) {
                case "rot" -> p.announceRotations = aud;
                case "claim" -> p.announceControlClaims = aud;
                case "win" -> p.announceWin = aud;
            }
            return "[KOTH] " + which + " audience → " + aud;
        });
    }

    // ---------- Zones ----------
    private static LiteralArgumentBuilder<CommandSourceStack> zoneTree() {
        // Builds the 'zone' branch. Adding needs a player position, while listing and removing
        // work from any source.
        return Commands.m_82127_("zone")
                // add <districtId> <name> <radius> <durationSec> [showParticles]
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("districtId", StringArgumentType.word())
                                .suggests(KothCommands::suggestPresetIds)
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                                                .then(Commands.m_82129_("durationSec", IntegerArgumentType.integer(5))
                                                        .executes(ctx -> {
                                                            final String d = StringArgumentType.getString(ctx, "districtId");
                                                            final String zn = StringArgumentType.getString(ctx, "name");
                                                            // radius is parsed with a minimum of 1 and
                                                            // durationSec with a minimum of 5, and zoneAdd
                                                            // applies the same bounds again.
                                                            final int r = IntegerArgumentType.getInteger(ctx, "radius");
                                                            final int dur = IntegerArgumentType.getInteger(ctx, "durationSec");
                                                            // Without the optional showParticles argument the
                                                            // zone is created with particles turned on.
                                                            return zoneAdd(ctx.getSource(), d, zn, r, dur, true);
                                                        })
                                                        .then(Commands.m_82129_("showParticles", BoolArgumentType.bool())
                                                                .executes(ctx -> {
                                                                    final String d = StringArgumentType.getString(ctx, "districtId");
                                                                    final String zn = StringArgumentType.getString(ctx, "name");
                                                                    final int r = IntegerArgumentType.getInteger(ctx, "radius");
                                                                    final int dur = IntegerArgumentType.getInteger(ctx, "durationSec");
                                                                    // With the optional argument given, the parsed bool
                                                                    // replaces the default true.
                                                                    final boolean sp = BoolArgumentType.getBool(ctx, "showParticles");
                                                                    return zoneAdd(ctx.getSource(), d, zn, r, dur, sp);
                                                                })
                                                        )
                                                )
                                        )
                                )
                        )
                )
                // list <districtId>
                .then(Commands.m_82127_("list")
                        .then(Commands.m_82129_("districtId", StringArgumentType.word())
                                .suggests(KothCommands::suggestPresetIds)
                                .executes(ctx -> {
                                    final String d = StringArgumentType.getString(ctx, "districtId");
                                    // Listing only reads the preset and never writes it back.
                                    return zoneList(ctx.getSource(), d);
                                })
                        )
                )
                // remove <districtId> <name>
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("districtId", StringArgumentType.word())
                                .suggests(KothCommands::suggestPresetIds)
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(ctx -> {
                                            final String d = StringArgumentType.getString(ctx, "districtId");
                                            final String zn = StringArgumentType.getString(ctx, "name");
                                            // Zone names are matched inside the given district
                                            // only, so the same name can be removed from one
                                            // district without touching another.
                                            return zoneRemove(ctx.getSource(), d, zn);
                                        })
                                )
                        )
                );
    }

    private static int zoneAdd(CommandSourceStack src, String districtId, String name, int radius, int durationSec, boolean showParticles) {
        ServerPlayer sp;
        try {
            // m_81375_ is wrapped in a try because this handler needs a player; any exception from
            // it ends the command with 'Must be a player.' before anything is read or changed.
            sp = src.m_81375_();
        } catch (Exception e) {
            src.m_81352_(Component.m_237113_("Must be a player."));
            return 0;
        }
        // The player's level must be a ServerLevel whose key is the same Level.f_46428_ key that
        // overworld looks up, because the zone center is taken from the player's position and the
        // preset is stored on that level.
        if (!(sp.m_9236_() instanceof ServerLevel lvl) || lvl.m_46472_() != Level.f_46428_) {
            src.m_81352_(Component.m_237113_("[KOTH] Zones can only be added in the Overworld."));
            return 0;
        }
        // The preset data is still fetched through overworld, the same way every other handler
        // gets it.
        ServerLevel ow = overworld(src);
        if (ow == null) { src.m_81352_(Component.m_237113_("Overworld not available.")); return 0; }

        KothPresetData data = KothPresetData.get(ow);
        KothPreset p = data.getPreset(districtId);
        if (p == null) {
            // The reply includes the exact create command for this id, since a zone cannot be
            // added before its preset exists.
            src.m_81352_(Component.m_237113_("[KOTH] No preset for district '" + districtId + "'. Create it first: /koth preset create " + districtId));
            return 0;
        }

        // The center is the player's current position from m_20183_. Radius and duration are
        // clamped to at least 1 and 5, e.g. a radius of 0 becomes 1 and a duration of 3 becomes 5.
        KothZone z = new KothZone(name, sp.m_20183_(), Math.max(1, radius), Math.max(5, durationSec), showParticles);
        // addZone returning false is reported as a duplicate name in this preset, and the preset
        // is not written back in that case.
        boolean ok = p.addZone(z);
        if (!ok) {
            src.m_81352_(Component.m_237113_("[KOTH] Zone name already exists in this preset: " + name));
            return 0;
        }
        // upsertPreset runs only after addZone succeeded, with the same preset object that now
        // holds the new zone.
        data.upsertPreset(p);
        // The reply reads its values from z, so it shows the clamped radius and duration rather
        // than the raw arguments.
        src.m_288197_(() -> Component.m_237113_("[KOTH] Added zone '" + name + "' to district '" + districtId + "' at " + z.center + " r=" + z.radius + " dur=" + z.durationSeconds + "s"), true);
        return 1;
    }

    private static int zoneList(CommandSourceStack src, String districtId) {
        ServerLevel ow = overworld(src);
        if (ow == null) { src.m_81352_(Component.m_237113_("Overworld not available.")); return 0; }
        KothPresetData data = KothPresetData.get(ow);
        KothPreset p = data.getPreset(districtId);
        if (p == null) {
            src.m_81352_(Component.m_237113_("[KOTH] No preset for district '" + districtId + "'."));
            return 0;
        }
        // An empty zone list gets one line and still counts as success.
        if (p.zones.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("[KOTH] District '" + districtId + "' has no zones."), false);
            return 1;
        }
        src.m_288197_(() -> Component.m_237113_("[KOTH] Zones for district '" + districtId + "':"), false);
        for (KothZone z : p.zones) {
            src.m_288197_(() -> Component.m_237113_(" - " + z.name + " @ " + z.center + " r=" + z.radius + " dur=" + z.durationSeconds + "s particles=" + z.showParticles), false);
        }
        return 1;
    }

    private static int zoneRemove(CommandSourceStack src, String districtId, String name) {
        ServerLevel ow = overworld(src);
        if (ow == null) { src.m_81352_(Component.m_237113_("Overworld not available.")); return 0; }
        KothPresetData data = KothPresetData.get(ow);
        KothPreset p = data.getPreset(districtId);
        if (p == null) {
            src.m_81352_(Component.m_237113_("[KOTH] No preset for district '" + districtId + "'."));
            return 0;
        }
        // removeZoneByName returning false means no zone of that name in this preset; the preset
        // is then left unwritten.
        boolean ok = p.removeZoneByName(name);
        if (!ok) {
            src.m_81352_(Component.m_237113_("[KOTH] No zone named '" + name + "' in district '" + districtId + "'."));
            return 0;
        }
        // Written back only after a successful removal, with the same preset object that was
        // changed.
        data.upsertPreset(p);
        src.m_288197_(() -> Component.m_237113_("[KOTH] Removed zone '" + name + "' from district '" + districtId + "'."), true);
        return 1;
    }

    // ---------- Helpers ----------
    private static int mutatePreset(CommandSourceStack src, String districtId, PresetMutator fn) {
        // Shared path for every preset set handler: get the level, look up the preset, run fn on
        // it, write it back with upsertPreset and report fn's message. An unknown id returns 0
        // before fn runs, so a mutator is never called with null.
        ServerLevel ow = overworld(src);
        if (ow == null) { src.m_81352_(Component.m_237113_("Overworld not available.")); return 0; }
        KothPresetData data = KothPresetData.get(ow);
        KothPreset p = data.getPreset(districtId);
        if (p == null) {
            src.m_81352_(Component.m_237113_("[KOTH] No preset for district '" + districtId + "'."));
            return 0;
        }
        // fn both edits p and builds the reply, so the message describes the values it just
        // stored, including any clamp or fallback.
        String msg = fn.apply(p);
        // upsertPreset is given the same object fn changed, after fn has run.
        data.upsertPreset(p);
        // true is passed as the second argument, as in the other handlers that change state.
        src.m_288197_(() -> Component.m_237113_(msg), true);
        return 1;
    }

    private static ServerLevel overworld(CommandSourceStack src) {
        // Looks up the level for the Level.f_46428_ key on the object returned by m_81377_.
        // Callers check for null, so a missing level ends each command with 'Overworld not
        // available.' instead of throwing.
        return src.m_81377_().m_129880_(Level.f_46428_);
    }

    /**
     * Lets each set handler pass its change as a lambda that edits the preset and returns the
     * reply text, which mutatePreset then sends.
     */
    private interface PresetMutator {
        String apply(KothPreset p);
    }
}
