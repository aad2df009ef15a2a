// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

/** Holder of the context a message handler runs with. */
public final class NetworkEvent {
    private NetworkEvent() {
    }

    /** Where a message came from; work queued here runs at once (the stand-in has one thread). */
    public static final class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** Stand-in: sender is the sending player for client-to-server messages, null on the client. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

        public ServerPlayer getSender() {
            return sender;
        }
    }
}
