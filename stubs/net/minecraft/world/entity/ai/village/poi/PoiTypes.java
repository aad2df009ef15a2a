// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The point-of-interest kinds the mod looks for. */
public final class PoiTypes {
    private PoiTypes() {
    }

    /** The village bell's point of interest (the mod looks for the nearest bell). */
    public static final ResourceKey<PoiType> f_218061_ = new ResourceKey<>(
            new ResourceLocation("minecraft", "point_of_interest_type"), new ResourceLocation("minecraft", "bell"));
}
