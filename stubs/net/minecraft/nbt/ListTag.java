// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one kind. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private int elementType;

    public ListTag() {
    }

    /** getCompound(i): the compound at index i, or a new empty compound when it is not one. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    /** The type id of the elements (0 while empty). */
    public int elementType() {
        return items.isEmpty() ? 0 : elementType;
    }

    private void check(Tag tag) {
        if (tag == null) throw new NullPointerException("null tag in list");
        if (!items.isEmpty() && tag.typeId() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.typeId()
                + " to list of " + elementType);
        }
        elementType = tag.typeId();
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        if (items.size() == 1 && index == 0) elementType = tag.typeId();
        else check(tag);
        return items.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        items.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return items.remove(index);
    }

    @Override
    public int typeId() {
        return TAG_LIST;
    }

    @Override
    public Tag copyTag() {
        ListTag copy = new ListTag();
        for (Tag t : items) copy.add(t.copyTag());
        return copy;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
