// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (0-8 the hotbar), the selected hotbar slot and the off-hand slot. */
public class Inventory {
    public static final int SIZE = 36;

    private final Player player;
    private final List<ItemStack> items = new ArrayList<>();
    private ItemStack offhand = ItemStack.standinEmpty();
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < SIZE; i++) {
            items.add(ItemStack.standinEmpty());
        }
    }

    /** The slots (live list). */
    public List<ItemStack> standinItems() {
        return items;
    }

    /** The selected hotbar slot (0-8). */
    public int standinSelectedSlot() {
        return selected;
    }

    /** Selects a hotbar slot. */
    public void standinSelect(int slot) {
        this.selected = Math.max(0, Math.min(8, slot));
    }

    /** The stack in the selected slot. */
    public ItemStack standinSelected() {
        return items.get(selected);
    }

    /** Replaces the stack in the selected slot. */
    public void standinSetSelected(ItemStack stack) {
        items.set(selected, stack);
    }

    /** The off-hand stack. */
    public ItemStack standinOffhand() {
        return offhand;
    }

    /** Replaces the off-hand stack. */
    public void standinSetOffhand(ItemStack stack) {
        this.offhand = stack;
    }

    /**
     * Adds the stack: first onto stacks of the same item and tag, then into empty slots (the
     * selected slot first). The given stack's count drops by what went in; true when all did.
     */
    public boolean standinAdd(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        int max = Math.max(1, stack.m_41720_().standinMaxStackSize());
        for (ItemStack slot : items) {
            if (stack.standinCount() == 0) {
                break;
            }
            if (!slot.m_41619_() && slot.m_41720_() == stack.m_41720_()
                    && Objects.equals(slot.standinTag(), stack.standinTag()) && slot.standinCount() < max) {
                int moved = Math.min(max - slot.standinCount(), stack.standinCount());
                slot.standinSetCount(slot.standinCount() + moved);
                stack.standinSetCount(stack.standinCount() - moved);
            }
        }
        while (stack.standinCount() > 0) {
            int free = items.get(selected).m_41619_() ? selected : items.indexOf(firstEmpty());
            if (free < 0) {
                return false;
            }
            ItemStack put = stack.standinCopy();
            int moved = Math.min(max, stack.standinCount());
            put.standinSetCount(moved);
            items.set(free, put);
            stack.standinSetCount(stack.standinCount() - moved);
        }
        return true;
    }

    private ItemStack firstEmpty() {
        for (ItemStack s : items) {
            if (s.m_41619_()) {
                return s;
            }
        }
        return null;
    }

    /** Writes the filled slots (under their numbers, the off hand under "offhand") and the selected slot. */
    public CompoundTag standinSave() {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < SIZE; i++) {
            if (!items.get(i).m_41619_()) {
                tag.m_128365_(String.valueOf(i), items.get(i).standinSave());
            }
        }
        if (!offhand.m_41619_()) {
            tag.m_128365_("offhand", offhand.standinSave());
        }
        tag.m_128405_("Selected", selected);
        return tag;
    }

    /** Reads what standinSave wrote. */
    public void standinLoad(CompoundTag tag) {
        for (int i = 0; i < SIZE; i++) {
            items.set(i, ItemStack.standinLoad(tag.m_128469_(String.valueOf(i))));
        }
        offhand = ItemStack.standinLoad(tag.m_128469_("offhand"));
        selected = tag.m_128451_("Selected");
    }

    /** Takes the slot contents of another inventory (client mirror). */
    public void standinCopyFrom(Inventory other) {
        for (int i = 0; i < SIZE; i++) {
            items.set(i, other.items.get(i).standinCopy());
        }
        offhand = other.offhand.standinCopy();
        selected = other.selected;
    }
}
