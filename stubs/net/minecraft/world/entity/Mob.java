// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/** A living entity with a plain mind: a target, a look control and a walk-to-point navigation. */
public abstract class Mob extends LivingEntity {
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation(this);
    private LivingEntity target;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** setTarget(entity): the entity to attack, or null for none. */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    /** getTarget(): the entity it attacks, or null. */
    public LivingEntity m_5448_() {
        return target;
    }

    /** isNoAi(): its mind is switched off. */
    public boolean m_21525_() {
        return noAi;
    }

    /** getLookControl(): turns the head toward a point. */
    public LookControl m_21563_() {
        return lookControl;
    }

    /** getNavigation(): walks toward a point. */
    public PathNavigation m_21573_() {
        return navigation;
    }

    @Override
    protected void standinAiStep() {
        if (noAi) {
            return;
        }
        if (target != null && (!target.m_6084_() || target.m_9236_() != m_9236_())) {
            target = null;
        }
        standinThink();
        navigation.standinTick();
        lookControl.standinTick();
    }

    /** What the mob decides each tick before walking (hostile mobs chase their target). */
    protected void standinThink() {
    }
}
