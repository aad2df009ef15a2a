// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.eventbus.api;

/** Base of every event: a cancelled flag. */
public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        this.canceled = cancel;
    }
}
