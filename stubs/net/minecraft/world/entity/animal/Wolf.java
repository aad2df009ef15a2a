// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.animal;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** The wolf: tamable and neutral. */
public class Wolf extends TamableAnimal implements NeutralMob {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    protected double standinBaseAttribute(Attribute a) {
        return a == Attributes.f_22276_ ? 8.0D : a == Attributes.f_22281_ ? 4.0D : super.standinBaseAttribute(a);
    }

    /** isFood(stack): a wolf eats meat. */
    @Override
    public boolean m_6898_(ItemStack stack) {
        return stack.m_41720_() == Items.standinBeef;
    }
}
