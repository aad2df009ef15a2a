// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** An animal a player can tame and own. */
public abstract class TamableAnimal extends Animal {
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** isTame(): has an owner. */
    public boolean m_21824_() {
        return owner != null;
    }

    /** isOwnedBy(entity): the entity is its owner. */
    public boolean m_21830_(LivingEntity entity) {
        return owner != null && owner.equals(entity.m_20148_());
    }

    /** Tames it for an owner (null untames). */
    public void standinSetOwner(UUID owner) {
        this.owner = owner;
    }
}
