// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus so the mod can add key mappings; every registered mapping is kept. */
public class RegisterKeyMappingsEvent extends Event {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public void register(KeyMapping key) {
        REGISTERED.add(key);
    }

    /** Plain host helper: every mapping registered so far. */
    public static List<KeyMapping> standinRegistered() {
        return List.copyOf(REGISTERED);
    }
}
