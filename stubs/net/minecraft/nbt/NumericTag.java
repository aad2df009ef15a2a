// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.nbt;

/** A number tag (byte, int, long, float, double); getters convert between number kinds. */
public final class NumericTag implements Tag {
    private final int typeId;
    private final Number value;

    NumericTag(int typeId, Number value) {
        this.typeId = typeId;
        this.value = value;
    }

    public Number number() {
        return value;
    }

    @Override
    public int typeId() {
        return typeId;
    }

    @Override
    public Tag copyTag() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.typeId == typeId && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + typeId;
    }

    @Override
    public String toString() {
        return switch (typeId) {
            case TAG_BYTE -> value + "b";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            default -> String.valueOf(value);
        };
    }
}
