package com.example.examplemod.client.events;

import java.lang.reflect.Method;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public final class KnifeSlashClientAdd {

    private KnifeSlashClientAdd() {
    }

    /**
     * Two declared method names are tried in order, then any method taking (int, Entity), and the
     * first that succeeds wins. Any Throwable, including one from inside the invoked method, moves
     * on to the next.
     */
    public static boolean forceAdd(ClientLevel level, int id, Entity entity) {
        try {
            Method m = ClientLevel.class.getDeclaredMethod("addEntity", int.class, Entity.class);
            m.setAccessible(true);
            m.invoke(level, id, entity);
            return true;
        } catch (Throwable ignored) {
        }
        try {
            Method m = ClientLevel.class.getDeclaredMethod("putNonPlayerEntity", int.class, Entity.class);
            m.setAccessible(true);
            m.invoke(level, id, entity);
            return true;
        } catch (Throwable ignored) {
        }
        if (addBySignature(level, id, entity)) return true;
        // False means the entity was not added.
        return false;
    }

    /**
     * For runtimes without readable names: tries each ClientLevel method taking (int, Entity),
     * and the first that succeeds wins.
     */
    public static boolean addBySignature(ClientLevel level, int id, Entity entity) {
        for (Method m : ClientLevel.class.getDeclaredMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (p.length != 2 || p[0] != int.class || p[1] != Entity.class) continue;
            try {
                m.setAccessible(true);
                m.invoke(level, id, entity);
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }
}
