/*
 * Six phases with fixed int ids. byId maps any id without a matching constant, such as a negative
 * or out-of-range value, to RISE, so lookups never return null.
 */
package com.example.examplemod.mob.entity;

public enum MobMacroChunkMode {
    RISE(0),
    SUSPEND(1),
    AIMED(2),
    LAUNCH(3),
    IMPACT(4),
    RELEASE(5);

    private final int id;

    MobMacroChunkMode(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public static MobMacroChunkMode byId(int id) {
        for (MobMacroChunkMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return RISE;
    }
}
