/*
 * Creates five key mappings and registers them when RegisterKeyMappingsEvent fires on the mod bus,
 * on the client only, all under one category. The static fields stay null until that event has
 * run, so code reading them must run after registration. Default keys are V, R, C, P and Z.
 * Players can rebind them, so consumers should poll these mappings rather than raw key codes.
 */
package com.example.examplemod.client.input;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientKeyHandler {

    /**
     * Public and mutable so input handlers elsewhere can poll them. They are assigned only inside
     * onRegisterKeys.
     */
    public static KeyMapping OPEN_STATS_KEY;
    public static KeyMapping CYCLE_ABILITY_KEY;
    public static KeyMapping OPEN_CHARACTER_SELECT_KEY;
    public static KeyMapping DEV_EXPLOSION_KEY;

    // ラドストーンテスト用（Z キー）
    public static KeyMapping LODESTONE_TEST_KEY;

    /**
     * Each mapping's first argument is a translation key. The shared category string groups all
     * five together in the controls screen.
     */
    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {

        OPEN_STATS_KEY = new KeyMapping(
                "key.determinant.open_stats",
                GLFW.GLFW_KEY_V,
                "key.categories.determinant"
        );
        event.register(OPEN_STATS_KEY);

        CYCLE_ABILITY_KEY = new KeyMapping(
                "key.determinant.cycle_ability",
                GLFW.GLFW_KEY_R,
                "key.categories.determinant"
        );
        event.register(CYCLE_ABILITY_KEY);

        OPEN_CHARACTER_SELECT_KEY = new KeyMapping(
                "key.determinant.open_character_select",
                GLFW.GLFW_KEY_C,
                "key.categories.determinant"
        );
        event.register(OPEN_CHARACTER_SELECT_KEY);

        DEV_EXPLOSION_KEY = new KeyMapping(
                "key.determinant.dev_explosion",
                GLFW.GLFW_KEY_P,
                "key.categories.determinant"
        );
        event.register(DEV_EXPLOSION_KEY);

        // LODE_STONEテスト
        LODESTONE_TEST_KEY = new KeyMapping(
                "key.determinant.lodestone_test",
                GLFW.GLFW_KEY_Z,
                "key.categories.determinant"
        );
        event.register(LODESTONE_TEST_KEY);
    }
}
