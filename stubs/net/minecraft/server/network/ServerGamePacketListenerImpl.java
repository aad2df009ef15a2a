// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: keeps every packet sent to the client and applies teleports. */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** send(packet): sends a packet to the client (kept in the sent list for the host). */
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
    }

    /** teleport(x, y, z, yaw, pitch): moves the player there and tells the client. */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        player.m_7678_(x, y, z, yaw, pitch);
        player.m_20334_(0.0D, 0.0D, 0.0D);
    }
}
