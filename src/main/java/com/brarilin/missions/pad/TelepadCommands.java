/*
 * Registers server commands that place and configure telepad blocks under two roots, "telepad" and
 * "pad", which share one set of subcommand nodes. Apart from create, which places a new pad at the
 * caller's position, every subcommand finds its target through lookAt and then beLookAt, and fails
 * with a message when that target is not a TelepadBlockEntity. Ids and links are written to
 * TelepadSavedData, fetched from the source's level, and m_77762_ is called after each change.
 * Per-pad settings are written to the entity itself, and pushBEUpdate is then run on the affected
 * pads. Handlers return 1 on success and 0 on failure through ok and fail.
 */
package com.brarilin.missions.pad;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
public final class TelepadCommands {
  private TelepadCommands() {}

  /**
   * Each subcommand builder is created once and attached under both roots, so editing one
   * subcommand changes /telepad and /pad alike. Both roots carry the same requires check with
   * argument 2, so a source that fails it can run neither. The roots are registered only after all
   * of their children have been attached.
   */
  public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
    var telepadRoot = Commands.m_82127_("telepad").requires(src -> src.m_6761_(2));
    var padRoot = Commands.m_82127_("pad").requires(src -> src.m_6761_(2));

    // --- create ---
    var create = Commands.m_82127_("create")
        .then(Commands.m_82129_("id", StringArgumentType.word())
            .executes(ctx -> {
              CommandSourceStack src = ctx.getSource();
              ServerPlayer p = src.m_81375_();
              String id = StringArgumentType.getString(ctx, "id");
              // When no faction argument is given, the pad is created with the gate "any".
              return createAtFeet(src, p, id, "any");
            })
            .then(Commands.m_82129_("faction", StringArgumentType.word())
                .executes(ctx -> {
                  CommandSourceStack src = ctx.getSource();
                  ServerPlayer p = src.m_81375_();
                  String id = StringArgumentType.getString(ctx, "id");
                  // The faction is lower-cased first, so "Sorcerer" passes as "sorcerer". Any
                  // value other than sorcerer, curse, curseuser or any is refused before a block
                  // is placed.
                  String faction = StringArgumentType.getString(ctx, "faction").toLowerCase();
                  if (!faction.equals("sorcerer") && !faction.equals("curse") && !faction.equals("curseuser") && !faction.equals("any")) {
                    return fail(src, "Invalid faction. Use sorcerer/curse/curseuser/any.");
                  }
                  return createAtFeet(src, p, id, faction);
                })
            )
        );

    // --- setid ---
    var setid = Commands.m_82127_("setid")
        .then(Commands.m_82129_("id", StringArgumentType.word()).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          String id = StringArgumentType.getString(ctx, "id");
          // When the new id differs from the current one, the old registry entry is removed before
          // the new one is written. Renaming pad "a" to "b" therefore leaves only "b" pointing at
          // this position, while setting the same id again skips the removal and just rewrites the
          // entry.
          if (!id.equals(be.getId())) TelepadSavedData.get(src.m_81372_()).remove(be.getId());
          be.setId(id);
          // The dimension and position stored in the registry come from the entity's own level and
          // position, not from the player.
          TelepadSavedData.get(src.m_81372_()).set(id, be.m_58904_().m_46472_(), be.m_58899_());
          TelepadSavedData.get(src.m_81372_()).m_77762_();
          pushBEUpdate(be);
          return ok(src, "Telepad ID set: " + id);
        }));

    // --- link ---
    var link = Commands.m_82127_("link")
        .then(Commands.m_82129_("otherId", StringArgumentType.word()).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity a = beLookAt(src.m_81372_(), lookAt(p));
          if (a == null) return fail(src, "Look at the telepad to link from.");
          // getIdOr(null) yields null when the pad has no id, and both null and empty ids are
          // refused here.
          String idA = a.getIdOr(null);
          if (idA == null || idA.isEmpty()) return fail(src, "Pad has no ID. Use /telepad setid <id>.");
          String idB = StringArgumentType.getString(ctx, "otherId");
          if (idA.equals(idB)) return fail(src, "Cannot link a pad to itself.");
          var data = TelepadSavedData.get(src.m_81372_());
          var refB = data.get(idB);
          // Only ids already present in TelepadSavedData can be link targets, and the failure
          // message names the missing id.
          if (refB == null) return fail(src, "Target pad id not found or not registered: " + idB);

          // addLink returns false when the two ids are already linked. The command still succeeds,
          // and the reply only appends "(already linked)".
          boolean added = data.addLink(idA, idB);
          data.m_77762_();
          // Both ends are refreshed. The source pad's reference is built from its entity's own
          // level and position, while the target's reference comes from the registry and may lie
          // in another dimension.
          refreshIfLoaded(src.m_81372_(), new TelepadSavedData.PadRef(a.m_58904_().m_46472_(), a.m_58899_()));
          refreshIfLoaded(src.m_81372_(), refB);
          return ok(src, "Linked [" + idA + "] ↔ [" + idB + "]" + (added ? "" : " (already linked)"));
        }));

    // --- linkboth ---
    var linkboth = Commands.m_82127_("linkboth")
        .then(Commands.m_82129_("otherId", StringArgumentType.word()).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity a = beLookAt(src.m_81372_(), lookAt(p));
          if (a == null) return fail(src, "Look at the first telepad.");
          String idA = a.getIdOr(null);
          if (idA == null || idA.isEmpty()) return fail(src, "Pad has no ID.");
          String idB = StringArgumentType.getString(ctx, "otherId");
          if (idA.equals(idB)) return fail(src, "Cannot link to itself.");
          var data = TelepadSavedData.get(src.m_81372_());
          var refB = data.get(idB);
          if (refB == null) return fail(src, "Target pad id not found: " + idB);

          // Runs the same checks and steps as link, with a single addLink call for idA and idB.
          boolean added = data.addLink(idA, idB);
          data.m_77762_();
          refreshIfLoaded(src.m_81372_(), new TelepadSavedData.PadRef(a.m_58904_().m_46472_(), a.m_58899_()));
          refreshIfLoaded(src.m_81372_(), refB);
          return ok(src, "Linked both ways [" + idA + "] ↔ [" + idB + "]" + (added ? "" : " (already linked)"));
        }));

    // --- unlink ---
    var unlink = Commands.m_82127_("unlink")
        .then(Commands.m_82129_("otherId", StringArgumentType.word()).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity a = beLookAt(src.m_81372_(), lookAt(p));
          if (a == null) return fail(src, "Look at the telepad to unlink from.");
          String idA = a.getIdOr(null);
          if (idA == null || idA.isEmpty()) return fail(src, "Pad has no ID.");
          // Unlike link, unlink does not reject the pad's own id or an unregistered target id, and
          // removeLink runs in either case.
          String idB = StringArgumentType.getString(ctx, "otherId");

          var data = TelepadSavedData.get(src.m_81372_());
          data.removeLink(idA, idB);
          data.m_77762_();
          refreshIfLoaded(src.m_81372_(), new TelepadSavedData.PadRef(a.m_58904_().m_46472_(), a.m_58899_()));
          var refB = data.get(idB);
          // The other pad is refreshed only while its id is still registered, because its location
          // can only be found through the registry.
          if (refB != null) refreshIfLoaded(src.m_81372_(), refB);
          return ok(src, "Unlinked [" + idA + "] x [" + idB + "]");
        }));

    // --- clearlinks ---
    var clearlinks = Commands.m_82127_("clearlinks")
        .executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity a = beLookAt(src.m_81372_(), lookAt(p));
          if (a == null) return fail(src, "Look at the telepad to clear.");
          String idA = a.getIdOr(null);
          // Only a null id is refused here, so an empty id passes on to clearAllLinks.
          if (idA == null) return fail(src, "Pad has no ID.");
          var data = TelepadSavedData.get(src.m_81372_());
          clearAllLinks(data, idA);
          data.m_77762_();
          // Only the looked-at pad is refreshed, not the pads that were on the other ends of the
          // removed links.
          refreshIfLoaded(src.m_81372_(), new TelepadSavedData.PadRef(a.m_58904_().m_46472_(), a.m_58899_()));
          return ok(src, "Cleared links for [" + idA + "]");
        });

    // --- links ---
    var linksCmd = Commands.m_82127_("links")
        .executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity a = beLookAt(src.m_81372_(), lookAt(p));
          if (a == null) return fail(src, "Look at a telepad block.");
          String id = a.getIdOr(null);
          if (id == null || id.isEmpty()) return fail(src, "Pad has no ID.");
          var data = TelepadSavedData.get(src.m_81372_());
          List<String> list = data.getLinks(id);
          if (list.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("Destinations: (none)"), false);
          } else {
            src.m_288197_(() -> Component.m_237113_("Destinations (primary first):"), false);
            for (int i = 0; i < list.size(); i++) {
              // The first entry is marked "* " as the primary and the rest are indented. Numbering
              // starts at 1, so links [x, y] print "* 1. x" and "  2. y", and those are the same
              // numbers that select accepts.
              final boolean primary = (i == 0);
              final int idx = i + 1;
              final String dest = list.get(i);
              // The component is built before the lambda because the lambda can only capture
              // effectively final values.
              Component line = Component.m_237113_((primary ? "* " : "  ") + idx + ". " + dest);
              src.m_288197_(() -> line, false);
            }
          }
          return 1;
        });

    // --- select ---
    var select = Commands.m_82127_("select")
        .then(Commands.m_82129_("value", StringArgumentType.greedyString()).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity a = beLookAt(src.m_81372_(), lookAt(p));
          if (a == null) return fail(src, "Look at a telepad block.");
          String val = StringArgumentType.getString(ctx, "value").trim();
          var data = TelepadSavedData.get(src.m_81372_());
          String id = a.getIdOr(null);
          if (id == null || id.isEmpty()) return fail(src, "Pad has no ID.");
          List<String> list = data.getLinks(id);
          if (list.isEmpty()) return fail(src, "No destinations linked.");
          try {
            // A numeric value is clamped into 1..size and then shifted to a 0-based index. With
            // three links, "0" and "-4" both pick the first, "2" picks the second, and "7" picks
            // the third.
            int idx = Integer.parseInt(val);
            idx = Math.max(1, Math.min(idx, list.size())) - 1;
            a.selectById(list.get(idx));
          } catch (NumberFormatException nfe) {
            // Any value that does not parse as an integer is passed unchanged to selectById as a
            // destination id.
            a.selectById(val);
          }
          pushBEUpdate(a);
          // The reported label is read from the pad's own link copy at its selected index.
          return ok(src, "Selected (client label updated): " + (a.getLinksCopy().isEmpty() ? "(none)" : a.getLinksCopy().get(a.getSelected())));
        }));

    // --- pair ---
    var pair = Commands.m_82127_("pair")
        .then(Commands.m_82129_("otherId", StringArgumentType.word()).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity a = beLookAt(src.m_81372_(), lookAt(p));
          if (a == null) return fail(src, "Look at the first telepad.");
          String idA = a.getIdOr(null);
          if (idA == null || idA.isEmpty()) return fail(src, "Pad has no ID.");
          String idB = StringArgumentType.getString(ctx, "otherId");
          if (idA.equals(idB)) return fail(src, "Cannot pair a pad to itself.");
          var data = TelepadSavedData.get(src.m_81372_());
          var refB = data.get(idB);
          if (refB == null) return fail(src, "Target pad id not found: " + idB);

          // Same preconditions as link, but no duplicate result is reported, and both ends are
          // refreshed afterwards.
          data.setPair(idA, idB);
          data.m_77762_();
          refreshIfLoaded(src.m_81372_(), new TelepadSavedData.PadRef(a.m_58904_().m_46472_(), a.m_58899_()));
          refreshIfLoaded(src.m_81372_(), refB);
          return ok(src, "Paired [" + idA + "] ↔ [" + idB + "] (single primary)");
        }));

    // --- unpair ---
    var unpair = Commands.m_82127_("unpair")
        .executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          String idA = be.getIdOr(null);
          if (idA == null) return fail(src, "Pad has no ID.");
          var data = TelepadSavedData.get(src.m_81372_());
          // Clears links the same way clearlinks does. The pad then gets refreshClientPair
          // directly instead of going through refreshIfLoaded, since the player is looking at it
          // and it is therefore loaded.
          clearAllLinks(data, idA);
          data.m_77762_();
          be.refreshClientPair();
          pushBEUpdate(be);
          return ok(src, "Unpaired (cleared all links).");
        });

    // --- setfee ---
    var setfee = Commands.m_82127_("setfee")
        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 6400)).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          ItemStack inHand = p.m_21205_();
          // The fee item comes from the main-hand stack rather than from an argument, and a stack
          // for which m_41619_ holds is refused.
          if (inHand.m_41619_()) return fail(src, "Hold the fee item in your main hand.");
          var rl = inHand.m_41720_().m_204114_().m_205785_().m_135782_();
          // The argument type already limits count to 1..6400, so values outside that range never
          // reach setFeeItem.
          int c = IntegerArgumentType.getInteger(ctx, "count");
          be.setFeeItem(rl, c);
          pushBEUpdate(be);
          return ok(src, "Fee set: " + c + " × " + rl);
        }));

    // --- clearfee ---
    var clearfee = Commands.m_82127_("clearfee")
        .executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          be.clearFee();
          pushBEUpdate(be);
          return ok(src, "Fee cleared.");
        });

    // --- setfaction ---
    var setfaction = Commands.m_82127_("setfaction")
        .then(Commands.m_82129_("faction", StringArgumentType.word()).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          String faction = StringArgumentType.getString(ctx, "faction").toLowerCase();
          // Accepts the same lower-cased faction set as create.
          if (!faction.equals("sorcerer") && !faction.equals("curse") && !faction.equals("curseuser") && !faction.equals("any")) {
            return fail(src, "Invalid faction. Use sorcerer/curse/curseuser/any.");
          }
          be.setFactionGate(faction);
          pushBEUpdate(be);
          return ok(src, "Faction gate set: " + faction);
        }));

    // --- allowneutral ---
    var allowneutral = Commands.m_82127_("allowneutral")
        .then(Commands.m_82129_("allow", BoolArgumentType.bool()).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          boolean allow = BoolArgumentType.getBool(ctx, "allow");
          be.setAllowNeutral(allow);
          pushBEUpdate(be);
          return ok(src, "Allow neutral: " + allow);
        }));

    // --- setgrades ---
    var setgrades = Commands.m_82127_("setgrades")
        .then(Commands.m_82129_("grades", StringArgumentType.greedyString()).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          String raw = StringArgumentType.getString(ctx, "grades").trim();
          List<String> list = new ArrayList<>();
          if (!raw.isEmpty()) {
            // The trimmed text is split on runs of whitespace, so "  A  B " becomes ["A", "B"].
            // Order is kept, and duplicates are not removed.
            list.addAll(Arrays.asList(raw.split("\\s+")));
          }
          // An empty list is stored the same way cleargrades stores one, and the reply then shows
          // "(none)".
          be.setGradeWhitelist(list);
          pushBEUpdate(be);
          return ok(src, "Grades required: " + (list.isEmpty() ? "(none)" : String.join(", ", list)));
        }));

    // --- cleargrades ---
    var cleargrades = Commands.m_82127_("cleargrades")
        .executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          be.setGradeWhitelist(List.of());
          pushBEUpdate(be);
          return ok(src, "Grades cleared (anyone can use).");
        });

    // --- setcooldown / combatlock ---
    var setcooldown = Commands.m_82127_("setcooldown")
        .then(Commands.m_82129_("playerSec", IntegerArgumentType.integer(0, 86400))
            .executes(ctx -> {
              CommandSourceStack src = ctx.getSource();
              ServerPlayer p = src.m_81375_();
              TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
              if (be == null) return fail(src, "Look at a telepad block.");
              // With only playerSec given, the global cooldown is left unchanged. The upper limit
              // of 86400 is one day in seconds.
              int s = IntegerArgumentType.getInteger(ctx, "playerSec");
              be.setCooldownSeconds(s);
              pushBEUpdate(be);
              return ok(src, "Player cooldown: " + s + "s");
            })
            .then(Commands.m_82129_("globalSec", IntegerArgumentType.integer(0, 600))
                .executes(ctx -> {
                  CommandSourceStack src = ctx.getSource();
                  ServerPlayer p = src.m_81375_();
                  TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
                  if (be == null) return fail(src, "Look at a telepad block.");
                  int ps = IntegerArgumentType.getInteger(ctx, "playerSec");
                  int gs = IntegerArgumentType.getInteger(ctx, "globalSec");
                  // Both cooldowns are written before a single pushBEUpdate, so one update carries
                  // both values.
                  be.setCooldownSeconds(ps);
                  be.setGlobalCooldownSeconds(gs);
                  pushBEUpdate(be);
                  return ok(src, "Cooldowns → player: " + ps + "s, global: " + gs + "s");
                })
            ));

    var combatlock = Commands.m_82127_("combatlock")
        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600)).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          // The argument type limits the lock to 0..3600 seconds.
          int s = IntegerArgumentType.getInteger(ctx, "seconds");
          be.setCombatLockSeconds(s);
          pushBEUpdate(be);
          return ok(src, "Combat lock: " + s + "s");
        }));

    // --- info ---
    var info = Commands.m_82127_("info")
        .executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          // Each line from describe() is sent as its own message, captured by its own lambda.
          for (Component line : be.describe())
            src.m_288197_(() -> line, false);
          return 1;
        });

    // --- delete ---
    var delete = Commands.m_82127_("delete").executes(ctx -> {
      CommandSourceStack src = ctx.getSource();
      ServerPlayer p = ctx.getSource().m_81375_();
      BlockHitResult hit = lookAt(p);
      TelepadBlockEntity be = beLookAt(src.m_81372_(), hit);
      if (be == null) return fail(src, "Look at a telepad block.");
      // The id, level and position are read from the entity before any block call, so the registry
      // entry can still be removed and the reply can name the pad.
      String id = be.getIdOr(null);
      Level level = be.m_58904_();
      BlockPos pos = be.m_58899_();
      // A pad without an id has no registry entry to remove, and it is reported without the
      // bracketed id.
      if (id != null) {
        var data = TelepadSavedData.get(src.m_81372_());
        data.remove(id);
        data.m_77762_();
      }
      Block.m_49950_(level.m_8055_(pos), (ServerLevel) level, pos);
      level.m_7471_(pos, false);
      return ok(src, "Telepad removed" + (id != null ? " [" + id + "]" : "") + ".");
    });

    // --- label ---
    var label = Commands.m_82127_("label")
        .then(Commands.m_82127_("on").executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          // The label on and off branches differ only in the flag passed to setLabelEnabled.
          be.setLabelEnabled(true);
          pushBEUpdate(be);
          return ok(src, "Label: on");
        }))
        .then(Commands.m_82127_("off").executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          be.setLabelEnabled(false);
          pushBEUpdate(be);
          return ok(src, "Label: off");
        }));

    var labely = Commands.m_82127_("labely")
        .then(Commands.m_82129_("height", FloatArgumentType.floatArg(0.2f, 3.0f)).executes(ctx -> {
          CommandSourceStack src = ctx.getSource();
          ServerPlayer p = src.m_81375_();
          TelepadBlockEntity be = beLookAt(src.m_81372_(), lookAt(p));
          if (be == null) return fail(src, "Look at a telepad block.");
          // The argument type limits the height to 0.2..3.0, so other values are rejected before
          // this handler runs.
          float h = FloatArgumentType.getFloat(ctx, "height");
          be.setLabelY(h);
          pushBEUpdate(be);
          return ok(src, "Label height set: " + h);
        }));


    // --- attach aliases ---
    telepadRoot
        .then(create)
        .then(setid)
        .then(link)
        .then(linkboth)
        .then(unlink)
        .then(clearlinks)
        .then(linksCmd)
        .then(select)
        .then(pair)
        .then(unpair)
        .then(setfee)
        .then(clearfee)
        .then(setfaction)
        .then(allowneutral)
        .then(setgrades)
        .then(cleargrades)
        .then(setcooldown)
        .then(combatlock)
        .then(info)
        .then(delete)
        .then(label)
        .then(labely);

    padRoot
        .then(create)
        .then(setid)
        .then(link)
        .then(linkboth)
        .then(unlink)
        .then(clearlinks)
        .then(linksCmd)
        .then(select)
        .then(pair)
        .then(unpair)
        .then(setfee)
        .then(clearfee)
        .then(setfaction)
        .then(allowneutral)
        .then(setgrades)
        .then(cleargrades)
        .then(setcooldown)
        .then(combatlock)
        .then(info)
        .then(delete)
        .then(label)
        .then(labely);

    dispatcher.register(telepadRoot);
    dispatcher.register(padRoot);
  }

  // ---------- helpers ----------

  private static int createAtFeet(CommandSourceStack src, ServerPlayer p, String id, String faction) {
    // Places the block first and then configures its entity. The registry is written only after
    // the block exists and the entity at target is a TelepadBlockEntity, so a failed placement
    // leaves TelepadSavedData unchanged.
    ServerLevel lvl = src.m_81372_();
    BlockPos feet = p.m_20183_();
    BlockPos target = choosePlacePos(lvl, feet);

    BlockState state = TelepadRegistry.TELEPAD.get().m_49966_();
    // A false result from m_7731_ ends the command before any entity or registry step, and the
    // reply reports the chosen coordinates.
    boolean placed = lvl.m_7731_(target, state, 3);
    if (!placed) {
      return fail(src, "Could not place telepad at " + target.m_123341_() + " " + target.m_123342_() + " " + target.m_123343_() + ".");
    }
    var be = lvl.m_7702_(target);
    if (be instanceof TelepadBlockEntity pad) {
      pad.setId(id);
      pad.setFactionGate(faction);
      TelepadSavedData.get(lvl).set(id, lvl.m_46472_(), target);
      TelepadSavedData.get(lvl).m_77762_();
      pushBEUpdate(pad);
      return ok(src, "Created telepad [" + id + "] (" + faction + ") at " + target.m_123341_() + " " + target.m_123342_() + " " + target.m_123343_());
    }
    // Reached when the block placement returned true but no TelepadBlockEntity is at target.
    // m_7471_ is called on that position, and the failure is reported without the registry being
    // touched.
    lvl.m_7471_(target, false);
    return fail(src, "Telepad BE missing after placement.");
  }

  /**
   * Tries the feet position, then the block above it. If neither is usable it still returns feet
   * and leaves the outcome to the placement call. For example, water at the feet with air above
   * gives the position above.
   */
  private static BlockPos choosePlacePos(ServerLevel lvl, BlockPos feet) {
    // a position is usable if it is air or replaceable and holds no fluid
    BlockState s0 = lvl.m_8055_(feet);
    FluidState f0 = lvl.m_6425_(feet);
    boolean feetOk = (lvl.m_46859_(feet) || s0.m_247087_()) && f0.m_76178_();
    if (feetOk) return feet;

    BlockPos above = feet.m_7494_();
    BlockState s1 = lvl.m_8055_(above);
    FluidState f1 = lvl.m_6425_(above);
    boolean aboveOk = (lvl.m_46859_(above) || s1.m_247087_()) && f1.m_76178_();
    return aboveOk ? above : feet; // fall back: still try feet if above is not usable either
  }

  /**
   * Resolves the pad's own level from ref.dim through sl, so a pad in another dimension can still
   * be reached. Returns quietly when the level is not a ServerLevel, the dimension lookup gives
   * null, the m_46805_ check fails, or no TelepadBlockEntity is at ref.pos.
   */
  private static void refreshIfLoaded(Level level, TelepadSavedData.PadRef ref) {
    if (!(level instanceof ServerLevel sl)) return;
    ServerLevel tgt = sl.m_7654_().m_129880_(ref.dim);
    if (tgt == null) return;
    if (!tgt.m_46805_(ref.pos)) return; // don't force chunks here
    BlockEntity be = tgt.m_7702_(ref.pos);
    if (be instanceof TelepadBlockEntity pad) {
      pad.refreshClientPair();
      pushBEUpdate(pad);
    }
  }

  /**
   * Iterates over a copy, so the loop is unaffected if getLinks returns the same list that
   * removeLink changes. Each listed partner is removed with removeLink(id, other), and an empty
   * list does nothing.
   */
  private static void clearAllLinks(TelepadSavedData data, String id) {
    var cur = new ArrayList<>(data.getLinks(id));
    for (String other : cur) data.removeLink(id, other);
  }

  /**
   * m_6596_ runs on every call. m_7260_ runs only when the level's f_46443_ flag is false, and it
   * receives the entity's m_58900_ state for both of its state arguments.
   */
  private static void pushBEUpdate(TelepadBlockEntity be) {
    be.m_6596_();
    if (!be.m_58904_().f_46443_) {
      be.m_58904_().m_7260_(be.m_58899_(), be.m_58900_(), be.m_58900_(), 3);
    }
  }

  /**
   * Prefixes the message with "§a", sends it through m_288197_, and returns 1 as the command
   * result.
   */
  private static int ok(CommandSourceStack src, String msg) {
    src.m_288197_(() -> Component.m_237113_("§a" + msg), false);
    return 1;
  }

  /**
   * Prefixes the message with "§c", sends it through m_81352_, and returns 0. Every early exit in
   * the handlers goes through here.
   */
  private static int fail(CommandSourceStack src, String msg) {
    src.m_81352_(Component.m_237113_("§c" + msg));
    return 0;
  }

  /**
   * Returns the hit only when it is a BlockHitResult whose type is BLOCK. Any other outcome
   * becomes null, which beLookAt passes on as null.
   */
  private static BlockHitResult lookAt(ServerPlayer p) {
    HitResult hr = p.m_19907_(6.0D, 0.0F, false);
    return (hr instanceof BlockHitResult bhr && hr.m_6662_() == HitResult.Type.BLOCK) ? bhr : null;
  }

  /**
   * Yields null when hit is null or when the block entity at the hit position is not a
   * TelepadBlockEntity. Every caller turns that null into a "Look at..." failure.
   */
  private static TelepadBlockEntity beLookAt(Level level, BlockHitResult hit) {
    if (hit == null) return null;
    var be = level.m_7702_(hit.m_82425_());
    return (be instanceof TelepadBlockEntity tbe) ? tbe : null;
  }
}
