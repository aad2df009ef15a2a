package com.example.examplemod.common.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The COMMON config that Determinant registers. It holds no entries yet.
 */
public final class Config {
    public static final ForgeConfigSpec SPEC = new ForgeConfigSpec.Builder().build();

    private Config() {
    }
}
