// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.ai.village.poi;

/** A kind of point of interest (a block villagers care about). */
public class PoiType {
}
