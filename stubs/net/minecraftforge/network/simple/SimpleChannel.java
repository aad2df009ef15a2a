// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A message channel. Integrated: each message is encoded into a FriendlyByteBuf, decoded again and
 * handled at once on the other side. Every send is kept in a short list the host can read.
 */
public class SimpleChannel {
    /** Stand-in: how many sent messages are kept. */
    private static final int KEEP = 256;
    private static final Deque<Sent> SENT = new ArrayDeque<>();

    /** Stand-in: the server player whose client runs in this process (set by the host). */
    public static Supplier<ServerPlayer> standinClientPlayer = () -> null;

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();
    private final Map<Integer, Registration<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /**
     * Stand-in: one sent message. toServer is the direction; player is the recipient (server to client)
     * or the sender (client to server); handled is false when no side was there to run it.
     */
    public record Sent(ResourceLocation channel, int id, boolean toServer, ServerPlayer player, Object message, boolean handled) {
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id);
    }

    /** Server to client: to every player of the target. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Registration<M> reg = registration(message);
        ServerPlayer client = standinClientPlayer.get();
        for (ServerPlayer recipient : target.recipients()) {
            // A respawned player's old and new ServerPlayer share the client's connection (same UUID).
            boolean here = recipient != null && client != null && recipient.m_20148_().equals(client.m_20148_());
            record(new Sent(name, reg.id, false, recipient, message, here));
            if (here) {
                deliver(reg, message, new NetworkEvent.Context(null));
            }
        }
    }

    /** Client to server: handled on the server with the client's player as sender. */
    public <M> void sendToServer(M message) {
        Registration<M> reg = registration(message);
        ServerPlayer sender = standinClientPlayer.get();
        record(new Sent(name, reg.id, true, sender, message, sender != null));
        if (sender != null) {
            deliver(reg, message, new NetworkEvent.Context(sender));
        }
    }

    /** Stand-in: the messages sent lately (oldest first). */
    public static synchronized List<Sent> standinSent() {
        return new ArrayList<>(SENT);
    }

    /** Stand-in: forgets the messages sent so far. */
    /** The registered messages: id to message class name, by id. */
    public synchronized Map<Integer, String> standinMessages() {
        Map<Integer, String> out = new TreeMap<>();
        byType.forEach((type, reg) -> out.put(reg.id(), type.getSimpleName()));
        return out;
    }

    public static synchronized void standinClearSent() {
        SENT.clear();
    }

    private static synchronized void record(Sent sent) {
        SENT.addLast(sent);
        while (SENT.size() > KEEP) {
            SENT.removeFirst();
        }
    }

    private <M> void deliver(Registration<M> reg, M message, NetworkEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        reg.encoder.accept(message, buf);
        M copy = reg.decoder.apply(buf);
        reg.handler.accept(copy, () -> context);
    }

    @SuppressWarnings("unchecked")
    private <M> Registration<M> registration(M message) {
        Registration<M> reg = (Registration<M>) byType.get(message.getClass());
        if (reg == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        return reg;
    }

    private record Registration<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    /** Builds one message kind: how to write, read and handle it. */
    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        /** Registers the message; an id belongs to one type (registering the same pair again replaces it). */
        public void add() {
            if (encoder == null || decoder == null || handler == null) {
                throw new IllegalStateException("Message " + type.getName() + " lacks an encoder, decoder or handler");
            }
            Registration<?> old = channel.byId.get(id);
            Registration<?> oldOfType = channel.byType.get(type);
            if ((old != null && old != oldOfType) || (oldOfType != null && oldOfType.id() != id)) {
                throw new IllegalStateException("Message " + type.getName() + " / id " + id + " clash on " + channel.name);
            }
            Registration<M> reg = new Registration<>(id, encoder, decoder, handler);
            channel.byId.put(id, reg);
            channel.byType.put(type, reg);
        }
    }
}
