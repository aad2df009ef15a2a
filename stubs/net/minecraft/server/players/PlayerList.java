// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The players on a server: those in its levels. */
public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** getPlayers(): every player on the server. */
    public List<ServerPlayer> m_11314_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) out.addAll(level.m_6907_());
        return out;
    }
}
