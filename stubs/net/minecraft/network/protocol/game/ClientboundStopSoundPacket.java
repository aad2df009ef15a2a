// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** Tells the client to stop a sound by id (null: all) in a source (null: all). */
public record ClientboundStopSoundPacket(ResourceLocation name, SoundSource source)
    implements Packet<ClientGamePacketListener> {
}
