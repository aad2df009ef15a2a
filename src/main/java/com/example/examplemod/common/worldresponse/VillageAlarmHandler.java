/*
 * Tracks village alarms in a static map keyed by dimension and the chunk of an alarm's center.
 * Alarms are raised, timed and expired as a player with high LV moves near villages or hurts a
 * witnessed victim. The periodic tick and witnessed violence both lead into triggerAlarm, which
 * snaps the center to a nearby bell when one is found, raises the level and resets the deadline.
 * It may also ring the bell and, at level 3, turn golems on the player and send cats away. The
 * query methods read the same map, and cleanup drops expired entries one dimension at a time.
 */
package com.example.examplemod.common.worldresponse;

import com.example.examplemod.common.combat.PlayerLVHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;

public final class VillageAlarmHandler {
   public static final int CALM = 0;
   public static final int UNEASY = 1;
   public static final int ALARMED = 2;
   public static final int SIEGE = 3;
   private static final int BELL_SEARCH_RADIUS = 32;
   private static final int VILLAGE_SCAN_RADIUS = 48;
   private static final int WITNESS_RADIUS = 28;
   /**
    * Durations are in game ticks: 600 is 30 s and 1200 is 60 s, at the 20 ticks per second that
    * describeNearbyAlarm divides by.
    */
   private static final long UNEASY_DURATION = 600L;
   private static final long SIEGE_DURATION = 1200L;
   private static final long SIEGE_BELL_REPEAT = 240L;
   /**
    * Shared by every player and dimension; an entry lives until cleanup sees its deadline has
    * passed. Alarms whose centers fall in the same chunk of one dimension share one state, and
    * that state keeps the center it was created with.
    */
   private static final Map<VillageAlarmHandler.AlarmKey, VillageAlarmHandler.AlarmState> ALARMS = new HashMap<>();

   private VillageAlarmHandler() {
   }

   public static void tick(ServerPlayer player, int love, WorldResponseProfile profile) {
      // Cleanup runs on every 20th tick of each player's own tick count, so with several players
      // online it may run once per player.
      if (player.f_19797_ % 20 == 0) {
         cleanup(player.m_284548_());
      }

      if (love >= 10) {
         // The profile sets the scan interval: every 10 ticks at love 10 to 15, every 5 ticks at
         // 16 and above.
         if (player.f_19797_ % profile.scanIntervalTicks == 0) {
            ServerLevel level = player.m_284548_();
            Optional<BlockPos> bell = findNearestBell(level, player.m_20183_(), BELL_SEARCH_RADIUS);
            List<AbstractVillager> villagers = level.m_6443_(
               AbstractVillager.class, player.m_20191_().m_82400_(VILLAGE_SCAN_RADIUS), LivingEntity::m_6084_
            );
            // A village is assumed when the POI lookup finds a bell within 32 blocks or at least
            // two living villagers are within 48. The center is then the bell, or else the
            // villagers' average position.
            if (!bell.isEmpty() || villagers.size() >= 2) {
               BlockPos center = bell.orElseGet(() -> averageVillagerPos(villagers, player.m_20183_()));
               // Passive scans pass violence=false, so the desired level is 1, or 3 when love is
               // 16 or more.
               triggerAlarm(player, center, love, false);
               VillageAlarmHandler.AlarmState alarm = ALARMS.get(keyFor(level, center));
               if (alarm != null && alarm.alarmLevel >= 3) {
                  scatterCatsAndDefend(level, player, center);
               }
            }
         }
      }
   }

   public static void onWitnessedViolence(ServerPlayer player, LivingEntity victim, int love) {
      if (victim.m_9236_() instanceof ServerLevel level) {
         if (WorldResponseUtil.isImportantWitnessedVictim(victim)) {
            // A witness is any living villager or iron golem within 28 blocks of the victim that
            // has line of sight to it according to WorldResponseUtil; one witness is enough.
            boolean witnessed = !level.m_6443_(
                  Mob.class,
                  victim.m_20191_().m_82400_(WITNESS_RADIUS),
                  mob -> (mob instanceof AbstractVillager || mob instanceof IronGolem)
                        && mob.m_6084_()
                        && WorldResponseUtil.hasSimpleLineOfSight(mob, victim)
               )
               .isEmpty();
            if (witnessed) {
               Optional<BlockPos> bell = findNearestBell(level, victim.m_20183_(), BELL_SEARCH_RADIUS);
               // Love is floored at 10 and violence is true, so the desired level is 2, or 3 when
               // love is 16 or more. If no bell is near the victim, the victim's position is the
               // center hint.
               triggerAlarm(player, bell.orElse(victim.m_20183_()), Math.max(love, 10), true);
            }
         }
      }
   }

   public static void triggerDebug(ServerPlayer player) {
      // Love is raised to at least 16, so a debug trigger always reaches level 3 and rings at the
      // lower pitch.
      triggerAlarm(player, player.m_20183_(), Math.max(16, PlayerLVHandler.getLV(player)), true);
   }

   public static void triggerAlarm(ServerPlayer player, BlockPos centerHint, int love, boolean violence) {
      ServerLevel level = player.m_284548_();
      Optional<BlockPos> bell = findNearestBell(level, centerHint, BELL_SEARCH_RADIUS);
      // A bell near the hint takes priority over the hint itself, and the chosen position is
      // passed through m_7949_ before keying.
      BlockPos center = bell.orElse(centerHint).m_7949_();
      VillageAlarmHandler.AlarmKey key = keyFor(level, center);
      // Computed before computeIfAbsent, so it tells whether this chunk had an alarm before this
      // call.
      boolean entry = !ALARMS.containsKey(key);
      VillageAlarmHandler.AlarmState alarm = ALARMS.computeIfAbsent(key, ignored -> new VillageAlarmHandler.AlarmState(center));
      // Example: love 12 gives 1 without violence and 2 with it; love 16 gives 3 either way.
      int desired = love >= 16 ? 3 : (violence ? 2 : 1);
      // The level only rises, but the deadline below is reset from now using this call's desired
      // level. A later level-1 trigger therefore leaves a level-3 alarm with a 600-tick deadline.
      alarm.alarmLevel = Math.max(alarm.alarmLevel, desired);
      alarm.alarmUntilGameTime = level.m_46467_() + (desired >= 3 ? SIEGE_DURATION : UNEASY_DURATION);
      // Stores the UUID string of the most recent triggering player, overwriting any earlier one.
      alarm.triggeredByPlayer = player.m_20148_().toString();
      // The sound plays at the found bell, or at the normalized center when no bell was found.
      maybeRingBell(level, alarm, bell.orElse(center), love, entry);
      if (desired >= 3) {
         scatterCatsAndDefend(level, player, center);
      }
   }

   public static boolean hasActiveSiegeNear(ServerPlayer player, double radius) {
      ServerLevel level = player.m_284548_();
      long now = level.m_46467_();
      double radiusSq = radius * radius;

      String dimensionId = level.m_46472_().m_135782_().toString();
      for (Map.Entry<VillageAlarmHandler.AlarmKey, VillageAlarmHandler.AlarmState> entry : ALARMS.entrySet()) {
         VillageAlarmHandler.AlarmState alarm = entry.getValue();
         // Only level-3 alarms in the player's dimension that have not expired count. Distances
         // are compared squared, e.g. radius 40 is checked against 1600.
         if (entry.getKey().dimensionId.equals(dimensionId) && alarm.alarmLevel >= 3 && now <= alarm.alarmUntilGameTime && alarm.center.m_123331_(player.m_20183_()) <= radiusSq) {
            return true;
         }
      }

      return false;
   }

   public static String describeNearbyAlarm(ServerPlayer player) {
      VillageAlarmHandler.AlarmState nearest = getNearestAlarm(player, 96.0);
      if (nearest == null) {
         return "No nearby village alarm.";
      } else {
         // Ticks become whole seconds by integer division, e.g. 610 remaining ticks prints 30s.
         long remaining = Math.max(0L, nearest.alarmUntilGameTime - player.m_9236_().m_46467_());
         return "Alarm level=" + nearest.alarmLevel + " center=" + nearest.center.m_123344_() + " remaining=" + remaining / 20L + "s";
      }
   }

   @Nullable
   private static VillageAlarmHandler.AlarmState getNearestAlarm(ServerPlayer player, double radius) {
      double radiusSq = radius * radius;
      VillageAlarmHandler.AlarmState best = null;
      double bestDist = Double.MAX_VALUE;
      long now = player.m_9236_().m_46467_();

      String dimensionId = player.m_9236_().m_46472_().m_135782_().toString();
      for (Map.Entry<VillageAlarmHandler.AlarmKey, VillageAlarmHandler.AlarmState> entry : ALARMS.entrySet()) {
         VillageAlarmHandler.AlarmState alarm = entry.getValue();
         // Any level counts here, unlike in hasActiveSiegeNear. Ties keep the first entry seen,
         // because the distance comparison is strict.
         if (entry.getKey().dimensionId.equals(dimensionId) && now <= alarm.alarmUntilGameTime) {
            double dist = alarm.center.m_123331_(player.m_20183_());
            if (dist <= radiusSq && dist < bestDist) {
               best = alarm;
               bestDist = dist;
            }
         }
      }

      return best;
   }

   // On entry the bell rings once per alarm unless love is high; repeats need high love and a cooldown.
   private static void maybeRingBell(ServerLevel level, VillageAlarmHandler.AlarmState alarm, BlockPos bellPos, int love, boolean entry) {
      long now = level.m_46467_();
      // A new state has lastBellRingTime 0, so on entry all three checks pass and the bell always
      // rings. For an existing alarm it rings only when love is 16 or more and at least 240 ticks
      // have passed since the last ring. For example, a bell rung at tick 1000 rings again no
      // earlier than 1240.
      if (entry || love >= 16) {
         if (entry || !(now - alarm.lastBellRingTime < SIEGE_BELL_REPEAT)) {
            if (!entry || alarm.lastBellRingTime <= 0L || love >= 16) {
               alarm.lastBellRingTime = now;
               level.m_5594_(null, bellPos, SoundEvents.f_11699_, SoundSource.BLOCKS, 1.4F, love >= 16 ? 0.85F : 1.0F);
               level.m_142346_(null, GameEvent.f_223702_, bellPos);
               // The block event is sent only when the block at bellPos matches the checked block,
               // so a fallback position gets the sound and game event only.
               if (level.m_8055_(bellPos).m_60713_(Blocks.f_50680_)) {
                  level.m_7696_(bellPos, Blocks.f_50680_, 1, 0);
               }
            }
         }
      }
   }

   private static void scatterCatsAndDefend(ServerLevel level, ServerPlayer player, BlockPos center) {
      // The box uses the 48-block scan radius around the alarm center, not around the player.
      AABB box = new AABB(center).m_82400_(VILLAGE_SCAN_RADIUS);

      for (IronGolem golem : level.m_6443_(IronGolem.class, box, LivingEntity::m_6084_)) {
         WorldResponseUtil.forceTarget(golem, player);
      }

      for (Cat cat : level.m_6443_(Cat.class, box, LivingEntity::m_6084_)) {
         // Cats owned by the triggering player are left alone; every other cat is told to move
         // away from the player, with 1.45 and 16.0 as the arguments.
         if (!WorldResponseUtil.isOwnedByPlayer(cat, player)) {
            WorldResponseUtil.moveAwayFrom(cat, player, 1.45, 16.0);
         }
      }
   }

   private static Optional<BlockPos> findNearestBell(ServerLevel level, BlockPos origin, int radius) {
      // Any runtime exception from the POI lookup becomes an empty result, and each caller then
      // falls back to its own position.
      try {
         return level.m_8904_().m_27192_(holder -> holder.m_203565_(PoiTypes.f_218061_), origin, radius, PoiManager.Occupancy.ANY);
      } catch (RuntimeException ex) {
         return Optional.empty();
      }
   }

   private static BlockPos averageVillagerPos(List<AbstractVillager> villagers, BlockPos fallback) {
      if (villagers.isEmpty()) {
         return fallback;
      } else {
         // Sums are kept in long so that many large coordinates cannot overflow int before
         // dividing. Integer division truncates toward zero, e.g. x values 10 and 13 give 23 / 2 =
         // 11.
         long x = 0L;
         long y = 0L;
         long z = 0L;

         for (AbstractVillager villager : villagers) {
            x += villager.m_20183_().m_123341_();
            y += villager.m_20183_().m_123342_();
            z += villager.m_20183_().m_123343_();
         }

         int count = villagers.size();
         return new BlockPos((int)(x / count), (int)(y / count), (int)(z / count));
      }
   }

   private static void cleanup(ServerLevel level) {
      long now = level.m_46467_();
      Iterator<Map.Entry<VillageAlarmHandler.AlarmKey, VillageAlarmHandler.AlarmState>> iterator = ALARMS.entrySet().iterator();

      while (iterator.hasNext()) {
         Map.Entry<VillageAlarmHandler.AlarmKey, VillageAlarmHandler.AlarmState> entry = iterator.next();
         // Only entries in this level's dimension are removed, so alarms elsewhere wait until a
         // player in that dimension ticks.
         if (entry.getKey().dimensionId.equals(level.m_46472_().m_135782_().toString()) && now > entry.getValue().alarmUntilGameTime) {
            iterator.remove();
         }
      }
   }

   private static VillageAlarmHandler.AlarmKey keyFor(ServerLevel level, BlockPos center) {
      // Shifting right by 4 gives the chunk coordinate, e.g. x = -1 gives chunk -1 and x = 31
      // gives chunk 1.
      return new VillageAlarmHandler.AlarmKey(level.m_46472_().m_135782_().toString(), center.m_123341_() >> 4, center.m_123343_() >> 4);
   }

   private record AlarmKey(String dimensionId, int chunkX, int chunkZ) {
   }

   private static final class AlarmState {
      private final BlockPos center;
      private int alarmLevel = 0;
      private long alarmUntilGameTime;
      private long lastBellRingTime;
      private String triggeredByPlayer = "";

      private AlarmState(BlockPos center) {
         this.center = center.m_7949_();
      }
   }
}
