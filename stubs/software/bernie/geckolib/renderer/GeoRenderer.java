// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.Color;

/** What the library's renderers share. Nothing is drawn. */
public interface GeoRenderer<T extends GeoAnimatable> {
    /** The render type the animatable's model is drawn with. */
    default RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    /** The colour the model's vertices are tinted with; its alpha fades the model. */
    default Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.ofRGBA(1f, 1f, 1f, 1f);
    }

    /** Draws another baked model in the current pose, tinted by the colour (used by layers). */
    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
            RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
    }
}
