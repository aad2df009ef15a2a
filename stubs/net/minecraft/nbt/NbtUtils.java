// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.nbt;

import java.util.UUID;

/** Helpers for storing values in tags. */
public final class NbtUtils {
    private NbtUtils() {
    }

    /** createUUID(id): the UUID as an int-array tag of four ints, most significant first. */
    public static IntArrayTag m_129226_(UUID id) {
        long hi = id.getMostSignificantBits();
        long lo = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    /** loadUUID(tag): the UUID held by an int-array tag of four; anything else is an error. */
    public static UUID m_129233_(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.values().length != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be an int array of 4, got " + tag);
        }
        int[] v = a.values();
        return new UUID(((long) v[0] << 32) | (v[1] & 0xFFFFFFFFL), ((long) v[2] << 32) | (v[3] & 0xFFFFFFFFL));
    }
}
