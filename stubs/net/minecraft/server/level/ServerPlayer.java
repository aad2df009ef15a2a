// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The server's player: connection, server, permission level. */
public class ServerPlayer extends Player {
    /** connection: the link to the player's client. */
    public ServerGamePacketListenerImpl f_8906_;
    /** server: the server the player is on. */
    public final MinecraftServer f_8924_;
    private int permissionLevel = 4;

    /** A player at the given spawn point; the host adds it to the level and fires the join events. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, BlockPos spawn) {
        super(level, spawn, 0.0F, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    /** serverLevel(): the server level the player is in. */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    protected int standinPermissionLevel() {
        return permissionLevel;
    }

    /**
     * teleportTo(level, x, y, z, yaw, pitch): moves the player there; into another level it moves
     * the player between the levels' entity lists and posts PlayerChangedDimensionEvent.
     */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        ServerLevel from = m_284548_();
        m_8127_();
        if (target != from) {
            from.standinEntities().remove(this);
            standinSetLevel(target);
            target.m_7967_(this);
        }
        f_8906_.m_9774_(x, y, z, yaw, pitch);
        if (target != from) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), target.m_46472_()));
        }
    }
}
