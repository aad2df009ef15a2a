// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/** The vanilla sounds the mod plays, as named constants. */
public final class SoundEvents {
    private SoundEvents() {}
    /** A vanilla sound played by DeadCalmAbility. */
    public static final SoundEvent f_11668_ = SoundEvent.standinVanilla("f_11668_");
    /** A vanilla sound (held as a holder) played by ClientCharaExplosionVfx. */
    public static final Holder<SoundEvent> f_11689_ = new Holder<>(SoundEvent.standinVanilla("f_11689_"), null);
    /** The bell ring VillageAlarmHandler plays at a bell. */
    public static final SoundEvent f_11699_ = SoundEvent.standinVanilla("f_11699_");
    /** A vanilla sound played by ClientCharaExplosionVfx. */
    public static final SoundEvent f_11736_ = SoundEvent.standinVanilla("f_11736_");
    /** A vanilla sound played by ClientCharaExplosionVfx. */
    public static final SoundEvent f_11738_ = SoundEvent.standinVanilla("f_11738_");
    /** A vanilla sound played by RealKnifeItem, SpecialHellAbility. */
    public static final SoundEvent f_11852_ = SoundEvent.standinVanilla("f_11852_");
    /** A vanilla sound played by ClientCharaExplosionVfx. */
    public static final SoundEvent f_11886_ = SoundEvent.standinVanilla("f_11886_");
    /** A vanilla sound played by AbilityHandler, CharaExplosionService, ClientCharaExplosionVfx. */
    public static final SoundEvent f_11913_ = SoundEvent.standinVanilla("f_11913_");
    /** A vanilla sound played by VoidLineTrailTicker. */
    public static final SoundEvent f_11928_ = SoundEvent.standinVanilla("f_11928_");
    /** A vanilla sound played by ClientCharaExplosionVfx. */
    public static final SoundEvent f_12090_ = SoundEvent.standinVanilla("f_12090_");
    /** A vanilla sound played by KnifeFinishers. */
    public static final SoundEvent f_12313_ = SoundEvent.standinVanilla("f_12313_");
    /** A vanilla sound played by DeadCalmAbility, SpecialHellAbility. */
    public static final SoundEvent f_12316_ = SoundEvent.standinVanilla("f_12316_");
    /** A vanilla sound played by KnifeFinishers, RealKnifeItem. */
    public static final SoundEvent f_12317_ = SoundEvent.standinVanilla("f_12317_");
    /** A vanilla sound (held as a holder) played by CycleKnifeAbilityC2SPacket. */
    public static final Holder<SoundEvent> f_12490_ = new Holder<>(SoundEvent.standinVanilla("f_12490_"), null);
    /** A vanilla sound played by KnifeActorEntity. */
    public static final SoundEvent f_12514_ = SoundEvent.standinVanilla("f_12514_");
    /** A vanilla sound played by GrabReleaseTicker. */
    public static final SoundEvent f_12521_ = SoundEvent.standinVanilla("f_12521_");
    /** A vanilla sound played by RealKnifeItem. */
    public static final SoundEvent f_12558_ = SoundEvent.standinVanilla("f_12558_");
    /** A vanilla sound played by CharaExplosionService, ClientCharaExplosionVfx, DeadCalmAbility. */
    public static final SoundEvent f_12563_ = SoundEvent.standinVanilla("f_12563_");
    /** A vanilla sound played by AbilityHandler, VoidLineTrailTicker. */
    public static final SoundEvent f_215771_ = SoundEvent.standinVanilla("f_215771_");
}
