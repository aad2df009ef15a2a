// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.raid.Raider;

/** The witch (in the stand-in it fights in melee). */
public class Witch extends Raider {
    public Witch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }

    @Override
    protected double standinBaseAttribute(Attribute a) {
        return a == Attributes.f_22276_ ? 26.0D : a == Attributes.f_22281_ ? 3.0D : super.standinBaseAttribute(a);
    }
}
