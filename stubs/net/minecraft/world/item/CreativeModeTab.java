// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative inventory tab: a title, an icon and the items it lists. */
public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder b) { title = b.title; icon = b.icon; generator = b.generator; }

    /** Forge: starts a tab. */
    public static Builder builder() { return new Builder(); }

    /** Builds a tab. */
    public static class Builder {
        private Component title;
        private Supplier<ItemStack> icon;
        private DisplayItemsGenerator generator;

        /** title(text): the tab's title. */
        public Builder m_257941_(Component title) { this.title = title; return this; }
        /** icon(supplier): the stack shown on the tab. */
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        /** displayItems(generator): what the tab lists. */
        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        /** build(): the tab. */
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }

    /** Fills a tab's list. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** What the tab is being filled for (nothing the mod reads). */
    public static class ItemDisplayParameters {
    }

    /** Takes the items a tab lists. */
    @FunctionalInterface
    public interface Output {
        /** accept(item): adds the item to the tab. */
        void m_246326_(ItemLike item);
    }
}
