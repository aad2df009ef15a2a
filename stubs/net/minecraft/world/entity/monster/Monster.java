// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A hostile mob: picks the nearest player within 16 blocks (not creative or spectator) when it has
 * no target, walks at its target and hits it once a second within reach.
 */
public abstract class Monster extends PathfinderMob {
    private int attackCooldown;

    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected double standinBaseAttribute(Attribute a) {
        return a == Attributes.f_22281_ ? 3.0D : super.standinBaseAttribute(a);
    }

    @Override
    protected void standinThink() {
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (m_9236_().f_46443_) {
            return;
        }
        if (m_5448_() == null) {
            Player nearest = null;
            for (Player p : m_9236_().m_6907_()) {
                if (p.m_6084_() && !p.m_5833_() && !p.m_7500_() && m_20280_(p) < 256.0D
                        && (nearest == null || m_20280_(p) < m_20280_(nearest))) {
                    nearest = p;
                }
            }
            if (nearest != null) {
                m_6710_(nearest);
            }
        }
        LivingEntity target = m_5448_();
        if (target == null) {
            return;
        }
        m_21563_().m_24960_(target, 30.0F, 30.0F);
        double reach = standinWidth() * 2.0D + target.standinWidth();
        if (m_20280_(target) <= reach * reach) {
            m_21573_().m_26573_();
            if (attackCooldown == 0) {
                attackCooldown = 20;
                target.m_6469_(m_269291_().standinMobAttack(this), (float) m_21133_(Attributes.f_22281_));
            }
        } else {
            m_21573_().m_26519_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 1.0D);
        }
    }
}
