/*
 * Names the moments that can prompt a Chara line. CharaDialogueHandler keys its line pools,
 * display modes, cooldowns and stored key names by these constants, so renaming one changes those
 * stored keys.
 */
package com.example.examplemod.common.chara;

public enum CharaDialogueTrigger {
    SELECT_INTRO,
    REAL_KNIFE_HELD,
    REAL_KNIFE_STOWED,
    COMBAT_HIT,
    COMBAT_MISS,
    KILL,
    PASSIVE_KILL,
    VILLAGER_KILL,
    BOSS_KILL,
    LV_GAIN,
    STYLE_HIGH,
    ABILITY_SELECT,
    ERASURE_STEP,
    SOUL_REAVER,
    SOUL_REAVER_FAIL,
    VOID_LINE_CAST,
    VOID_LINE_DETONATE,
    SPECIAL_HELL_START,
    SPECIAL_HELL_ERUPT,
    DEATH_REFUSAL_START,
    DEATH_REFUSAL_RISE,
    DEATH_REFUSAL_BOOM,
    DEATH_REFUSAL_AFTERMATH,
    DIMENSION_CHANGE,
    WEATHER,
    NIGHT,
    IDLE,
    LOW_HEALTH,
    RARE_META,
    DEV_DEBUG
}
