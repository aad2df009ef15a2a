/*
 * Client-side copy of the player's character state, filled by the server's state packet through
 * update and by determination messages through updateDetermination, then read through the static
 * getters. All fields are shared statics. tick() must run once per client tick so the reason text,
 * the intro timer and the absolute countdown run down between packets. Determination is kept in
 * 0..100, and love and xp are floored at 0.
 */
package com.example.examplemod.client.character;

import com.example.examplemod.common.character.DeterminantCharacter;
import com.example.examplemod.network.CharacterStateS2CPacket;

public final class ClientCharacterState {
    private static DeterminantCharacter selected = DeterminantCharacter.NONE;
    private static boolean hasSelected = false;
    private static int love = 0;
    private static int xp = 0;
    private static int determination = 0;
    private static String lastDeterminationReason = "";
    private static int reasonTicks = 0;
    private static boolean deathRefusalUsed = false;
    private static int absoluteTicks = 0;
    private static int absoluteIntroTicks = 0;

    private ClientCharacterState() {
    }

    public static void update(CharacterStateS2CPacket packet) {
        selected = DeterminantCharacter.byId(packet.characterId());
        hasSelected = packet.hasSelected();
        love = Math.max(0, packet.love());
        xp = Math.max(0, packet.xp());
        // Bounded to 0..100 by clamp, so 130 becomes 100 and -5 becomes 0.
        determination = clamp(packet.determination());
        deathRefusalUsed = packet.deathRefusalUsed();

        int previousAbsolute = absoluteTicks;
        absoluteTicks = Math.max(0, packet.absoluteTicks());
        // The 44-tick intro starts only on a change from zero to positive. A packet that refreshes
        // an absolute countdown that is already running does not restart it.
        if (previousAbsolute <= 0 && absoluteTicks > 0) {
            absoluteIntroTicks = 44;
        }
    }

    public static void updateDetermination(int value, String reason) {
        determination = clamp(value);
        lastDeterminationReason = reason == null ? "" : reason;
        // A non-empty reason stays readable for 45 tick() calls. A null or empty reason clears the
        // timer at once.
        reasonTicks = lastDeterminationReason.isEmpty() ? 0 : 45;
    }

    public static void tick() {
        if (reasonTicks > 0) {
            reasonTicks--;
        }
        if (absoluteIntroTicks > 0) {
            absoluteIntroTicks--;
        }
        // Counts down locally, so the value keeps moving between server packets and each packet
        // overwrites it.
        if (absoluteTicks > 0) {
            absoluteTicks--;
        }
    }

    public static boolean hasSelected() {
        return hasSelected;
    }

    public static DeterminantCharacter selected() {
        return selected;
    }

    public static boolean isChara() {
        return selected == DeterminantCharacter.CHARA;
    }

    public static int love() {
        return love;
    }

    public static int xp() {
        return xp;
    }

    public static int determination() {
        return determination;
    }

    public static String lastDeterminationReason() {
        // After the countdown ends, the stored reason is kept but reads back as empty.
        return reasonTicks > 0 ? lastDeterminationReason : "";
    }

    public static boolean deathRefusalUsed() {
        return deathRefusalUsed;
    }

    public static int absoluteTicks() {
        return absoluteTicks;
    }

    public static int absoluteIntroTicks() {
        return absoluteIntroTicks;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }
}
