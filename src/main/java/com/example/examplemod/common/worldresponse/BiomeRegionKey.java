/*
 * Identifies a tracked area by its dimension, a coarse grid cell of chunks and the biome at one
 * position. from builds a key from a live position, and encode and decode turn it into a
 * pipe-separated string that serves as both the map key and the save key.
 */
package com.example.examplemod.common.worldresponse;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public record BiomeRegionKey(
        String dimensionId,
        int regionX,
        int regionZ,
        ResourceLocation biomeId
) {

    public static BiomeRegionKey from(ServerLevel level, BlockPos pos) {
        // Shifting right by 4 floors the value divided by 16, so 31 gives 1 and -1 gives -1.
        int chunkX = pos.m_123341_() >> 4;
        int chunkZ = pos.m_123343_() >> 4;
        // floorDiv keeps negative chunks in the correct cell: with a region size of 8, chunk -1
        // lands in region -1 rather than 0, and chunk 7 lands in region 0.
        int regionX = Math.floorDiv(chunkX, WorldResponseProfile.REGION_SIZE_CHUNKS);
        int regionZ = Math.floorDiv(chunkZ, WorldResponseProfile.REGION_SIZE_CHUNKS);
        ResourceLocation biome = level.m_204166_(pos)
                .m_203543_()
                .map(key -> key.m_135782_())
                .orElse(new ResourceLocation("minecraft", "unknown"));
        return new BiomeRegionKey(level.m_46472_().m_135782_().toString(), regionX, regionZ, biome);
    }

    public String encode() {
        return dimensionId + "|" + regionX + "|" + regionZ + "|" + biomeId;
    }

    @Nullable
    public static BiomeRegionKey decode(String encoded) {
        // The split limit of 4 keeps any extra pipe inside the biome field. Fewer than four fields
        // returns null, and a number or identifier that fails to parse is caught below and also
        // returns null.
        String[] parts = encoded.split("\\|", 4);
        if (parts.length != 4) {
            return null;
        }

        try {
            return new BiomeRegionKey(
                    parts[0],
                    Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]),
                    new ResourceLocation(parts[3])
            );
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
