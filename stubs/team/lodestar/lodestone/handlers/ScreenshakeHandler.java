// Stand-in for Lodestone: plain replacement so the mod runs without the library.
package team.lodestar.lodestone.handlers;

import java.util.ArrayList;
import java.util.List;

import team.lodestar.lodestone.systems.screenshake.ScreenshakeInstance;

/** Keeps every shake it is given, in order. */
public final class ScreenshakeHandler {
    public static final List<ScreenshakeInstance> INSTANCES = new ArrayList<>();

    private ScreenshakeHandler() {
    }

    public static void addScreenshake(ScreenshakeInstance instance) {
        INSTANCES.add(instance);
    }
}
