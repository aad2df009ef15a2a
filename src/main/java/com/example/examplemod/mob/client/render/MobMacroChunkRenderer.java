/*
 * Draws a moving chunk entity as a grid of small block models shaped by one of five archetypes.
 * The render path first builds a RenderProfile from the entity's mass, logical size, autonomy flag
 * and the player's quality preset. It then walks every cell of the grid, asks the archetype's
 * evaluator whether the cell is shown and whether it lies on the surface, and picks a primary,
 * secondary or accent state for it. The same deterministic hash noise drives both the shape and
 * the per-cell offsets, so a given entity keeps the same silhouette from frame to frame while only
 * the spin and pulse animate.
 */
package com.example.examplemod.mob.client.render;

import com.example.examplemod.mob.capability.MobCapabilities;
import com.example.examplemod.mob.entity.MobMacroChunkEntity;
import com.example.examplemod.mob.entity.MobMacroChunkMode;
import com.example.examplemod.mob.quality.MobQualityPreset;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class MobMacroChunkRenderer extends EntityRenderer<MobMacroChunkEntity> {
    /**
     * These are the lower and upper bounds handed to the quality preset when it scales the cell
     * budget. The minimum is also the fixed base of every budget.
     */
    private static final int MIN_RENDER_BUDGET = 18;
    private static final int MAX_RENDER_BUDGET = 320;

    private final BlockRenderDispatcher blockRenderer;

    public MobMacroChunkRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.m_234597_();
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(MobMacroChunkEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Nothing is drawn unless the primary state fails the m_60795_ test and uses
        // RenderShape.MODEL. It also serves as the fallback block, so it must be drawable.
        BlockState primary = entity.getPrimaryBlockState();
        if (primary.m_60795_() || primary.m_60799_() != RenderShape.MODEL) {
            return;
        }

        BlockState secondary = entity.getSecondaryBlockState();
        BlockState accent = entity.getAccentBlockState();
        RenderProfile profile = buildProfile(entity, resolveQualityPreset());
        float spin = getSpin(entity, partialTick, profile.massRoot(), profile.archetype());
        float tick = entity.f_19797_ + partialTick;
        // The oscillation is applied only while the entity is held. Its amplitude grows slowly
        // with massRoot, for example 0.018 + 4 × 0.002 = 0.026 at massRoot 4. Its phase is offset
        // by the entity's m_19879_ value, so separate entities do not pulse in step.
        float holdPulse = entity.isHeldState() ? (0.018F + profile.massRoot() * 0.002F) * Mth.m_14031_(tick * 0.08F + entity.m_19879_()) : 0.0F;
        // The lean is the length of the m_20184_ vector times 9, capped at 16. A length of 1.0
        // gives 9 and a length of 2.0 gives the cap.
        float launchLean = entity.getMacroMode() == MobMacroChunkMode.LAUNCH
                ? Math.min(16.0F, (float) entity.m_20184_().m_82553_() * 9.0F)
                : 0.0F;
        float verticalStretch = entity.getMacroMode() == MobMacroChunkMode.RISE ? 0.04F : 0.0F;

        // The outer pose entry opened here stays active for every cell and the fallback. It is
        // closed just before the base renderer runs, so the base call sees the untransformed
        // stack.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, entity.m_20206_() * 0.3D, 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin * profile.yawFactor() + launchLean));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(spin * profile.rollFactor() + holdPulse * 16.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(spin * profile.pitchFactor() + launchLean * 0.45F));
        // The pulse scales only the two horizontal axes. The RISE stretch (4%) applies only to the
        // vertical axis.
        poseStack.m_85841_(
                profile.overallScale() * (1.0F + holdPulse),
                profile.overallScale() * (1.0F + verticalStretch),
                profile.overallScale() * (1.0F + holdPulse)
        );

        // Center the cell grid on the entity origin
        float offsetX = -((profile.cellsX() - 1) * profile.spacing()) * 0.5F;
        // The offset centres the grid on the origin. For example, 5 cells at spacing 0.8 start at
        // -1.6, so positions run -1.6, -0.8, 0, 0.8, 1.6.
        float offsetY = -((profile.cellsY() - 1) * profile.spacing()) * 0.5F;
        float offsetZ = -((profile.cellsZ() - 1) * profile.spacing()) * 0.5F;
        int rendered = 0;

        for (int y = 0; y < profile.cellsY(); y++) {
            for (int x = 0; x < profile.cellsX(); x++) {
                for (int z = 0; z < profile.cellsZ(); z++) {
                    CellProfile cell = evaluateCell(entity, x, y, z, profile);
                    if (!cell.render()) {
                        continue;
                    }

                    BlockState renderState = selectBlockState(entity, primary, secondary, accent, x, y, z, cell.surface(), cell.topSurface());
                    // Each chosen state passes the same drawability test as the primary. A
                    // secondary or accent state that cannot be drawn just leaves that cell empty.
                    if (renderState.m_60795_() || renderState.m_60799_() != RenderShape.MODEL) {
                        continue;
                    }

                    // Surface cells wobble by the full jitter and interior cells by 45% of it. The
                    // vertical offset is further reduced to 52%, which keeps layers from visibly
                    // overlapping.
                    double jitter = cell.surface() ? profile.jitter() : profile.jitter() * 0.45D;
                    poseStack.m_85836_();
                    poseStack.m_85837_(
                            offsetX + x * profile.spacing() + sampleNoise(entity, x, y, z, 11) * jitter,
                            offsetY + y * profile.spacing() + sampleNoise(entity, x, y, z, 17) * jitter * 0.52D,
                            offsetZ + z * profile.spacing() + sampleNoise(entity, x, y, z, 23) * jitter
                    );
                    // Shifting by half a block centres each block model on its cell position
                    // instead of on its corner.
                    poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
                    this.blockRenderer.m_110912_(renderState, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
                    poseStack.m_85849_();
                    rendered++;
                }
            }
        }

        // Fall back to a single block if the shape produced no visible cells
        if (rendered <= 0) {
            poseStack.m_85836_();
            poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
            this.blockRenderer.m_110912_(primary, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
            poseStack.m_85849_();
        }

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(MobMacroChunkEntity entity) {
        // Returns a fixed location from InventoryMenu for every entity. The actual look comes from
        // the block models drawn through the dispatcher.
        return InventoryMenu.f_39692_;
    }

    private static RenderProfile buildProfile(MobMacroChunkEntity entity, MobQualityPreset preset) {
        // massRoot is the cube root of the block count, floored at 1. For example, 64 blocks give
        // 4, and 0 or negative counts give 1.
        float massRoot = (float) Math.cbrt(Math.max(1, entity.getMassBlockCount()));
        VisualArchetype archetype = resolveArchetype(entity, massRoot);
        double xMultiplier = switch (archetype) {
            case DEBRIS -> 0.72D;
            case HEAVY_CHUNK -> 0.84D;
            case SLAB -> 0.92D;
            case COLUMN -> 0.62D;
            case ROOTED_LANDMASS -> 0.98D;
        };
        double yMultiplier = switch (archetype) {
            case DEBRIS -> 0.82D;
            case HEAVY_CHUNK -> 0.88D;
            case SLAB -> 0.58D;
            case COLUMN -> 0.98D;
            case ROOTED_LANDMASS -> 0.82D;
        };
        double zMultiplier = switch (archetype) {
            case DEBRIS -> 0.72D;
            case HEAVY_CHUNK -> 0.84D;
            case SLAB -> 0.88D;
            case COLUMN -> 0.62D;
            case ROOTED_LANDMASS -> 0.96D;
        };

        // Each axis gets the logical size times the archetype multiplier, rounded up and kept
        // between 1 and 18 (14 vertically). For example, a logical X of 10 for COLUMN gives
        // ceil(6.2) = 7.
        int cellsX = Mth.m_14045_((int) Math.ceil(entity.getLogicalSizeX() * xMultiplier), 1, 18);
        int cellsY = Mth.m_14045_((int) Math.ceil(entity.getLogicalSizeY() * yMultiplier), 1, 14);
        int cellsZ = Mth.m_14045_((int) Math.ceil(entity.getLogicalSizeZ() * zMultiplier), 1, 18);
        // The budget grows with mass and with the largest span on top of the fixed minimum. Larger
        // archetypes then get a bonus, and the preset rescales the sum within the min/max bounds.
        int cellBudget = MIN_RENDER_BUDGET + Mth.m_14143_(massRoot * 20.0F) + Mth.m_14143_(entity.getLogicalMaxSpan() * 2.0F);
        int archetypeBudgetBonus = switch (archetype) {
            case SLAB -> 16;
            case COLUMN -> 14;
            case ROOTED_LANDMASS -> 30;
            default -> 0;
        };
        int targetBudgetBase = cellBudget + archetypeBudgetBonus;
        int targetBudget = preset.profile().scaleRenderCells(targetBudgetBase, MIN_RENDER_BUDGET, MAX_RENDER_BUDGET);
        int totalCells = cellsX * cellsY * cellsZ;

        // Shrink all axes uniformly so the cell count fits the budget
        if (totalCells > targetBudget) {
            // The cube root spreads the reduction evenly over the three axes. For example, a
            // 10×8×10 grid (800 cells) with a budget of 100 gives a factor of 0.5 and becomes
            // 5×4×5 = 100. Because of rounding and the clamp to at least 1, the result can still
            // land slightly above the budget.
            double reduction = Math.cbrt((double) targetBudget / totalCells);
            cellsX = Mth.m_14045_((int) Math.round(cellsX * reduction), 1, 18);
            cellsY = Mth.m_14045_((int) Math.round(cellsY * reduction), 1, 14);
            cellsZ = Mth.m_14045_((int) Math.round(cellsZ * reduction), 1, 18);
        }

        float spacingBase = switch (archetype) {
            case DEBRIS -> 0.78F;
            case HEAVY_CHUNK -> 0.82F;
            case SLAB -> 0.88F;
            case COLUMN -> 0.84F;
            case ROOTED_LANDMASS -> 0.90F;
        };
        // Spacing widens with the largest span by 0.013 per unit, capped at +0.18. It reaches the
        // cap from a span of about 14.
        float spacing = spacingBase + Math.min(0.18F, entity.getLogicalMaxSpan() * 0.013F);
        float scaleBase = switch (archetype) {
            case DEBRIS -> 0.96F;
            case HEAVY_CHUNK -> 1.06F;
            case SLAB -> 1.18F;
            case COLUMN -> 1.10F;
            case ROOTED_LANDMASS -> 1.28F;
        };
        // The scale bonus is capped at 1.55, so the largest possible scale is the archetype base
        // plus 1.55. For example, ROOTED_LANDMASS tops out at 2.83.
        float overallScale = scaleBase
                + Math.min(1.55F, massRoot * 0.10F + entity.getLogicalMaxSpan() * 0.028F);
        // Autonomous entities get slightly more jitter, roll and pitch in every archetype, which
        // gives them a rougher, livelier look.
        float jitterBase = switch (archetype) {
            case DEBRIS -> entity.isAutonomous() ? 0.10F : 0.08F;
            case HEAVY_CHUNK -> entity.isAutonomous() ? 0.08F : 0.06F;
            case SLAB -> entity.isAutonomous() ? 0.07F : 0.05F;
            case COLUMN -> entity.isAutonomous() ? 0.06F : 0.04F;
            case ROOTED_LANDMASS -> entity.isAutonomous() ? 0.07F : 0.05F;
        };
        float jitter = jitterBase;
        float yawBase = switch (archetype) {
            case DEBRIS -> 1.0F;
            case HEAVY_CHUNK -> 0.84F;
            case SLAB -> 0.62F;
            case COLUMN -> 0.48F;
            case ROOTED_LANDMASS -> 0.56F;
        };
        float yawFactor = yawBase;
        float rollBase = switch (archetype) {
            case DEBRIS -> entity.isAutonomous() ? 0.24F : 0.18F;
            case HEAVY_CHUNK -> entity.isAutonomous() ? 0.18F : 0.12F;
            case SLAB -> entity.isAutonomous() ? 0.12F : 0.08F;
            case COLUMN -> entity.isAutonomous() ? 0.10F : 0.06F;
            case ROOTED_LANDMASS -> entity.isAutonomous() ? 0.16F : 0.09F;
        };
        float rollFactor = rollBase;
        float pitchBase = switch (archetype) {
            case DEBRIS -> entity.isAutonomous() ? 0.18F : 0.14F;
            case HEAVY_CHUNK -> entity.isAutonomous() ? 0.14F : 0.10F;
            case SLAB -> entity.isAutonomous() ? 0.08F : 0.06F;
            case COLUMN -> entity.isAutonomous() ? 0.07F : 0.05F;
            case ROOTED_LANDMASS -> entity.isAutonomous() ? 0.12F : 0.08F;
        };
        float pitchFactor = pitchBase;
        return new RenderProfile(cellsX, cellsY, cellsZ, spacing, overallScale, jitter, massRoot, archetype, yawFactor, rollFactor, pitchFactor);
    }

    /**
     * The evaluator maps the indices to -1..1 per axis, and horizontal is the squared distance
     * from the vertical centre line. Each archetype evaluator compares its weighted distance
     * against thresholds, and the noise term (±0.08) is subtracted so the outline is uneven rather
     * than a perfect ellipsoid.
     */
    private static CellProfile evaluateCell(MobMacroChunkEntity entity, int x, int y, int z, RenderProfile profile) {
        double nx = normalizeAxis(x, profile.cellsX());
        double ny = normalizeAxis(y, profile.cellsY());
        double nz = normalizeAxis(z, profile.cellsZ());
        double horizontal = nx * nx + nz * nz;
        double noise = sampleNoise(entity, x, y, z, 0) * 0.08D;

        return switch (profile.archetype()) {
            case DEBRIS -> evaluateDebrisCell(entity, profile, x, y, z, nx, ny, nz, horizontal, noise);
            case HEAVY_CHUNK -> evaluateHeavyChunkCell(entity, profile, x, y, z, nx, ny, nz, horizontal, noise);
            case SLAB -> evaluateSlabCell(entity, profile, x, y, z, nx, ny, nz, horizontal, noise);
            case COLUMN -> evaluateColumnCell(entity, profile, x, y, z, nx, ny, nz, horizontal, noise);
            case ROOTED_LANDMASS -> evaluateRootedCell(entity, profile, x, y, z, nx, ny, nz, horizontal, noise);
        };
    }

    private static CellProfile evaluateDebrisCell(
            MobMacroChunkEntity entity,
            RenderProfile profile,
            int x,
            int y,
            int z,
            double nx,
            double ny,
            double nz,
            double horizontal,
            double noise
    ) {
        // Vertical distance counts 12% more than horizontal, so the shape is a slightly flattened
        // ball. The centre cell gives 0 (core), while a grid corner gives 2 + 1.12 = 3.12 and is
        // hidden.
        double radial = horizontal + ny * ny * 1.12D - noise;
        if (radial > 1.08D) {
            return CellProfile.HIDDEN;
        }

        boolean core = radial <= 0.88D;
        // Non-core shell cells whose hash lands on 0 are dropped, removing about one in 4
        // (autonomous) or one in 5 of them and leaving a ragged, broken shell.
        int shellHash = Math.floorMod(x * 31 + y * 17 + z * 13 + entity.m_19879_(), entity.isAutonomous() ? 4 : 5);
        if (!core && shellHash == 0) {
            return CellProfile.HIDDEN;
        }

        boolean surface = !core || radial > 0.74D || isBoundary(x, y, z, profile);
        // The top surface is the highest two rows; Math.max keeps the bound at 0 when there is a
        // single row.
        boolean topSurface = surface && y >= Math.max(0, profile.cellsY() - 2);
        return new CellProfile(true, surface, topSurface);
    }

    private static CellProfile evaluateHeavyChunkCell(
            MobMacroChunkEntity entity,
            RenderProfile profile,
            int x,
            int y,
            int z,
            double nx,
            double ny,
            double nz,
            double horizontal,
            double noise
    ) {
        // The upper and lower terms split vertical distance around a centre shifted down by 0.08
        // and weight each half differently. For example, at horizontal 0, ny = 1 gives about 1.003
        // and ny = -1 about 0.863, so both stay under the 1.12 cutoff.
        double upper = Math.max(0.0D, ny + 0.08D);
        double lower = Math.max(0.0D, -(ny + 0.08D));
        double body = horizontal * 0.90D + upper * upper * 0.86D + lower * lower * 1.02D - noise;
        if (body > 1.12D) {
            return CellProfile.HIDDEN;
        }

        boolean core = body <= 0.92D;
        boolean surface = !core || body > 0.76D || isBoundary(x, y, z, profile);
        boolean topSurface = surface && y >= Math.max(0, profile.cellsY() - 2);
        return new CellProfile(true, surface, topSurface);
    }

    private static CellProfile evaluateSlabCell(
            MobMacroChunkEntity entity,
            RenderProfile profile,
            int x,
            int y,
            int z,
            double nx,
            double ny,
            double nz,
            double horizontal,
            double noise
    ) {
        double upper = Math.max(0.0D, ny + 0.16D);
        double lower = Math.max(0.0D, -(ny + 0.02D));
        double slab = horizontal * 0.76D + upper * upper * 0.70D + lower * lower * 1.75D - noise;
        // Teeth hang only in the lower half of the rows (integer division), near the middle
        // horizontally, and where a separate noise stream (salt 29) allows it. They survive even
        // when the slab test alone would hide them.
        boolean hangingTooth = y < profile.cellsY() / 2
                && horizontal < 0.42D
                && lower < 1.18D
                && Math.abs(nx) + Math.abs(nz) < 1.08D
                && sampleNoise(entity, x, y, z, 29) > -0.25D;
        if (slab > 1.06D && !hangingTooth) {
            return CellProfile.HIDDEN;
        }

        boolean core = slab <= 0.88D && !hangingTooth;
        // Slab cells count as surface on the top two rows and the bottom two rows, as well as on
        // the grid edges, so secondary states cover both faces.
        boolean surface = !core || y >= Math.max(0, profile.cellsY() - 2) || y <= 1 || isBoundary(x, y, z, profile);
        boolean topSurface = y >= Math.max(0, profile.cellsY() - 2);
        return new CellProfile(true, surface, topSurface);
    }

    private static CellProfile evaluateColumnCell(
            MobMacroChunkEntity entity,
            RenderProfile profile,
            int x,
            int y,
            int z,
            double nx,
            double ny,
            double nz,
            double horizontal,
            double noise
    ) {
        // Horizontal distance is weighted 1.42 and vertical only 0.48, giving a narrow, tall
        // shaft. The cap (top two rows) and the flare (bottom two rows) widen the ends to a
        // horizontal of 0.95 and 0.92.
        double shaft = horizontal * 1.42D + ny * ny * 0.48D - noise;
        boolean cap = y >= Math.max(0, profile.cellsY() - 2) && horizontal <= 0.95D;
        boolean flare = y <= 1 && horizontal <= 0.92D;
        if (shaft > 1.04D && !cap && !flare) {
            return CellProfile.HIDDEN;
        }

        boolean core = shaft <= 0.82D && !cap && !flare;
        boolean surface = !core || isBoundary(x, y, z, profile);
        boolean topSurface = cap || y >= Math.max(0, profile.cellsY() - 2);
        return new CellProfile(true, surface, topSurface);
    }

    private static CellProfile evaluateRootedCell(
            MobMacroChunkEntity entity,
            RenderProfile profile,
            int x,
            int y,
            int z,
            double nx,
            double ny,
            double nz,
            double horizontal,
            double noise
    ) {
        double upper = Math.max(0.0D, ny + 0.18D);
        double lower = Math.max(0.0D, -(ny + 0.02D));
        double crown = horizontal * 0.68D + upper * upper * 0.82D + lower * lower * 1.18D - noise;
        // Roots form a cross along the two horizontal axes in the lower half. Each arm is thin on
        // one axis (below 0.26) and long on the other (below 0.88), and is thinned by noise stream
        // 41. Root cells are always surface.
        boolean root = y < profile.cellsY() / 2
                && lower < 1.12D
                && ((Math.abs(nx) < 0.26D && Math.abs(nz) < 0.88D)
                || (Math.abs(nz) < 0.26D && Math.abs(nx) < 0.88D))
                && sampleNoise(entity, x, y, z, 41) > -0.38D;
        if (crown > 1.10D && !root) {
            return CellProfile.HIDDEN;
        }

        boolean core = crown <= 0.90D && !root;
        boolean surface = !core || root || y >= Math.max(0, profile.cellsY() - 2) || y <= 1 || isBoundary(x, y, z, profile);
        boolean topSurface = y >= Math.max(0, profile.cellsY() - 2);
        return new CellProfile(true, surface, topSurface);
    }

    /**
     * The preset is MEDIUM when the client's f_91074_ field is null or when it carries no
     * MOB_PLAYER_DATA capability.
     */
    private static MobQualityPreset resolveQualityPreset() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return MobQualityPreset.MEDIUM;
        }

        return minecraft.f_91074_.getCapability(MobCapabilities.MOB_PLAYER_DATA)
                .resolve()
                .map(data -> data.getQualityPreset())
                .orElse(MobQualityPreset.MEDIUM);
    }

    /**
     * The checks run in a fixed order, and the first match wins. For example, an 8×3×8 entity of
     * 150 blocks that is not autonomous has massRoot ≈ 5.31 and is not tall, but 8 ≥ 3 × 1.65, so
     * it becomes ROOTED_LANDMASS. A 3×8×3 entity of 50 blocks becomes COLUMN because 8 ≥ 3 × 1.18.
     */
    private static VisualArchetype resolveArchetype(MobMacroChunkEntity entity, float massRoot) {
        if (entity.getMassBlockCount() <= 18 || entity.getLogicalMaxSpan() <= 2) {
            return VisualArchetype.DEBRIS;
        }

        double horizontal = (entity.getLogicalSizeX() + entity.getLogicalSizeZ()) * 0.5D;
        double vertical = entity.getLogicalSizeY();
        if (entity.isAutonomous() && (massRoot >= 4.2F || horizontal >= 6.0D)) {
            return VisualArchetype.ROOTED_LANDMASS;
        }
        if (vertical >= horizontal * 1.18D) {
            return VisualArchetype.COLUMN;
        }
        if (horizontal >= vertical * 1.65D) {
            return massRoot >= 4.6F || horizontal >= 7.0D
                    ? VisualArchetype.ROOTED_LANDMASS
                    : VisualArchetype.SLAB;
        }
        if (massRoot >= 4.8F || entity.getLogicalMaxSpan() >= 7) {
            return entity.isAutonomous() ? VisualArchetype.ROOTED_LANDMASS : VisualArchetype.HEAVY_CHUNK;
        }
        return VisualArchetype.HEAVY_CHUNK;
    }

    private static float getSpin(MobMacroChunkEntity entity, float partialTick, float massRoot, VisualArchetype archetype) {
        float tick = entity.f_19797_ + partialTick;
        float baseRate = switch (archetype) {
            case DEBRIS -> entity.isAutonomous() ? 0.26F : 0.34F;
            case HEAVY_CHUNK -> entity.isAutonomous() ? 0.20F : 0.26F;
            case SLAB -> entity.isAutonomous() ? 0.13F : 0.18F;
            case COLUMN -> entity.isAutonomous() ? 0.10F : 0.14F;
            case ROOTED_LANDMASS -> entity.isAutonomous() ? 0.16F : 0.19F;
        };
        // Heavier chunks spin more slowly
        float damping = Mth.m_14036_(1.16F - massRoot * 0.08F, 0.36F, 1.12F);
        // The angle grows linearly with age and partial tick. For example, massRoot 4 gives a
        // damping of 1.16 − 0.32 = 0.84, and a non-autonomous DEBRIS at tick 100 yields 100 × 0.34
        // × 0.84 × 18 ≈ 514.
        return tick * baseRate * damping * 18.0F;
    }

    /**
     * A cell counts as boundary when it sits on any face of the grid. On axes with a single cell,
     * every cell qualifies.
     */
    private static boolean isBoundary(int x, int y, int z, RenderProfile profile) {
        return x == 0
                || y == 0
                || z == 0
                || x == profile.cellsX() - 1
                || y == profile.cellsY() - 1
                || z == profile.cellsZ() - 1;
    }

    private static double normalizeAxis(int index, int cellCount) {
        if (cellCount <= 1) {
            return 0.0D;
        }
        // The index maps linearly so the first cell is -1 and the last is 1; for 5 cells, index 2
        // gives 0. A count of 1 returns 0 instead of dividing by zero.
        return ((double) index / (double) (cellCount - 1)) * 2.0D - 1.0D;
    }

    // Deterministic per-cell noise in [-1, 1), stable across frames for the same entity
    private static double sampleNoise(MobMacroChunkEntity entity, int x, int y, int z, int salt) {
        // Mixing the entity's m_19879_ value with the coordinates and salt keeps the noise per
        // entity. Each salt (0, 11, 17, 23, 29, 41) gives an independent stream for the same cell.
        int hash = entity.m_19879_();
        hash = hash * 31 + x * 7349;
        hash = hash * 31 + y * 1933;
        hash = hash * 31 + z * 9151;
        hash = hash * 31 + salt;
        hash ^= (hash >>> 13);
        hash *= 1274126177;
        // The low ten bits (0 to 1023) are mapped linearly, so 0 gives -1 and 1023 gives 1.
        return ((hash & 1023) / 511.5D) - 1.0D;
    }

    private static BlockState selectBlockState(
            MobMacroChunkEntity entity,
            BlockState primary,
            BlockState secondary,
            BlockState accent,
            int x,
            int y,
            int z,
            boolean surface,
            boolean topSurface
    ) {
        // The hash falls in 0..10. Accent wins first on top-surface cells with a hash of 0 to 3 (4
        // of 11). Otherwise, secondary covers every surface cell plus interior cells with a hash
        // of 0 to 2, and primary fills the rest.
        int hash = Math.floorMod(x * 31 + y * 17 + z * 13 + entity.m_19879_(), 11);
        if (!accent.m_60795_() && topSurface && hash <= 3) {
            return accent;
        }
        // Each alternative is used only when its state passes the m_60795_ check as false.
        // Otherwise the choice falls through to the next option.
        if (!secondary.m_60795_() && (surface || hash <= 2)) {
            return secondary;
        }
        return primary;
    }

    private enum VisualArchetype {
        DEBRIS,
        HEAVY_CHUNK,
        SLAB,
        COLUMN,
        ROOTED_LANDMASS
    }

    /**
     * Holds everything derived once per frame in buildProfile. The evaluators read the cell counts
     * and archetype, and the render path reads the spacing, scale, jitter and rotation factors.
     */
    private record RenderProfile(
            int cellsX,
            int cellsY,
            int cellsZ,
            float spacing,
            float overallScale,
            float jitter,
            float massRoot,
            VisualArchetype archetype,
            float yawFactor,
            float rollFactor,
            float pitchFactor
    ) {}

    /**
     * A shared HIDDEN instance is returned for every culled cell. Shown cells get a new record
     * carrying their surface flags.
     */
    private record CellProfile(boolean render, boolean surface, boolean topSurface) {
        private static final CellProfile HIDDEN = new CellProfile(false, false, false);
    }
}
