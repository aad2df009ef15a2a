/*
 * Forge event listeners route server-side player tick, damage, death, interaction and spawn events
 * to the world-response handlers. Every path except spawn finalization first requires a player who
 * passes isCharaPlayer, then reads that player's LV once and passes it on. The tick path also
 * builds one WorldResponseProfile from that LV and shares it among three handlers. Death events
 * also adjust mercy: hostile kills near living villagers add to it, and other valid region kills
 * reduce it.
 */
package com.example.examplemod.common.worldresponse;

import com.example.examplemod.common.combat.PlayerLVHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
   modid = "determinant",
   bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class WorldResponseEvents {
   private WorldResponseEvents() {
   }

   @SubscribeEvent
   public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
      if (event.phase == TickEvent.Phase.END) {
         if (event.player instanceof ServerPlayer player) {
            // Players who don't qualify get their mercy luck bonus cleared on every tick, and no
            // handler runs for them.
            if (!WorldResponseUtil.isCharaPlayer(player)) {
               MercyAuraHandler.clearLuckBonus(player);
            } else {
               int love = PlayerLVHandler.getLV(player);
               WorldResponseProfile profile = WorldResponseProfile.forLove(love);
               // The four handlers run in this fixed order on each end-phase tick, all with the
               // same love value.
               MercyAuraHandler.tick(player, love);
               DreadAuraHandler.tick(player, love, profile);
               VillageAlarmHandler.tick(player, love, profile);
               WorldTruceHandler.tick(player, love, profile);
            }
         }
      }
   }

   @SubscribeEvent(
      priority = EventPriority.HIGHEST
   )
   public static void onLivingHurt(LivingHurtEvent event) {
      // Runs at highest priority so the truce handler can cancel the damage first; once the event
      // is cancelled, no mercy or alarm logic runs.
      if (!event.getEntity().m_9236_().f_46443_) {
         WorldTruceHandler.onLivingHurt(event);
         if (!event.isCanceled()) {
            LivingEntity attacker = WorldResponseUtil.getLivingAttacker(event.getSource());
            if (attacker instanceof ServerPlayer player) {
               if (!WorldResponseUtil.isCharaPlayer(player)) {
                  return;
               }

               int love = PlayerLVHandler.getLV(player);
               MercyAuraHandler.onLivingHurt(event, player, love);
               // Only hits of at least 4.0 damage count as violence that can raise a village
               // alarm.
               if (event.getAmount() >= 4.0F) {
                  VillageAlarmHandler.onWitnessedViolence(player, event.getEntity(), love);
               }
            }
         }
      }
   }

   @SubscribeEvent
   public static void onLivingDeath(LivingDeathEvent event) {
      if (!event.getEntity().m_9236_().f_46443_) {
         Entity killerEntity = event.getSource().m_7639_();
         if (killerEntity instanceof ServerPlayer player) {
            if (!WorldResponseUtil.isCharaPlayer(player)) {
               return;
            }

            // A player's own death is ignored, so it changes no region, alarm or mercy state.
            if (event.getEntity() == player) {
               return;
            }

            int love = PlayerLVHandler.getLV(player);
            LivingEntity dead = event.getEntity();
            RegionClearingHandler.onLivingDeath(event, player);
            // Every kill by a qualifying player goes to the witness check, with no damage
            // threshold.
            VillageAlarmHandler.onWitnessedViolence(player, dead, love);
            MercyTracker.removeSpareCandidate(player, dead);
            // Killing a monster or raider within 32 blocks of a living villager adds 5 mercy;
            // killing one far from villagers changes nothing. Any other kill reduces mercy by 2,
            // but only when isValidRegionKill accepts it.
            if (dead instanceof Monster || dead instanceof Raider) {
               if (defendedVillagersNearby(player, dead)) {
                  MercyTracker.addMercy(player, 5, dead, "defended_village");
               }
            } else if (WorldResponseUtil.isValidRegionKill(dead)) {
               MercyTracker.reduceMercy(player, 2);
            }
         }
      }
   }

   @SubscribeEvent
   public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
      // Forge fires this event once per hand, so filtering to the main hand handles each
      // interaction once.
      if (event.getHand() == InteractionHand.MAIN_HAND) {
         if (event.getEntity() instanceof ServerPlayer player) {
            if (!WorldResponseUtil.isCharaPlayer(player)) {
               return;
            }

            int love = PlayerLVHandler.getLV(player);
            MercyAuraHandler.onEntityInteract(event, player, love);
         }
      }
   }

   @SubscribeEvent
   public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
      // Forwarded for every spawn, with no player or LV check.
      RegionClearingHandler.onFinalizeSpawn(event);
   }

   private static boolean defendedVillagersNearby(ServerPlayer player, LivingEntity deadHostile) {
      // The dead mob's bounds are grown by 32 blocks in each direction.
      AABB box = deadHostile.m_20191_().m_82400_(32.0);
      return !player.m_284548_().m_6443_(AbstractVillager.class, box, LivingEntity::m_6084_).isEmpty();
   }
}
