// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level.gameevent;

/** A game event that nearby listeners can notice, known by name. */
public class GameEvent {
    /** The block-change event VillageAlarmHandler sends when the bell is rung. */
    public static final GameEvent f_223702_ = new GameEvent("f_223702_");

    private final String name;

    private GameEvent(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
