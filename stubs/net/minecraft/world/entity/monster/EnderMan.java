// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** The tall neutral monster: it attacks only its anger target. */
public class EnderMan extends Monster implements NeutralMob {
    private UUID angerTarget;
    private int angerTime;

    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    @Override
    protected double standinBaseAttribute(Attribute a) {
        return a == Attributes.f_22276_ ? 40.0D : a == Attributes.f_22281_ ? 7.0D : super.standinBaseAttribute(a);
    }

    @Override
    protected void standinThink() {
        if (angerTime > 0) {
            angerTime--;
        }
        if (m_5448_() != null || angerTarget != null && angerTime > 0) {
            super.standinThink();
        }
    }

    /** setPersistentAngerTarget(id): the one it stays angry at, or null. */
    @Override
    public void m_6925_(UUID target) {
        this.angerTarget = target;
    }

    /** setRemainingPersistentAngerTime(ticks): how long it stays angry. */
    @Override
    public void m_7870_(int ticks) {
        this.angerTime = ticks;
    }
}
