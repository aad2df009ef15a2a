// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.eventbus.api;

/** Base of every event: a cancelled flag, which only a cancelable event may set. */
public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    /** Stand-in: every event is cancelable unless its class says otherwise. */
    public boolean isCancelable() {
        return true;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("setCanceled on a non-cancelable event: " + getClass().getName());
        }
        this.canceled = cancel;
    }
}
