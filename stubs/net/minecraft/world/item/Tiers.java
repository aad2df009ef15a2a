// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.item;

/** The tool materials the mod names. */
public enum Tiers implements Tier {
    NETHERITE(4.0F);

    private final float damageBonus;

    Tiers(float damageBonus) { this.damageBonus = damageBonus; }

    @Override public float standinAttackDamageBonus() { return damageBonus; }
}
