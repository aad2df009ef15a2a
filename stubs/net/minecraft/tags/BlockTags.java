// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** The block tags the mod checks. */
public final class BlockTags {
    private BlockTags() {}

    /** A tag of loose blocks that MobPresenceService lets its disturbance pass through and gives extra dust. */
    public static final TagKey<Block> f_13035_ = new TagKey<>(new ResourceLocation("minecraft", "f_13035_"));
    /** A second tag of loose blocks, checked beside f_13035_ by MobPresenceService. */
    public static final TagKey<Block> f_13041_ = new TagKey<>(new ResourceLocation("minecraft", "f_13041_"));
    /** A third tag of soft blocks that get extra dust in MobPresenceService. */
    public static final TagKey<Block> f_13104_ = new TagKey<>(new ResourceLocation("minecraft", "f_13104_"));
}
