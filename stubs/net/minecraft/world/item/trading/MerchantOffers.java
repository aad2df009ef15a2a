// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** A villager's list of trades. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
}
