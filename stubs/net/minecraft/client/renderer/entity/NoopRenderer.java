// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** The renderer for entities nothing else draws. */
public class NoopRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation NONE = new ResourceLocation("minecraft", "textures/misc/blank.png");

    public NoopRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return NONE;
    }
}
