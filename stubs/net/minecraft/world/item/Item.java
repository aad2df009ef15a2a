// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.item;

import java.util.function.Consumer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** A kind of item, with its stack size and durability and its use hooks. */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    /** hurtEnemy(stack, target, attacker): called when the item hits a target; true if it counted. */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    /** inventoryTick(stack, level, holder, slot, selected): called each tick for a stack in an inventory. */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    /** use(level, player, hand): the item is used (right click); passes by default. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
    /** Forge: hands the item's client extensions (e.g. a custom renderer) to the consumer. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    public int standinMaxStackSize() { return maxStackSize; }
    public int standinMaxDamage() { return maxDamage; }

    /** The item's settings. */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        /** stacksTo(n): at most n in a stack. */
        public Properties m_41487_(int n) { maxStackSize = n; return this; }
        /** durability(n): the item wears out after n uses (and stacks to 1). */
        public Properties m_41503_(int n) { maxDamage = n; maxStackSize = 1; return this; }
    }
}
