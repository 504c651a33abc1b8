/*
 * Builds the domain command tree with Brigadier as one root whose requires predicate gates every
 * subcommand. Each subcommand parses typed arguments and forwards them to static
 * DomainControlManager methods; add_here first builds a DomainShrine from the calling player.
 * Enum-valued words, such as the rotation mode and the audiences, are read as plain words and
 * matched by choice, which reports a bad word and makes the command return 0. Numeric bounds are
 * enforced by the argument types before any executes body runs. Most branches then send a
 * confirmation through m_288197_ with the flag true.
 */
package com.brarilin.missions.domain;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class DomainCommands {
    private DomainCommands(){}

    /** The constant whose name is the word in any case; null, after telling the source, if none is. */
    private static <E extends Enum<E>> E choice(CommandSourceStack src, E[] values, String word) {
        // Compares against name() ignoring case and in declaration order, so 'round_robin' would
        // return a constant named ROUND_ROBIN.
        for (E v : values) if (v.name().equalsIgnoreCase(word)) return v;
        // The message shows each constant's toString in brackets, separated by commas; callers
        // must treat the null return as failure and return 0.
        src.m_81352_(Component.m_237113_("Invalid choice '" + word + "', expected one of " + Arrays.toString(values)));
        return null;
    }

    /**
     * Adds a single root node; every executes body returns 1, except where choice rejects a word
     * and the body returns 0.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The requires predicate m_6761_(2) sits on the root, so it also covers start, stop and
        // status, which only pass the source's server to DomainControlManager and return 1.
        d.register(Commands.m_82127_("domain")
                .requires(src -> src.m_6761_(2))

                // start | stop | status
                .then(Commands.m_82127_("start").executes(ctx -> { DomainControlManager.start(ctx.getSource().m_81377_()); return 1; }))
                .then(Commands.m_82127_("stop").executes(ctx -> { DomainControlManager.stop(ctx.getSource().m_81377_()); return 1; }))
                .then(Commands.m_82127_("status").executes(ctx -> { DomainControlManager.status(ctx.getSource().m_81377_()); return 1; }))

                // config <pointsToWin> <secondsPerShrine> <rotationMode>
                .then(Commands.m_82127_("config")
                        .then(Commands.m_82129_("pointsToWin", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("secondsPerShrine", IntegerArgumentType.integer(10))
                                        .then(Commands.m_82129_("rotationMode", StringArgumentType.word())
                                                .suggests((c,b)->{
                                                    // Suggestions only help with completion: the parser
                                                    // accepts any single word, and the real check
                                                    // against RotationMode.values() happens in choice.
                                                    b.suggest("RANDOM");
                                                    b.suggest("ROUND_ROBIN");
                                                    return b.buildFuture();
                                                })
                                                .executes(ctx -> {
                                                    // The argument types enforce pointsToWin of at least
                                                    // 1 and secondsPerShrine of at least 10 before this
                                                    // runs; 'config 5 60 random' gives ptw=5, sps=60 and
                                                    // rot='random'.
                                                    int ptw = IntegerArgumentType.getInteger(ctx,"pointsToWin");
                                                    int sps = IntegerArgumentType.getInteger(ctx,"secondsPerShrine");
                                                    String rot = StringArgumentType.getString(ctx,"rotationMode");
                                                    DomainControlManager.RotationMode mode = choice(ctx.getSource(), DomainControlManager.RotationMode.values(), rot);
                                                    // Returning before setConfig means a bad mode leaves
                                                    // all three settings untouched, even though both
                                                    // numbers parsed.
                                                    if (mode == null) return 0;
                                                    DomainControlManager.setConfig(ptw, sps, mode);
                                                    // The message is reached only after setConfig, so it
                                                    // confirms a change that was applied.
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Domain config updated."), true);
                                                    return 1;
                                                })))))

                // setovertime
                .then(Commands.m_82127_("setovertime")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // BoolArgumentType accepts only true or false, and the parsed
                                    // value is echoed in the confirmation.
                                    boolean on = BoolArgumentType.getBool(ctx,"enabled");
                                    DomainControlManager.setOvertime(on);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Overtime set to " + on), true);
                                    return 1;
                                })))

                // setscaling ...
                .then(Commands.m_82127_("setscaling")
                        // flat <base>
                        .then(Commands.m_82127_("flat")
                                .then(Commands.m_82129_("base", DoubleArgumentType.doubleArg(0.0))
                                        .executes(ctx -> {
                                            // base may be 0.0 or more; the flat mode takes no
                                            // other parameter.
                                            double base = DoubleArgumentType.getDouble(ctx,"base");
                                            DomainControlManager.setScalingFlat(base);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Scaling set: FLAT base=" + base), true);
                                            return 1;
                                        })))
                        // linear <base> <perPlayer> [maxRate]
                        .then(Commands.m_82127_("linear")
                                .then(Commands.m_82129_("base", DoubleArgumentType.doubleArg(0.0))
                                        .then(Commands.m_82129_("perPlayer", DoubleArgumentType.doubleArg(0.0))
                                                .executes(ctx -> {
                                                    // The linear branch has two end points. This
                                                    // executes body passes null as the cap, while the
                                                    // maxRate child below passes the parsed value, so
                                                    // setScalingLinear gets null only when the argument
                                                    // was left out.
                                                    double base = DoubleArgumentType.getDouble(ctx,"base");
                                                    double per  = DoubleArgumentType.getDouble(ctx,"perPlayer");
                                                    DomainControlManager.setScalingLinear(base, per, null);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Scaling set: LINEAR base=" + base + " perPlayer=" + per), true);
                                                    return 1;
                                                })
                                                .then(Commands.m_82129_("maxRate", DoubleArgumentType.doubleArg(0.0))
                                                        .executes(ctx -> {
                                                            double base = DoubleArgumentType.getDouble(ctx,"base");
                                                            double per  = DoubleArgumentType.getDouble(ctx,"perPlayer");
                                                            // maxRate must be 0.0 or more, like base and
                                                            // perPlayer: 'linear 1 0.5 3' gives base=1.0,
                                                            // per=0.5 and max=3.0.
                                                            double max  = DoubleArgumentType.getDouble(ctx,"maxRate");
                                                            DomainControlManager.setScalingLinear(base, per, max);
                                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Scaling set: LINEAR base=" + base + " perPlayer=" + per + " max=" + max), true);
                                                            return 1;
                                                        })))))
                        // sqrt <base>
                        .then(Commands.m_82127_("sqrt")
                                .then(Commands.m_82129_("base", DoubleArgumentType.doubleArg(0.0))
                                        .executes(ctx -> {
                                            // Same shape as flat, but routed to setScalingSqrt.
                                            double base = DoubleArgumentType.getDouble(ctx,"base");
                                            DomainControlManager.setScalingSqrt(base);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Scaling set: SQRT base=" + base), true);
                                            return 1;
                                        })))
                        // capped <base> <maxCount>
                        .then(Commands.m_82127_("capped")
                                .then(Commands.m_82129_("base", DoubleArgumentType.doubleArg(0.0))
                                        .then(Commands.m_82129_("maxCount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    double base = DoubleArgumentType.getDouble(ctx,"base");
                                                    // maxCount is an integer of at least 1, unlike the
                                                    // double-valued parameters of the other modes.
                                                    int max     = IntegerArgumentType.getInteger(ctx,"maxCount");
                                                    DomainControlManager.setScalingCapped(base, max);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Scaling set: CAPPED base=" + base + " maxCount=" + max), true);
                                                    return 1;
                                                })))))

                // setvisibility ...
                .then(Commands.m_82127_("setvisibility")
                        .then(Commands.m_82127_("control_claims")
                                .then(Commands.m_82129_("aud", StringArgumentType.word())
                                        .suggests((c,b)->{
                                            // The four targets control_claims, rotations, win and
                                            // scores offer these three words and parse with
                                            // DomainControlManager.Audience; only countdown uses a
                                            // different enum.
                                            b.suggest("ADMINS");
                                            b.suggest("ALL");
                                            b.suggest("NONE");
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            // The four audience branches share this sequence of
                                            // parse, reject with 0, set and confirm, and differ
                                            // only in the setter and the label in the message.
                                            DomainControlManager.Audience a = choice(ctx.getSource(), DomainControlManager.Audience.values(), StringArgumentType.getString(ctx,"aud"));
                                            if (a == null) return 0;
                                            DomainControlManager.setVisibilityControlClaims(a);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("control_claims → " + a), true);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("rotations")
                                .then(Commands.m_82129_("aud", StringArgumentType.word())
                                        .suggests((c,b)->{
                                            b.suggest("ADMINS");
                                            b.suggest("ALL");
                                            b.suggest("NONE");
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            DomainControlManager.Audience a = choice(ctx.getSource(), DomainControlManager.Audience.values(), StringArgumentType.getString(ctx,"aud"));
                                            if (a == null) return 0;
                                            // Same sequence as control_claims, routed to
                                            // setVisibilityRotations.
                                            DomainControlManager.setVisibilityRotations(a);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("rotations → " + a), true);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("win")
                                .then(Commands.m_82129_("aud", StringArgumentType.word())
                                        .suggests((c,b)->{
                                            b.suggest("ADMINS");
                                            b.suggest("ALL");
                                            b.suggest("NONE");
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            DomainControlManager.Audience a = choice(ctx.getSource(), DomainControlManager.Audience.values(), StringArgumentType.getString(ctx,"aud"));
                                            if (a == null) return 0;
                                            // Same sequence, routed to setVisibilityWin.
                                            DomainControlManager.setVisibilityWin(a);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("win → " + a), true);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("scores")
                                .then(Commands.m_82129_("aud", StringArgumentType.word())
                                        .suggests((c,b)->{
                                            b.suggest("ADMINS");
                                            b.suggest("ALL");
                                            b.suggest("NONE");
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            DomainControlManager.Audience a = choice(ctx.getSource(), DomainControlManager.Audience.values(), StringArgumentType.getString(ctx,"aud"));
                                            if (a == null) return 0;
                                            // Same sequence, routed to setVisibilityScores.
                                            DomainControlManager.setVisibilityScores(a);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("scores → " + a), true);
                                            return 1;
                                        })))

                        // countdown <aud>
                        .then(Commands.m_82127_("countdown")
                                .then(Commands.m_82129_("aud", StringArgumentType.word())
                                        .suggests((c,b)->{
                                            // Countdown adds IN_SHRINE and NEARBY to ALL and NONE
                                            // and parses with CountdownAudience, so ADMINS is not
                                            // among its suggestions.
                                            b.suggest("IN_SHRINE");
                                            b.suggest("NEARBY");
                                            b.suggest("ALL");
                                            b.suggest("NONE");
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            // A word that matches Audience but not
                                            // CountdownAudience is rejected here, and the error
                                            // lists the CountdownAudience constants.
                                            DomainControlManager.CountdownAudience a = choice(ctx.getSource(), DomainControlManager.CountdownAudience.values(), StringArgumentType.getString(ctx,"aud"));
                                            if (a == null) return 0;
                                            DomainControlManager.setVisibilityCountdown(a);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("countdown → " + a), true);
                                            return 1;
                                        })))
                )

                // scores
                .then(Commands.m_82127_("scores")
                        .executes(ctx -> {
                            // Without maxRows the list is capped at 10 rows. Unlike finalscores,
                            // this passes the command source itself rather than its server.
                            DomainControlManager.sendPlayerScores(ctx.getSource(), 10);
                            return 1;
                        })
                        .then(Commands.m_82129_("maxRows", IntegerArgumentType.integer(1,100))
                                .executes(ctx -> {
                                    int max = IntegerArgumentType.getInteger(ctx,"maxRows");
                                    // Values outside 1..100, such as 0 or 101, are rejected by the
                                    // argument type before this body runs.
                                    DomainControlManager.sendPlayerScores(ctx.getSource(), max);
                                    return 1;
                                })))

                .then(Commands.m_82127_("finalscores")
                        .executes(ctx -> {
                            // Only the server is passed, so sendFinalSummary receives no reference
                            // to who ran the command.
                            DomainControlManager.sendFinalSummary(ctx.getSource().m_81377_());
                            return 1;
                        }))

                // add_here <name> <radius> <showParticles>
                .then(Commands.m_82127_("add_here")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                                        .then(Commands.m_82129_("showParticles", BoolArgumentType.bool())
                                                .executes(ctx -> {
                                                    // The shrine takes a BlockPos read from the calling
                                                    // player and the dimension id of the player's level,
                                                    // both captured at the moment the command runs.
                                                    ServerPlayer p = ctx.getSource().m_81375_();
                                                    String name = StringArgumentType.getString(ctx,"name");
                                                    int radius  = IntegerArgumentType.getInteger(ctx,"radius");
                                                    // radius is an integer of at least 1; showParticles
                                                    // is passed to the shrine as given.
                                                    boolean show= BoolArgumentType.getBool(ctx,"showParticles");
                                                    BlockPos pos = p.m_20183_();
                                                    ResourceLocation dim = p.m_9236_().m_46472_().m_135782_();
                                                    // The DomainShrine gets pos.m_7949_() rather than
                                                    // pos, while the confirmation message prints pos
                                                    // itself.
                                                    DomainShrine shrine = new DomainShrine(name, pos.m_7949_(), radius, dim, show);
                                                    // No duplicate-name check happens here; whether a
                                                    // repeated name replaces or adds a shrine is left to
                                                    // addShrine.
                                                    DomainControlManager.addShrine(shrine);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Added Shrine '" + name + "' at " + pos + " r=" + radius), true);
                                                    return 1;
                                                })))))

                // clear
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            // Takes no arguments and reports success whatever clearAll did.
                            DomainControlManager.clearAll();
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared all Domain Shrines & scores."), true);
                            return 1;
                        }))

                // setshrines <zoneA> [zoneB] [zoneC]
                .then(Commands.m_82127_("setshrines")
                        .then(Commands.m_82129_("zoneA", StringArgumentType.word())
                                .executes(ctx -> {
                                    // Each of the three arities has its own executes body. The
                                    // one-name form collects into an ArrayList, and the others use
                                    // fixed-size Arrays.asList lists, so setShrinesFromZoneNames
                                    // must not resize the list it receives.
                                    List<String> names = new ArrayList<>();
                                    names.add(StringArgumentType.getString(ctx,"zoneA"));
                                    // The returned count is shown against the number of names
                                    // given: three names with a return of 2 print 'setshrines
                                    // applied (2/3)'. The command returns 1 even when the count is
                                    // 0.
                                    int ok = DomainControlManager.setShrinesFromZoneNames(ctx.getSource().m_81377_(), names);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("setshrines applied (" + ok + "/" + names.size() + ")"), true);
                                    return 1;
                                })
                                .then(Commands.m_82129_("zoneB", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // Names are passed in argument order, zoneA then
                                            // zoneB, and duplicates are not filtered here.
                                            List<String> names = Arrays.asList(
                                                    StringArgumentType.getString(ctx,"zoneA"),
                                                    StringArgumentType.getString(ctx,"zoneB"));
                                            int ok = DomainControlManager.setShrinesFromZoneNames(ctx.getSource().m_81377_(), names);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("setshrines applied (" + ok + "/" + names.size() + ")"), true);
                                            return 1;
                                        })
                                        .then(Commands.m_82129_("zoneC", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    List<String> names = Arrays.asList(
                                                            StringArgumentType.getString(ctx,"zoneA"),
                                                            StringArgumentType.getString(ctx,"zoneB"),
                                                            StringArgumentType.getString(ctx,"zoneC"));
                                                    // Same as the two-name form, with zoneC appended.
                                                    int ok = DomainControlManager.setShrinesFromZoneNames(ctx.getSource().m_81377_(), names);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("setshrines applied (" + ok + "/" + names.size() + ")"), true);
                                                    return 1;
                                                })))))
        );
    }
}
