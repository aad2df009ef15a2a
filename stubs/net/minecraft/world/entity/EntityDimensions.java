// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity;

/** Width and height of an entity's box. */
public class EntityDimensions {
    public final float width;
    public final float height;

    private EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** scalable(width, height): a size that may be scaled. */
    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height);
    }
}
