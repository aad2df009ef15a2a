/*
 * Persists region records in a single SavedData under DATA_NAME, keyed by encoded BiomeRegionKey
 * strings. load and m_7176_ convert between the in-memory map and a "regions" list with one
 * compound tag per record. Handlers change RegionRecord fields directly and must then call
 * markDirtyNow for the changes to be written.
 */
package com.example.examplemod.common.worldresponse;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class RegionClearingSavedData extends SavedData {
    private static final String DATA_NAME = "determinant_region_clearing";
    private final Map<String, RegionRecord> records = new HashMap<>();

    public static RegionClearingSavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(RegionClearingSavedData::load, RegionClearingSavedData::new, DATA_NAME);
    }

    public static RegionClearingSavedData load(CompoundTag tag) {
        RegionClearingSavedData data = new RegionClearingSavedData();
        ListTag list = tag.m_128437_("regions", 10);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            String key = entry.m_128461_("key");
            // Entries whose key does not decode are skipped, which drops their records. The raw
            // string is stored unchanged, matching the key that getOrCreate builds with encode.
            BiomeRegionKey parsed = BiomeRegionKey.decode(key);
            if (parsed == null) {
                continue;
            }

            RegionRecord record = new RegionRecord();
            record.killCount = entry.m_128451_("killCount");
            record.cleared = entry.m_128471_("cleared");
            record.firstClearedGameTime = entry.m_128454_("firstClearedGameTime");
            record.nobodyCameMessageShown = entry.m_128471_("nobodyCameMessageShown");
            data.records.put(key, record);
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();

        // Each record becomes one entry that carries its own key, so load can rebuild the map.
        records.forEach((key, record) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("key", key);
            entry.m_128405_("killCount", record.killCount);
            entry.m_128379_("cleared", record.cleared);
            entry.m_128356_("firstClearedGameTime", record.firstClearedGameTime);
            entry.m_128379_("nobodyCameMessageShown", record.nobodyCameMessageShown);
            list.add(entry);
        });

        tag.m_128365_("regions", list);
        return tag;
    }

    public RegionRecord getOrCreate(BiomeRegionKey key) {
        // A missing record is created with zero kills and not cleared, and it is placed in the map
        // at once; it is written out after markDirtyNow.
        return records.computeIfAbsent(key.encode(), ignored -> new RegionRecord());
    }

    @Nullable
    public RegionRecord get(BiomeRegionKey key) {
        return records.get(key.encode());
    }

    public void markDirtyNow() {
        this.m_77762_();
    }

    /**
     * These are mutable fields shared with the handlers; any change must be followed by
     * markDirtyNow on the owning data.
     */
    public static final class RegionRecord {
        public int killCount;
        public boolean cleared;
        public long firstClearedGameTime;
        public boolean nobodyCameMessageShown;
    }
}
