// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** A trading villager of any kind. */
public abstract class AbstractVillager extends PathfinderMob {
    private final MerchantOffers offers = new MerchantOffers();

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /** getOffers(): its trades (live list). */
    public MerchantOffers m_6616_() {
        return offers;
    }
}
