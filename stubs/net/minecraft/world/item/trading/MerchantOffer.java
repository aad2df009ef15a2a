// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.item.trading;

/** One trade of a villager, with the price change in force. */
public class MerchantOffer {
    private int specialPriceDiff;

    /** getSpecialPriceDiff(): the change to the price now in force (negative is a discount). */
    public int m_45377_() {
        return specialPriceDiff;
    }

    /** setSpecialPriceDiff(diff): sets the change to the price. */
    public void m_45359_(int diff) {
        this.specialPriceDiff = diff;
    }
}
