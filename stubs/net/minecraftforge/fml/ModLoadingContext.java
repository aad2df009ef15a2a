// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.fml;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The loading context of the mod being built; keeps the config spec registered per kind. */
public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final Map<ModConfig.Type, ForgeConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.put(type, spec);
    }

    /** The kinds of config registered so far. */
    public Set<ModConfig.Type> standinConfigs() {
        return configs.keySet();
    }
}
