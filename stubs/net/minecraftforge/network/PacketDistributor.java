// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Picks the players a server-to-client message goes to. */
public final class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);

    /** The players in the entity's level (the stand-in tracks everything), and the entity itself if a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>(PacketDistributor::trackingAndSelf);

    private final Function<T, List<ServerPlayer>> recipients;

    private PacketDistributor(Function<T, List<ServerPlayer>> recipients) {
        this.recipients = recipients;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> recipients.apply(input.get()));
    }

    private static List<ServerPlayer> trackingAndSelf(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        if (entity instanceof ServerPlayer self) {
            out.add(self);
        }
        for (Player p : entity.m_9236_().m_6907_()) {
            if (p instanceof ServerPlayer sp && !out.contains(sp)) {
                out.add(sp);
            }
        }
        return out;
    }

    /** A resolved destination. */
    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> recipients;

        PacketTarget(Supplier<List<ServerPlayer>> recipients) {
            this.recipients = recipients;
        }

        /** Stand-in: the players the message goes to, worked out now. */
        public List<ServerPlayer> recipients() {
            return recipients.get();
        }
    }
}
