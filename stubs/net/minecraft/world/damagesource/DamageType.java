// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A kind of damage: its message id and the tags it belongs to. */
public final class DamageType {
    private final String msgId;
    private final Set<TagKey<DamageType>> tags;
    private final boolean bypassesInvulnerability;

    @SafeVarargs
    public DamageType(String msgId, boolean bypassesInvulnerability, TagKey<DamageType>... tags) {
        this.msgId = msgId;
        this.bypassesInvulnerability = bypassesInvulnerability;
        this.tags = Set.of(tags);
    }

    /** The message id (e.g. "player", "generic", "outOfWorld"). */
    public String standinMsgId() {
        return msgId;
    }

    /** Whether it belongs to the tag. */
    public boolean standinIs(TagKey<DamageType> tag) {
        return tags.contains(tag);
    }

    /** Whether it hurts through the invulnerable flag and creative mode. */
    public boolean standinBypassesInvulnerability() {
        return bypassesInvulnerability;
    }

    @Override
    public String toString() {
        return msgId;
    }
}
