// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.effect;

/** The status effects the mod gives. */
public final class MobEffects {
    private MobEffects() {
    }

    /** A buff the mod's absolute mode gives (amplifier 3); the stand-in gives it no action. */
    public static final MobEffect f_19596_ = new MobEffect("buff_19596");
    /** Slowness: each level cuts movement speed by 15%. */
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    /** A buff the mod's absolute mode gives (amplifier 5); the stand-in gives it no action. */
    public static final MobEffect f_19600_ = new MobEffect("buff_19600");
    /** A buff the mod's absolute mode gives (amplifier 4); the stand-in gives it no action. */
    public static final MobEffect f_19605_ = new MobEffect("buff_19605");
    /** Resistance: each level takes 20% off incoming damage (level 5 and up refuses it). */
    public static final MobEffect f_19606_ = new MobEffect("resistance");
    /** A buff given with resistance during the refusal sequence; the stand-in gives it no action. */
    public static final MobEffect f_19607_ = new MobEffect("buff_19607");
    /** Weakness: each level takes 4 off melee attack damage. */
    public static final MobEffect f_19613_ = new MobEffect("weakness");
    /** A debuff the mod adds to slowness and weakness at the strongest field; the stand-in gives it no action. */
    public static final MobEffect f_19620_ = new MobEffect("debuff_19620");
}
