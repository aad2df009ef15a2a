// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.nbt;

/** A string tag. */
public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    /** valueOf(s): a string tag holding s. */
    public static StringTag m_129297_(String value) {
        return new StringTag(value == null ? "" : value);
    }

    public String value() {
        return value;
    }

    @Override
    public int typeId() {
        return TAG_STRING;
    }

    @Override
    public Tag copyTag() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
