package com.example.examplemod.common.character;

/**
 * Who a player answers as. The id is what the packets carry and what PlayerCharacterState saves,
 * so existing ids must not change.
 */
public enum DeterminantCharacter {
    NONE("none", "None", false),
    CHARA("chara", "Chara", true),
    /**
     * Shown as "Locked / Coming Soon" on the selection screen; CharacterSelectC2SPacket refuses
     * it while it is not enabled.
     */
    MOB("mob", "Mob", false);

    private final String id;
    private final String displayName;
    private final boolean enabled;

    DeterminantCharacter(String id, String displayName, boolean enabled) {
        this.id = id;
        this.displayName = displayName;
        this.enabled = enabled;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Null or unrecognized ids return NONE, so a missing saved choice reads as "not chosen".
     */
    public static DeterminantCharacter byId(String id) {
        for (DeterminantCharacter character : values()) {
            if (character.id.equals(id)) {
                return character;
            }
        }
        return NONE;
    }
}
