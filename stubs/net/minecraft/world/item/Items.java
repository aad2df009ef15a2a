// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.item;

/** The vanilla items the mod names. */
public final class Items {
    private Items() {}

    /** The written book that MobGuideBookService fills with pages (tag: title, author, pages, generation). */
    public static final Item f_42615_ = new Item(new Item.Properties().m_41487_(16));
    /** Plain host item: raw meat, the food a wolf eats. */
    public static final Item standinBeef = new Item(new Item.Properties());
}
