// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The client's copy of a level. The host adds mirrors of the server's entities through
 * standinAddMirror; every other entity in it (added by the client itself, through addEntity) is
 * client-only: the client ticks it (standinTickClientOnly) and drops it once
 * removed. Players are never ticked here.
 */
public class ClientLevel extends Level {
    private final Set<Entity> mirrors = Collections.newSetFromMap(new IdentityHashMap<>());

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** addEntity(id, entity): puts an entity into the client level under that id, replacing one with the same id. */
    public void addEntity(int id, Entity entity) {
        Entity old = m_6815_(id);
        if (old != null && old != entity) {
            standinEntities().remove(old);
            mirrors.remove(old);
        }
        entity.m_20234_(id);
        if (!standinEntities().contains(entity)) {
            standinEntities().add(entity);
        }
    }

    /** addFreshEntity(entity): a server-side call; the client level adds nothing and answers false. */
    @Override
    public boolean m_7967_(Entity entity) {
        return false;
    }

    /** Plain host step: adds the client copy of a server entity (kept up to date by the host, not ticked here). */
    public void standinAddMirror(Entity copy) {
        mirrors.add(copy);
        if (!standinEntities().contains(copy)) {
            standinEntities().add(copy);
        }
    }

    /** Plain host step: drops the client copy of a server entity. */
    public void standinRemoveMirror(Entity copy) {
        mirrors.remove(copy);
        standinEntities().remove(copy);
    }

    /** Plain host step (once per client tick): ticks the client-only entities and drops the removed ones. */
    public void standinTickClientOnly() {
        List<Entity> ticking = new ArrayList<>();
        for (Entity entity : standinEntities()) {
            if (!mirrors.contains(entity) && !(entity instanceof Player)) {
                ticking.add(entity);
            }
        }
        for (Entity entity : ticking) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
        for (Entity entity : ticking) {
            if (entity.m_213877_()) {
                standinEntities().remove(entity);
            }
        }
    }
}
