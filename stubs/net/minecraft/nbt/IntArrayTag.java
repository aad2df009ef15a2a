// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.nbt;

import java.util.Arrays;

/** An int-array tag (a UUID is stored as four ints). */
public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values.clone();
    }

    public int[] values() {
        return values.clone();
    }

    @Override
    public int typeId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag copyTag() {
        return new IntArrayTag(values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(t.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < values.length; i++) sb.append(i == 0 ? "" : ",").append(values[i]);
        return sb.append(']').toString();
    }
}
