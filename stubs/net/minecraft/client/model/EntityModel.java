// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** An entity's model: a set of parts. Draws nothing. */
public abstract class EntityModel<T extends Entity> {
}
