// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** The view volume. No view cone is modelled: every box is in view. */
public class Frustum {
    /** isVisible(box): whether the box can be seen. */
    public boolean m_113029_(AABB box) {
        return true;
    }
}
