/*
 * Maps a player's LV (love) to tuning values for the world-response handlers, and holds shared
 * mercy and region constants. forLove picks one of three fixed tiers. The static mercy helpers
 * give aura eligibility, luck bonus and trade adjustment, and they take effect only at love 1 to
 * 3.
 */
package com.example.examplemod.common.worldresponse;

public final class WorldResponseProfile {
   public static final int MERCY_MAX_SCORE = 100;
   public static final int MERCY_AURA_THRESHOLD = 12;
   public static final int MERCY_ACTION_COOLDOWN_TICKS = 400;
   public static final int SPARE_WINDOW_TICKS = 240;
   public static final double SPARE_BACK_AWAY_DISTANCE = 10.0;
   public static final double NEUTRAL_FORGIVENESS_CHANCE = 0.6;
   public static final int REGION_SIZE_CHUNKS = 8;
   public static final int DEFAULT_REGION_CLEAR_THRESHOLD = 25;
   public static final int SPARSE_REGION_CLEAR_THRESHOLD = 12;
   public static final int RICH_REGION_CLEAR_THRESHOLD = 35;
   public static final double CLEARED_PASSIVE_CANCEL_CHANCE = 0.85;
   public static final double CLEARED_HOSTILE_VOID_CANCEL_CHANCE = 0.65;
   public final int love;
   public final int scanIntervalTicks;
   public final double passiveFleeRadius;
   public final double villagerFleeRadius;
   public final double neutralAggroRadius;
   public final double truceRadius;
   public final double fleeSpeed;
   public final int passiveCap;
   public final int villagerCap;
   public final int aggroCap;

   private WorldResponseProfile(
      int love,
      int scanIntervalTicks,
      double passiveFleeRadius,
      double villagerFleeRadius,
      double neutralAggroRadius,
      double truceRadius,
      double fleeSpeed,
      int passiveCap,
      int villagerCap,
      int aggroCap
   ) {
      this.love = love;
      this.scanIntervalTicks = scanIntervalTicks;
      this.passiveFleeRadius = passiveFleeRadius;
      this.villagerFleeRadius = villagerFleeRadius;
      this.neutralAggroRadius = neutralAggroRadius;
      this.truceRadius = truceRadius;
      this.fleeSpeed = fleeSpeed;
      this.passiveCap = passiveCap;
      this.villagerCap = villagerCap;
      this.aggroCap = aggroCap;
   }

   public static WorldResponseProfile forLove(int love) {
      // At love 16 and up the profile scans every 5 ticks, with radii 32, 38 and 48 and flee speed
      // 1.55; the truce radius is 72 from love 19, else 48. Love 10 to 15 scans every 10 ticks,
      // with radii 18, 22 and 24 and a truce radius of 0.
      if (love >= 16) {
         double truce = love >= 19 ? 72.0 : 48.0;
         return new WorldResponseProfile(love, 5, 32.0, 38.0, 48.0, truce, 1.55, 24, 16, 24);
      } else if (love >= 10) {
         return new WorldResponseProfile(love, 10, 18.0, 22.0, 24.0, 0.0, 1.25, 24, 16, 24);
      } else {
         // Below 10, including negative values, every radius and cap is zero and the scan interval
         // is 20. Every tier's interval is positive, which matters because VillageAlarmHandler
         // uses it as a modulus.
         return new WorldResponseProfile(love, 20, 0.0, 0.0, 0.0, 0.0, 1.0, 0, 0, 0);
      }
   }

   public static boolean canHaveMercyAura(int love, int mercyScore) {
      // Only love 1 to 3 qualifies.
      return love >= 1 && love <= 3 && mercyScore >= MERCY_AURA_THRESHOLD;
   }

   public static double mercyLuckBonus(int love) {
      // The bonus falls as love rises, from 1.0 at love 1 to 0.5 at love 3, and is 0 for any other
      // value, including 0.
      return switch (love) {
         case 1 -> 1.0;
         case 2 -> 0.75;
         case 3 -> 0.5;
         default -> 0.0;
      };
   }

   public static int mercyTradeDiscount(int love) {
      // Returns negative values that are larger in size at lower love: -3 at love 1, -1 at love 3,
      // and 0 otherwise.
      return switch (love) {
         case 1 -> -3;
         case 2 -> -2;
         case 3 -> -1;
         default -> 0;
      };
   }
}
