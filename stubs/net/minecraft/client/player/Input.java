// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.player;

/** The movement input of the local player for this tick. */
public class Input {
    /** leftImpulse: sideways movement input (-1..1). */
    public float f_108566_;
    /** forwardImpulse: forward movement input (-1..1). */
    public float f_108567_;
    /** jumping: jump is held. */
    public boolean f_108572_;
    /** shiftKeyDown: sneak is held. */
    public boolean f_108573_;
}
