// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: listeners in, events out. */
public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** The event type is read from the consumer's type argument. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Runs every listener for the event; true when the event ended cancelled. */
    boolean post(Event event);
}
