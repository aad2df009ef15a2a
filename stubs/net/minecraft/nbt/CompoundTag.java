// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A map of named tags. Missing keys read as 0, false, "" or an empty tag. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    /** The stand-in's view of the keys. */
    public Set<String> keys() {
        return tags.keySet();
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.number() : 0;
    }

    /** put(key, tag): stores a tag under key. */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    /** putInt(key, value). */
    public void m_128405_(String key, int value) {
        tags.put(key, new NumericTag(TAG_INT, value));
    }

    /** putLong(key, value). */
    public void m_128356_(String key, long value) {
        tags.put(key, new NumericTag(TAG_LONG, value));
    }

    /** putFloat(key, value). */
    public void m_128350_(String key, float value) {
        tags.put(key, new NumericTag(TAG_FLOAT, value));
    }

    /** putDouble(key, value). */
    public void m_128347_(String key, double value) {
        tags.put(key, new NumericTag(TAG_DOUBLE, value));
    }

    /** putBoolean(key, value): stored as a byte 1 or 0. */
    public void m_128379_(String key, boolean value) {
        tags.put(key, new NumericTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    /** putString(key, value). */
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** putUUID(key, id): stored as an int array of four. */
    public void m_128362_(String key, UUID id) {
        tags.put(key, NbtUtils.m_129226_(id));
    }

    /** get(key): the tag under key, or null. */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** contains(key): whether any tag is stored under key. */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** remove(key). */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** getInt(key): 0 when missing or not a number. */
    public int m_128451_(String key) {
        return number(key).intValue();
    }

    /** getLong(key): 0 when missing or not a number. */
    public long m_128454_(String key) {
        return number(key).longValue();
    }

    /** getFloat(key): 0 when missing or not a number. */
    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    /** getDouble(key): 0 when missing or not a number. */
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    /** getBoolean(key): true when the stored number is not 0. */
    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    /** getString(key): "" when missing or not a string. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    /** hasUUID(key): whether key holds a UUID (an int array of four). */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.values().length == 4;
    }

    /** getUUID(key): the UUID stored under key. */
    public UUID m_128342_(String key) {
        return NbtUtils.m_129233_(tags.get(key));
    }

    /** getCompound(key): the compound under key, or a new empty one (not stored) when missing. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList(key, type): the list under key whose elements have the type id, else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == elementType)) return l;
        return new ListTag();
    }

    @Override
    public int typeId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copyTag() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copyTag()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
