// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity;

/** Body pose, which decides the box size. */
public enum Pose {
    STANDING, CROUCHING
}
