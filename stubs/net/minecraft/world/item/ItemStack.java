// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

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
    /** Writes the item's registry id, the count, the wear and the tag. */
    public CompoundTag standinSave() {
        CompoundTag saved = new CompoundTag();
        saved.m_128359_("id", ForgeRegistries.ITEMS.getKey(item).toString());
        saved.m_128405_("Count", count);
        saved.m_128405_("Damage", damage);
        if (tag != null) saved.m_128365_("tag", tag.copyTag());
        return saved;
    }
    /** Reads what standinSave wrote; a tag without an id gives an empty stack. */
    public static ItemStack standinLoad(CompoundTag saved) {
        if (!saved.m_128441_("id")) return standinEmpty();
        ItemStack s = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(saved.m_128461_("id"))), saved.m_128451_("Count"));
        s.damage = saved.m_128451_("Damage");
        if (saved.m_128441_("tag")) s.tag = saved.m_128469_("tag").copyTag();
        return s;
    }

    @Override public String toString() { return count + " " + item; }
}
