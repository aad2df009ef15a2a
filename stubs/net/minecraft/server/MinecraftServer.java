// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/** The integrated server: its levels, players and commands. */
public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final Commands commands;
    private final PlayerList playerList = new PlayerList(this);
    /** Stand-in: the name of the player who owns this single-player world (null: every player does). */
    public String standinOwnerName;

    /** Stand-in: a server with the given commands; levels join it as they are made. */
    public MinecraftServer(Commands commands) { this.commands = commands; }

    public void standinAddLevel(ServerLevel level) { levels.add(level); }

    /** overworld(): the main level (the first one made). */
    public ServerLevel m_129783_() { return levels.get(0); }
    /** getAllLevels(): every level of the server. */
    public Iterable<ServerLevel> m_129785_() { return levels; }
    /** getLevel(key): the level of that dimension, or null. */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        for (ServerLevel l : levels) if (l.m_46472_().equals(key)) return l;
        return null;
    }
    /** getPlayerList(): the players on the server. */
    public PlayerList m_6846_() { return playerList; }
    /** isSingleplayerOwner(profile): whether that player owns this single-player world. */
    public boolean m_7779_(GameProfile profile) {
        return standinOwnerName == null || standinOwnerName.equals(profile.getName());
    }
    /** Mojang name getCommands(): the server's command set. */
    public Commands getCommands() { return commands; }
}
