// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level.block;

import java.util.Set;

/** The blocks the mod names. Air is made first so its state number is 0. */
public final class Blocks {
    private Blocks() {}

    /** Air: the empty block. */
    public static final Block f_50016_ = new Block("air", 0.0F, false, Set.of());
    /** Stone: the flat world's ground. */
    public static final Block f_50069_ = new Block("stone", 1.5F, false, Set.of());
    /** The village bell that VillageAlarmHandler rings. */
    public static final Block f_50680_ = new Block("bell", 5.0F, true, Set.of());
}
