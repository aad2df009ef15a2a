// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** Knows the running server. */
public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Stand-in: the host sets the server when it starts and null when it stops. */
    public static void standinSetServer(MinecraftServer server) {
        currentServer = server;
    }
}
