/*
 * Holds the NBT key names that ability code reads and writes in player persistent data, so every
 * writer and reader of a state uses the same string.
 */
package com.example.examplemod.abilities;

public final class AbilityStateKeys {

    private AbilityStateKeys() {}

    // Hell aftermath
    public static final String HELL_AFTERMATH_ACTIVE = "hell_aftermath_active";
    /**
     * Only the names live here; the type of each value is fixed by the code that writes that key.
     */
    public static final String HELL_AFTERMATH_END = "hell_aftermath_end";
    public static final String HELL_AFTERMATH_CX = "hell_aftermath_cx";
    public static final String HELL_AFTERMATH_CY = "hell_aftermath_cy";
    public static final String HELL_AFTERMATH_CZ = "hell_aftermath_cz";

    // Hell zone link
    public static final String HELL_ZONE_UUID = "hell_zone_uuid";

    public static final String HELL_ERUPTED = "hell_erupted";

    public static final String HELL_START_TICK = "hell_start_tick";

    // Dead Calm keys
    public static final String DEAD_CALM_ACTIVE = "deadcalm_active";
    /**
     * DeadCalmAbility keeps STEP as the index of the next entry in TARGETS, a list of target
     * UUIDs, and END as the absolute game tick when the ability lapses.
     */
    public static final String DEAD_CALM_STEP = "deadcalm_step";
    public static final String DEAD_CALM_END = "deadcalm_end";
    public static final String DEAD_CALM_TARGETS = "deadcalm_targets";

    // Hell keys
    public static final String HELL_ACTIVE = "hell_active";
    public static final String HELL_STEP = "hell_step";
    public static final String HELL_END_TICK = "hell_end_tick";
    public static final String HELL_CX = "hell_cx";
    public static final String HELL_CY = "hell_cy";
    public static final String HELL_CZ = "hell_cz";

    // Pin state
    public static final String HELL_PINNED_UUID = "hell_pinned_uuid";
    public static final String HELL_PINNED_HIT = "hell_pinned_hit";

    public static final String HELL_T = "hell_t";

    public static final String HELL_RESIDUE_END = "hell_residue_end";

    public static final String HELL_IMMUNE = "hell_immune";
}
