package com.example.examplemod.common.chara.presence;

import com.example.examplemod.common.chara.CharaDialogueTrigger;

import java.util.EnumMap;
import java.util.Map;

/**
 * Behavioral category layer over the existing {@link CharaDialogueTrigger}
 * events. The trigger layer answers <i>"what happened?"</i>; the category
 * answers <i>"what kind of moment was this, for selection and anti-spam?"</i>
 */
public enum CharaPresenceCategory {
    /** Story beats. */
    STORY,
    /** Light combat callouts: hit/miss/kills/villager kills. */
    COMBAT_LIGHT,
    /** Ability use: selection, Erasure, Soul Reaver, Void Line. */
    ABILITY,
    /** Real-knife sessions and intentional interactions. */
    INTERACT,
    /** World events around the player. */
    WORLD,
    /** Aftermath observations. */
    AFTERMATH,
    /** Health, style, level — the player's body and stance. */
    VITALS,
    /** Calm-presence idle layer; also the default for unmapped triggers. */
    TIME,
    /** Weather / night / dimension flavour. */
    ENVIRONMENT,
    /** Rare fourth-wall lines. */
    META,
    /** Debug-only. */
    DEV;

    /**
     * Content-tunable per-category config. These numbers pair with the
     * category, not the specific line pool.
     */
    public static final class Config {
        /** Higher = more important. */
        public final int importance;
        /** Ticks of sensor debounce before this category may fire again. */
        public final int sensorDebounceTicks;
        /** Suppression window in ticks tied to high-impact moments. */
        public final int suppressionFromHighImpactTicks;

        Config(int importance, int sensorDebounceTicks, int suppressionFromHighImpactTicks) {
            this.importance = importance;
            this.sensorDebounceTicks = sensorDebounceTicks;
            this.suppressionFromHighImpactTicks = suppressionFromHighImpactTicks;
        }
    }

    /**
     * importanceOf dereferences the looked-up Config without a null check, so every constant,
     * including any new one, needs a row in the static block below.
     */
    private static final EnumMap<CharaPresenceCategory, Config> CONFIGS
            = new EnumMap<>(CharaPresenceCategory.class);

    /** Explicit trigger-to-category mapping. */
    private static final Map<CharaDialogueTrigger, CharaPresenceCategory> TRIGGER_MAP
            = new EnumMap<>(CharaDialogueTrigger.class);

    /**
     * Per-trigger importance override. {@code importanceOf} consults this first
     * and falls back to the category's default otherwise. This lets a
     * category-shared tunable (e.g. KILL vs VILLAGER_KILL both live in
     * COMBAT_LIGHT) carry different interrupt weights without splitting the
     * enum surface.
     */
    private static final EnumMap<CharaDialogueTrigger, Integer> TRIGGER_IMPORTANCE_OVERRIDE
            = new EnumMap<>(CharaDialogueTrigger.class);

    static {
        // importance, sensor debounce ticks, suppression ticks.
        CONFIGS.put(STORY,        new Config(100,   0,    0));
        // COMBAT_LIGHT sits exactly at 40, the threshold at which
        // CharaPresenceMemory.applySuppressionFor quiets TIME, ENVIRONMENT and WORLD. STORY,
        // AFTERMATH, VITALS and META also clear it.
        CONFIGS.put(COMBAT_LIGHT, new Config( 40,  20,    0));
        CONFIGS.put(ABILITY,      new Config( 30,  20,    0));
        CONFIGS.put(INTERACT,     new Config( 15,  40,  600));
        CONFIGS.put(WORLD,        new Config( 10,  60,  600));
        CONFIGS.put(AFTERMATH,    new Config( 50, 100,    0));
        CONFIGS.put(VITALS,       new Config( 70,  60,    0));
        // Debounce counts ticks since the last accepted sensor event. 200 here allows at most one
        // TIME event per 10 s, while STORY's 0 skips the debounce entirely.
        CONFIGS.put(TIME,         new Config(  8, 200,  600));  // quiet long-poll
        CONFIGS.put(ENVIRONMENT,  new Config(  8, 200,  600));
        CONFIGS.put(META,         new Config( 45, 400,    0));
        CONFIGS.put(DEV,          new Config( 20,  20,    0));

        // STORY — unconditional story beats.
        TRIGGER_MAP.put(CharaDialogueTrigger.SELECT_INTRO,                STORY);
        TRIGGER_MAP.put(CharaDialogueTrigger.DEATH_REFUSAL_START,         STORY);
        TRIGGER_MAP.put(CharaDialogueTrigger.DEATH_REFUSAL_RISE,          STORY);
        TRIGGER_MAP.put(CharaDialogueTrigger.DEATH_REFUSAL_BOOM,          STORY);
        TRIGGER_MAP.put(CharaDialogueTrigger.DEATH_REFUSAL_AFTERMATH,     STORY);
        TRIGGER_MAP.put(CharaDialogueTrigger.SPECIAL_HELL_START,          STORY);
        TRIGGER_MAP.put(CharaDialogueTrigger.SPECIAL_HELL_ERUPT,          STORY);
        TRIGGER_MAP.put(CharaDialogueTrigger.BOSS_KILL,                   STORY);

        // COMBAT_LIGHT — routine fight callouts.
        TRIGGER_MAP.put(CharaDialogueTrigger.COMBAT_HIT,         COMBAT_LIGHT);
        TRIGGER_MAP.put(CharaDialogueTrigger.COMBAT_MISS,        COMBAT_LIGHT);
        TRIGGER_MAP.put(CharaDialogueTrigger.KILL,               COMBAT_LIGHT);
        TRIGGER_MAP.put(CharaDialogueTrigger.PASSIVE_KILL,       COMBAT_LIGHT);
        // VILLAGER_KILL lives in COMBAT_LIGHT for cooldown shape but uses a
        // custom importance — see TRIGGER_IMPORTANCE_OVERRIDE below.
        TRIGGER_MAP.put(CharaDialogueTrigger.VILLAGER_KILL,      COMBAT_LIGHT);
        // Only importanceOf reads this override. applySuppressionFor uses the category's 40, so a
        // villager kill ranks 55 but quiets the calm layers exactly as KILL does.
        TRIGGER_IMPORTANCE_OVERRIDE.put(CharaDialogueTrigger.VILLAGER_KILL, 55);
        // 12 places a miss below INTERACT's 15 and above WORLD's 10. It still triggers
        // category-level suppression, because that check reads COMBAT_LIGHT's 40.
        TRIGGER_IMPORTANCE_OVERRIDE.put(CharaDialogueTrigger.COMBAT_MISS, 12);

        // ABILITY — the one-shot / cast / detonate family.
        TRIGGER_MAP.put(CharaDialogueTrigger.ABILITY_SELECT,      ABILITY);
        TRIGGER_MAP.put(CharaDialogueTrigger.ERASURE_STEP,        ABILITY);
        TRIGGER_MAP.put(CharaDialogueTrigger.SOUL_REAVER,         ABILITY);
        TRIGGER_MAP.put(CharaDialogueTrigger.SOUL_REAVER_FAIL,    ABILITY);
        TRIGGER_MAP.put(CharaDialogueTrigger.VOID_LINE_CAST,      ABILITY);
        TRIGGER_MAP.put(CharaDialogueTrigger.VOID_LINE_DETONATE,  ABILITY);

        // INTERACT.
        TRIGGER_MAP.put(CharaDialogueTrigger.REAL_KNIFE_HELD,     INTERACT);
        TRIGGER_MAP.put(CharaDialogueTrigger.REAL_KNIFE_STOWED,   INTERACT);

        // VITALS.
        TRIGGER_MAP.put(CharaDialogueTrigger.LOW_HEALTH,  VITALS);
        TRIGGER_MAP.put(CharaDialogueTrigger.STYLE_HIGH,  VITALS);
        TRIGGER_MAP.put(CharaDialogueTrigger.LV_GAIN,     VITALS);
        // 60 sits below the VITALS default of 70, so a level gain ranks under LOW_HEALTH and
        // STYLE_HIGH.
        TRIGGER_IMPORTANCE_OVERRIDE.put(CharaDialogueTrigger.LV_GAIN, 60);

        // TIME.
        TRIGGER_MAP.put(CharaDialogueTrigger.IDLE,        TIME);

        // ENVIRONMENT.
        TRIGGER_MAP.put(CharaDialogueTrigger.WEATHER,           ENVIRONMENT);
        TRIGGER_MAP.put(CharaDialogueTrigger.NIGHT,             ENVIRONMENT);
        TRIGGER_MAP.put(CharaDialogueTrigger.DIMENSION_CHANGE,  ENVIRONMENT);
        // 25 against ENVIRONMENT's 8 lifts a dimension change above weather and night.
        TRIGGER_IMPORTANCE_OVERRIDE.put(CharaDialogueTrigger.DIMENSION_CHANGE, 25);

        // META.
        TRIGGER_MAP.put(CharaDialogueTrigger.RARE_META,   META);

        // DEV.
        TRIGGER_MAP.put(CharaDialogueTrigger.DEV_DEBUG,   DEV);
    }

    /** Resolve a trigger to its behavioral category. */
    public static CharaPresenceCategory of(CharaDialogueTrigger trigger) {
        CharaPresenceCategory c = TRIGGER_MAP.get(trigger);
        // An unmapped trigger resolves to TIME, as does null, which EnumMap.get answers with null.
        // It therefore inherits TIME's importance 8 and 200-tick debounce.
        return c != null ? c : TIME;  // unknown triggers default to the quiet TIME bucket
    }

    public static Config config(CharaPresenceCategory category) {
        // Non-null for every constant, because the static block fills CONFIGS for all of them.
        return CONFIGS.get(category);
    }

    /**
     * Example: VILLAGER_KILL gives 55 from the override, KILL gives 40 from COMBAT_LIGHT, and an
     * unmapped trigger gives 8 via TIME.
     */
    public static int importanceOf(CharaDialogueTrigger trigger) {
        Integer override = TRIGGER_IMPORTANCE_OVERRIDE.get(trigger);
        if (override != null) return override;
        return CONFIGS.get(of(trigger)).importance;
    }

    /** Is this trigger story-class? */
    public static boolean isStoryClass(CharaDialogueTrigger trigger) {
        // Unmapped triggers resolve to TIME, so they are never story-class.
        return of(trigger) == STORY;
    }
}
