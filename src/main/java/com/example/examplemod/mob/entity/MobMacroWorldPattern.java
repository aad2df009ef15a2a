package com.example.examplemod.mob.entity;

/**
 * The ids are synced to clients and persisted in NBT as "WorldPattern", so existing values must
 * not be renumbered.
 */
public enum MobMacroWorldPattern {
    ORBIT(0),
    HELIX_LEFT(1),
    HELIX_RIGHT(2),
    CALAMITY(3);

    private final int id;

    MobMacroWorldPattern(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public static MobMacroWorldPattern byId(int id) {
        for (MobMacroWorldPattern pattern : values()) {
            if (pattern.id == id) {
                return pattern;
            }
        }
        // An unknown id falls back to ORBIT, the pattern a chunk starts with.
        return ORBIT;
    }
}
