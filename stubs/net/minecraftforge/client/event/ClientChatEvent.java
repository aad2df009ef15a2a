// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Fired when the player sends a chat line; cancelling keeps it from the server. */
public class ClientChatEvent extends Event {
    private final String message;

    public ClientChatEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
