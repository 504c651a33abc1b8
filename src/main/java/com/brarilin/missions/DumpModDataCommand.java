/*
 * Registers dumpmoddata, which sends the caller the number of keys in Forge's entity type
 * registry. It is gated by m_6761_(2) and registered from JJKMissionSystem's command handler.
 */
package com.brarilin.missions;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.registries.ForgeRegistries;

public class DumpModDataCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("dumpmoddata")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> {
                    int entities = ForgeRegistries.ENTITY_TYPES.getKeys().size();
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Entity count: " + entities), false);
                    return 1;
                })
        );
    }
}
