/*
 * Registers mob_quality, which with no argument reports the player's stored quality preset and
 * with one word argument stores a new preset. Both paths read the player's data through
 * MobStateAccess.get and act only when that Optional holds a value. A change is marked dirty and
 * passed to MobStateAccess.sync before feedback is sent.
 */
package com.example.examplemod.mob.command;

import com.example.examplemod.mob.quality.MobQualityPreset;
import com.example.examplemod.mob.server.MobStateAccess;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobQualityCommands {
    /**
     * Tab completion offers the serialized name of every MobQualityPreset constant. The typed word
     * is not restricted to these names and is converted by MobQualityPreset.byName only at
     * execution time.
     */
    private static final SuggestionProvider<CommandSourceStack> PRESET_SUGGESTIONS = (context, builder) ->
        SharedSuggestionProvider.m_82981_(Arrays.stream(MobQualityPreset.values())
            .map(MobQualityPreset::getSerializedName), builder);

    private MobQualityCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(
            Commands.m_82127_("mob_quality")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .executes(ctx -> showCurrentPreset(ctx.getSource()))
                .then(Commands.m_82129_("preset", StringArgumentType.word())
                    .suggests(PRESET_SUGGESTIONS)
                    .executes(ctx -> setPreset(ctx.getSource(), MobQualityPreset.byName(StringArgumentType.getString(ctx, "preset")))))
        );
    }

    /**
     * Declares CommandSyntaxException because getting the player from the source can fail. When
     * the player has no mob state, no message is sent, yet the method still returns 1.
     */
    private static int showCurrentPreset(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        MobStateAccess.get(player).ifPresent(data ->
            source.m_288197_(() -> Component.m_237113_("Current Mob quality preset: " + data.getQualityPreset().getSerializedName()), false));
        return 1;
    }

    private static int setPreset(CommandSourceStack source, MobQualityPreset preset) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // Stores the preset before marking dirty and syncing, so the synced copy already carries
        // the new preset. If no state is present, none of these steps runs and the command still
        // reports 1.
        MobStateAccess.get(player).ifPresent(data -> {
            data.setQualityPreset(preset);
            data.markDirty();
            MobStateAccess.sync(player);
            source.m_288197_(() -> Component.m_237113_("Mob quality preset set to " + preset.getSerializedName()), false);
        });
        return 1;
    }
}
