// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** One cause of damage: its type, the entity that dealt it and the entity that caused it. */
public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getMsgId(): the message id of the damage type. */
    public String m_19385_() {
        return type.standinMsgId();
    }

    /** getEntity(): the entity responsible (the shooter for a projectile), or null. */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** getDirectEntity(): the entity that struck (the projectile itself), or null. */
    public Entity m_7640_() {
        return directEntity;
    }

    /** is(tag): whether the damage type is in the tag. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.standinIs(tag);
    }

    /** The damage type. */
    public DamageType standinType() {
        return type;
    }

    @Override
    public String toString() {
        return "DamageSource(" + type + (causingEntity != null ? ", by " + causingEntity : "") + ")";
    }
}
