/*
 * Counts player kills per biome region and marks a region cleared once its count reaches a
 * biome-dependent threshold; natural spawns there are thinned afterwards. Death events write to
 * RegionClearingSavedData, while spawn events only read it. Passive mobs may be cancelled anywhere
 * in a cleared region, but monsters only near a Chara player with LV 16 or more. The debug helpers
 * force a clear and describe the player's current region.
 */
package com.example.examplemod.common.worldresponse;

import com.example.examplemod.common.combat.PlayerLVHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public final class RegionClearingHandler {
    private RegionClearingHandler() {
    }

    public static void onLivingDeath(LivingDeathEvent event, ServerPlayer killer) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }

        Entity dead = event.getEntity();
        if (!WorldResponseUtil.isValidRegionKill(dead)) {
            return;
        }

        BiomeRegionKey key = BiomeRegionKey.from(level, dead.m_20183_());
        RegionClearingSavedData data = RegionClearingSavedData.get(level);
        RegionClearingSavedData.RegionRecord record = data.getOrCreate(key);

        // After a region is cleared, further kills are not counted and nothing is marked dirty.
        if (record.cleared) {
            return;
        }

        record.killCount++;

        int threshold = thresholdForBiome(key.biomeId());
        // With a threshold of 30, the 30th counted kill sets cleared and records the game time of
        // the clearing.
        if (record.killCount >= threshold) {
            record.cleared = true;
            record.firstClearedGameTime = level.m_46467_();

            // Only the player whose kill clears the region receives the message, and the saved
            // flag records that it was shown.
            if (!record.nobodyCameMessageShown) {
                killer.m_213846_(Component.m_237113_("\u2026but nobody came."));
                record.nobodyCameMessageShown = true;
            }
        }

        // Dirty marking runs for every counted kill, so partial counts are saved too, not only
        // clearings.
        data.markDirtyNow();
    }

    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        Mob mob = event.getEntity();
        if (!(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        if (mob instanceof Warden) {
            return;
        }

        if (WorldResponseUtil.isIgnoredEntity(mob)) {
            return;
        }

        // Only NATURAL spawns are considered; every other spawn type, as well as wardens and
        // ignored entities, is left alone.
        if (event.getSpawnType() != MobSpawnType.NATURAL) {
            return;
        }

        BiomeRegionKey key = BiomeRegionKey.from(level, mob.m_20183_());
        // get is used rather than getOrCreate, so spawn checks never add records.
        RegionClearingSavedData.RegionRecord record = RegionClearingSavedData.get(level).get(key);
        if (record == null || !record.cleared) {
            return;
        }

        // Passive mobs return here whether or not they were cancelled, so they never reach the
        // monster check.
        if (WorldResponseUtil.isPassiveFearTarget(mob)) {
            // Passive life strongly reduced, but not fully impossible
            if (mob.m_217043_().m_188500_() < WorldResponseProfile.CLEARED_PASSIVE_CANCEL_CHANCE) {
                event.setSpawnCancelled(true);
            }
            return;
        }

        if (mob instanceof Monster) {
            // The radius is measured from each player to the mob and compared in squared form.
            if (hasHighLoveCharaNearby(level, mob, 48.0D)) {
                if (mob.m_217043_().m_188500_() < WorldResponseProfile.CLEARED_HOSTILE_VOID_CANCEL_CHANCE) {
                    event.setSpawnCancelled(true);
                }
            }
        }
    }

    public static void debugClearCurrentRegion(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BiomeRegionKey key = BiomeRegionKey.from(level, player.m_20183_());
        RegionClearingSavedData data = RegionClearingSavedData.get(level);
        RegionClearingSavedData.RegionRecord record = data.getOrCreate(key);
        record.cleared = true;
        // Math.max keeps a real count that is already higher, and otherwise raises the count to
        // the threshold.
        record.killCount = Math.max(record.killCount, thresholdForBiome(key.biomeId()));
        record.firstClearedGameTime = level.m_46467_();
        data.markDirtyNow();
    }

    public static String describeCurrentRegion(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BiomeRegionKey key = BiomeRegionKey.from(level, player.m_20183_());
        RegionClearingSavedData.RegionRecord record = RegionClearingSavedData.get(level).get(key);
        int kills = record == null ? 0 : record.killCount;
        boolean cleared = record != null && record.cleared;
        return "Region " + key.encode() + " | kills " + kills + "/" + thresholdForBiome(key.biomeId()) + " | cleared=" + cleared;
    }

    private static boolean hasHighLoveCharaNearby(ServerLevel level, Mob mob, double radius) {
        double radiusSqr = radius * radius;
        for (ServerPlayer player : level.m_6907_()) {
            if (!WorldResponseUtil.isCharaPlayer(player)) {
                continue;
            }
            // A player counts only as a Chara with LV 16 or more. The first such player within
            // range ends the search.
            if (PlayerLVHandler.getLV(player) < 16) {
                continue;
            }
            if (player.m_20280_(mob) <= radiusSqr) {
                return true;
            }
        }
        return false;
    }

    private static int thresholdForBiome(ResourceLocation biomeId) {
        String path = biomeId.m_135815_();

        // Substring tests run in this order and the first match wins. For example, snowy_plains
        // contains "snow" and gets the sparse threshold rather than the rich one, and an unmatched
        // biome such as the unknown fallback gets the default.
        if (path.contains("desert") || path.contains("badlands")) {
            return WorldResponseProfile.SPARSE_REGION_CLEAR_THRESHOLD;
        }

        if (path.contains("ice") || path.contains("snow")) {
            return WorldResponseProfile.SPARSE_REGION_CLEAR_THRESHOLD;
        }

        if (path.contains("ocean") || path.contains("stony")) {
            return WorldResponseProfile.SPARSE_REGION_CLEAR_THRESHOLD;
        }

        if (path.contains("plains") || path.contains("forest") || path.contains("savanna")
                || path.contains("meadow") || path.contains("jungle")) {
            return WorldResponseProfile.RICH_REGION_CLEAR_THRESHOLD;
        }

        return WorldResponseProfile.DEFAULT_REGION_CLEAR_THRESHOLD;
    }
}
