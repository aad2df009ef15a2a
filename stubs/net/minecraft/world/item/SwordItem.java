// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

/** A sword: a tier and an attack damage (the speed is not modelled); a hit wears the stack by one. */
public class SwordItem extends Item {
    private final float attackDamage;

    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(properties);
        this.attackDamage = attackDamage + tier.standinAttackDamageBonus();
    }

    /** hurtEnemy: the hit wears the sword by one. */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.standinWear(1);
        return true;
    }

    /** Stand-in: the attack damage the sword adds to a hit. */
    public float standinAttackDamage() { return attackDamage; }
}
