// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Server-to-client entity movement packets. */
public abstract class ClientboundMoveEntityPacket implements Packet<ClientGamePacketListener> {
    private ClientboundMoveEntityPacket() {
    }

    /** A rotation-only update: entity id, yaw and pitch in 1/256 turns, on-ground flag. */
    public static final class Rot extends ClientboundMoveEntityPacket {
        public final int entityId;
        public final byte yRot;
        public final byte xRot;
        public final boolean onGround;

        public Rot(int entityId, byte yRot, byte xRot, boolean onGround) {
            this.entityId = entityId;
            this.yRot = yRot;
            this.xRot = xRot;
            this.onGround = onGround;
        }
    }
}
