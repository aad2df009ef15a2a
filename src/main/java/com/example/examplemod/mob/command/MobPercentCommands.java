/*
 * Registers the mob_percent command tree, where each of five subcommands gets the executing player
 * from the command source, makes one MobPercentageSystem call and echoes a confirmation. Every
 * branch hangs off one root literal, so the single requires predicate on that root gates set, add,
 * reset, 100 and question alike. The percent changes themselves, and any limits applied to them,
 * happen inside MobPercentageSystem and not in this class.
 */
package com.example.examplemod.mob.command;

import com.example.examplemod.mob.server.MobPercentageSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobPercentCommands {
    private MobPercentCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Brigadier checks the integer bounds before any executes body runs. So set only ever
        // receives 0 to 100 and add only -100 to 100, and an input such as set 150 is rejected
        // during parsing without reaching MobPercentageSystem.
        dispatcher.register(
            Commands.m_82127_("mob_percent")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            int value = IntegerArgumentType.getInteger(ctx, "value");
                            MobPercentageSystem.setPercent(player, value);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Mob percent set to " + value + "%"), true);
                            // Returns the chosen value itself as the command result, while every
                            // other branch returns 1. As a result, set 0 reports a result of 0.
                            return value;
                        })))
                .then(Commands.m_82127_("add")
                    .then(Commands.m_82129_("value", IntegerArgumentType.integer(-100, 100))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            int value = IntegerArgumentType.getInteger(ctx, "value");
                            MobPercentageSystem.addPercent(player, value);
                            // The message echoes the requested delta and does not read back the
                            // resulting percent.
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Mob percent changed by " + value), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("reset")
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        MobPercentageSystem.reset(player);
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Mob percent reset"), true);
                        return 1;
                    }))
                .then(Commands.m_82127_("100")
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        MobPercentageSystem.forceHundred(player);
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Mob forced to 100%"), true);
                        return 1;
                    }))
                .then(Commands.m_82127_("question")
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        MobPercentageSystem.enterQuestionMode(player);
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Mob forced into ??? mode"), true);
                        return 1;
                    }))
        );
    }
}
