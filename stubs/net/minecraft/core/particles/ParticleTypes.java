// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.core.particles;

/** The vanilla particle kinds the mod spawns, as named constants. */
public final class ParticleTypes {
    private ParticleTypes() {}
    /** A vanilla particle spawned by AftermathEffects, RealKnifeItem. */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("f_123744_");
    /** A vanilla particle spawned by CutsceneManager, GrabAnchorEntity, GrabReleaseTicker. */
    public static final SimpleParticleType f_123745_ = new SimpleParticleType("f_123745_");
    /** A vanilla particle spawned by ClientCharaExplosionVfx, SpecialHellAbility. */
    public static final SimpleParticleType f_123755_ = new SimpleParticleType("f_123755_");
    /** A vanilla particle spawned by ClientCharaExplosionVfx, GrabReleaseTicker, KnifeActorEntity. */
    public static final SimpleParticleType f_123759_ = new SimpleParticleType("f_123759_");
    /** A vanilla particle spawned by AftermathEffects, ClientCharaVoidLineFx, GrabAnchorEntity. */
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("f_123762_");
    /** A vanilla particle spawned by KnifeFinishers. */
    public static final SimpleParticleType f_123766_ = new SimpleParticleType("f_123766_");
    /** A vanilla particle spawned by ClientCharaExplosionVfx, SpecialHellAbility. */
    public static final SimpleParticleType f_123777_ = new SimpleParticleType("f_123777_");
    /** A vanilla particle spawned by AbilityUtil, AftermathEffects, ClientCharaCinematicVfx. */
    public static final SimpleParticleType f_123783_ = new SimpleParticleType("f_123783_");
    /** A vanilla particle spawned by CutsceneManager. */
    public static final SimpleParticleType f_123784_ = new SimpleParticleType("f_123784_");
    /** The block-dust kind, used with a BlockParticleOption by MobPresenceService, SpecialHellAbility. */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("f_123794_");
    /** A vanilla particle spawned by KnifeFinishers, MobPresenceService. */
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("f_123796_");
    /** A vanilla particle spawned by GrabAnchorEntity, GrabReleaseTicker, KnifeActorEntity. */
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("f_123797_");
    /** A vanilla particle spawned by SpecialHellAbility. */
    public static final SimpleParticleType f_123812_ = new SimpleParticleType("f_123812_");
    /** A vanilla particle spawned by GrabReleaseTicker, KnifeFinishers, RealKnifeItem. */
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("f_123813_");
}
