// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client;

import java.util.UUID;

/** The signed-in user. */
public class User {
    private final String name;
    private final UUID uuid;

    public User(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    /** getName(): the user's name. */
    public String m_92546_() {
        return name;
    }
}
