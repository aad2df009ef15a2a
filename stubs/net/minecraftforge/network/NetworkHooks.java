// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

/** Network helpers for modded entities. */
public final class NetworkHooks {
    private NetworkHooks() {
    }

    /** The packet that spawns the entity on clients; the stand-in mirrors entities itself, so it only names the entity. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity);
    }

    /** Stand-in: the spawn packet, holding the entity. */
    public record SpawnEntity(Entity entity) implements Packet<ClientGamePacketListener> {
    }
}
