// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.eventbus.api;

/** An event that carries a type; listeners declaring a type argument get only events of that type. */
public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) {
        this.type = type;
    }

    public Class<T> getGenericType() {
        return type;
    }
}
