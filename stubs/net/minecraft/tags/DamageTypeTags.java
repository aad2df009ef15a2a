// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** The damage type tags the mod checks. */
public final class DamageTypeTags {
    private DamageTypeTags() {}

    /** The explosion damage types (Mob's percentage gains an explosion bonus). */
    public static final TagKey<DamageType> f_268415_ = new TagKey<>(new ResourceLocation("minecraft", "f_268415_"));
    /** Damage types that count as environmental rather than dealt by someone (WorldResponseUtil). */
    public static final TagKey<DamageType> f_268738_ = new TagKey<>(new ResourceLocation("minecraft", "f_268738_"));
}
