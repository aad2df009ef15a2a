// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.model.geom;

/** One part of a model. */
public class ModelPart {
    /** visible: whether the part is drawn. */
    public boolean f_104207_ = true;
}
