// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Renders an animated entity: runs its controllers, asks the model for its files and runs the
 * render layers. Nothing is drawn; the models that would be drawn are counted.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    /** Packed overlay coordinates meaning "no hurt or white flash". */
    private static final int NO_OVERLAY = 10 << 16;

    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    /** How many models this renderer would have drawn (its own and those layers re-rendered). */
    public int modelsDrawn;
    /** The last model this renderer would have drawn. */
    public BakedGeoModel lastDrawn;
    /** The alpha of the colour that model's vertices would have been tinted with. */
    public float lastAlpha;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    /** getTextureLocation(): the model's texture for the entity. */
    @Override
    public ResourceLocation m_5478_(T entity) {
        return model.getTextureResource(entity);
    }

    /** render(): runs the entity's controllers, then its model and layers in a pushed pose. */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        if (entity.getAnimatableInstanceCache().runControllers()) {
            model.standinReadAnimation(entity);
        }
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
        RenderType renderType = getRenderType(entity, m_5478_(entity), bufferSource, partialTick);
        VertexConsumer buffer = renderType == null || bufferSource == null ? null : bufferSource.m_6299_(renderType);
        lastAlpha = getRenderColor(entity, partialTick, packedLight).getAlphaFloat();

        poseStack.m_85836_();
        applyRotations(entity, poseStack, entity.f_19797_ + partialTick, entityYaw, partialTick);
        count(baked);
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(poseStack, entity, baked, renderType, bufferSource, buffer, partialTick, packedLight, NO_OVERLAY);
        }
        poseStack.m_85849_();
    }

    /** Turns the model to face the entity's yaw. */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
    }

    @Override
    public void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
            RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        count(model);
    }

    private void count(BakedGeoModel model) {
        modelsDrawn++;
        lastDrawn = model;
    }
}
