// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;

/** A stack of items: the item, how many, how worn, and its tag. */
public final class ItemStack {
    private final Item item;
    private int count;
    private int damage;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    /** Stand-in: a stack of count items (null item: an empty stack). */
    public ItemStack(ItemLike item, int count) {
        this.item = (Item) item;
        this.count = item == null ? 0 : count;
    }

    /** Stand-in: a new empty stack. */
    public static ItemStack standinEmpty() { return new ItemStack(null, 0); }

    /** isEmpty(): whether there is no item (or none left). */
    public boolean m_41619_() { return item == null || count <= 0; }
    /** getItem(): the item (null when empty). */
    public Item m_41720_() { return m_41619_() ? null : item; }
    /** getOrCreateTag(): the stack's tag, made empty if it had none. */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public int standinCount() { return m_41619_() ? 0 : count; }
    public void standinSetCount(int count) { this.count = count; }
    public CompoundTag standinTag() { return tag; }
    /** Wears the stack by amount; at its durability it breaks (becomes empty). */
    public void standinWear(int amount) {
        if (m_41619_() || item.standinMaxDamage() <= 0) return;
        damage += amount;
        if (damage >= item.standinMaxDamage()) { count--; damage = 0; }
    }
    /** A copy with its own tag. */
    public ItemStack standinCopy() {
        ItemStack c = new ItemStack(item, count);
        c.damage = damage;
        c.tag = tag == null ? null : tag.copyTag();
        return c;
    }

    @Override public String toString() { return count + " " + item; }
}
