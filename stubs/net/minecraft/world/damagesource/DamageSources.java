// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources of a level. */
public class DamageSources {
    private final DamageType player = new DamageType("player", false);
    private final DamageType mob = new DamageType("mob", false);
    private final DamageType generic = new DamageType("generic", false);
    private final DamageType fall = new DamageType("fall", false, DamageTypeTags.f_268738_);
    private final DamageType outOfWorld = new DamageType("outOfWorld", true, DamageTypeTags.f_268738_);

    private final DamageSource genericSource = new DamageSource(generic, null, null);
    private final DamageSource fallSource = new DamageSource(fall, null, null);
    private final DamageSource outOfWorldSource = new DamageSource(outOfWorld, null, null);

    public DamageSources() {
    }

    /** playerAttack(player): a melee hit by the player. */
    public DamageSource m_269075_(Player attacker) {
        return new DamageSource(player, attacker, attacker);
    }

    /** generic(): damage with no cause. */
    public DamageSource m_269264_() {
        return genericSource;
    }

    /** A melee hit by a mob (the stand-in's hostile mobs use it). */
    public DamageSource standinMobAttack(LivingEntity attacker) {
        return new DamageSource(mob, attacker, attacker);
    }

    /** Landing after a fall. */
    public DamageSource standinFall() {
        return fallSource;
    }

    /** Out-of-world damage: gets through invulnerability (kill uses it). */
    public DamageSource standinOutOfWorld() {
        return outOfWorldSource;
    }

}
