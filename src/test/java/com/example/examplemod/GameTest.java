package com.example.examplemod;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.BeforeEach;

import standin.Host;

/**
 * Shared set-up: the mod is loaded once per JVM, as in the game; each test gets a fresh world
 * and a fresh player that the client plays.
 */
public abstract class GameTest {
    private static int players;

    protected ServerPlayer player;

    @BeforeEach
    void freshGame() {
        Host.ensureStarted(Determinant.class);
        Host.freshWorld();
        SimpleChannel.standinClearSent();
        player = Host.join("Tester" + (++players));
        Host.tick();
    }
}
