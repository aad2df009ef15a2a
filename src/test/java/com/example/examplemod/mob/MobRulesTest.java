/*
 * Checks the numeric rules under Mob's jobs by calling MobPercentageSystem,
 * MobSurvivalProgressionService, MobTerrainUpliftAbility, the quality profiles and
 * MobPsychicTuning directly, with few commands or ticks. Tests that need a live player call
 * becomeMob, which returns the server data so later changes can be read without another lookup.
 * The quality and question-phase tests build a bare MobPlayerData instead.
 */
package com.example.examplemod.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.examplemod.GameTest;
import com.example.examplemod.common.character.DeterminantCharacter;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.mob.ability.MobAbilityType;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.client.input.MobAbilityKeyTick;
import com.example.examplemod.mob.quality.MobQualityPreset;
import com.example.examplemod.mob.quality.MobQualityProfile;
import com.example.examplemod.mob.server.MobPercentageSystem;
import com.example.examplemod.mob.server.MobPsychicTuning;
import com.example.examplemod.mob.server.MobStateAccess;
import com.example.examplemod.mob.server.MobSurvivalProgressionService;
import com.example.examplemod.mob.server.ability.MobTerrainUpliftAbility;
import com.example.examplemod.mob.server.transform.MobQuestionPhase;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.client.ClientHost;

/** The rules beneath Mob's jobs, each covered once. */
class MobRulesTest extends GameTest {
    private IMobPlayerData becomeMob() {
        ClientHost.releaseAll();
        PlayerCharacterState.setSelected(player, DeterminantCharacter.MOB);
        PlayerCharacterState.sync(player, false);
        Host.tick(2);
        return MobStateAccess.get(player).orElseThrow();
    }

    private static long stateSyncs() {
        return Host.sentMessages().stream().filter(s -> s.message().getClass().getSimpleName().equals("MobStateS2CPacket")).count();
    }

    @Test
    void percentClampsModesResolveAndFloorsBucket() {
        IMobPlayerData data = becomeMob();
        // 150 is clamped to 100 and resolves to HUNDRED. Subtracting 130 from 100 then clamps at 0
        // and resolves to NORMAL.
        MobPercentageSystem.setPercent(player, 150);
        assertEquals(100, data.getPercent());
        assertEquals(MobPowerMode.HUNDRED, data.getMode());
        MobPercentageSystem.addPercent(player, -130);
        assertEquals(0, data.getPercent());
        assertEquals(MobPowerMode.NORMAL, data.getMode());
        MobPercentageSystem.enterQuestionMode(player);
        assertEquals(MobPowerMode.QUESTION, data.getMode());
        // Setting 100 while in QUESTION resolves the mode again, to HUNDRED.
        MobPercentageSystem.setPercent(player, 100);
        assertEquals(MobPowerMode.HUNDRED, data.getMode(), "a plain set leaves QUESTION");

        long syncs = stateSyncs();
        // Setting the same percent a second time must send no further state packet.
        MobPercentageSystem.setPercent(player, 100);
        assertEquals(syncs, stateSyncs(), "an unchanged state is not resent");

        // Floors come in steps of 20: 19 gives 0, 20 gives 20, 59 gives 40 and 99 gives 80. In
        // QUESTION the floor is 100 whatever the percent.
        assertEquals(0, MobPercentageSystem.getThresholdFloor(19, MobPowerMode.NORMAL));
        assertEquals(20, MobPercentageSystem.getThresholdFloor(20, MobPowerMode.NORMAL));
        assertEquals(40, MobPercentageSystem.getThresholdFloor(59, MobPowerMode.NORMAL));
        assertEquals(80, MobPercentageSystem.getThresholdFloor(99, MobPowerMode.NORMAL));
        assertEquals(100, MobPercentageSystem.getThresholdFloor(5, MobPowerMode.QUESTION));
    }

    @Test
    void damageAndAbilityUseGainPercent() {
        IMobPlayerData data = becomeMob();
        Host.command(player, "/damage " + player.m_6302_() + " 2");
        assertEquals(2, data.getPercent(), "1 + floor(2 * 0.6)");
        player.f_19802_ = 0;
        Host.command(player, "/damage " + player.m_6302_() + " 7");
        // 2 + 1 + floor(7 × 0.6) + 2 = 2 + 1 + 4 + 2 = 9.
        assertEquals(9, data.getPercent(), "1 + floor(7 * 0.6), +2 for a large hit");
        player.f_19802_ = 0;
        player.m_21153_(6.0F);
        Host.command(player, "/damage " + player.m_6302_() + " 2");
        // 9 + 1 + floor(2 × 0.6) + 5 = 16.
        assertEquals(16, data.getPercent(), "+5 near death");

        MobSurvivalProgressionService.onAbilityUsed(player, data, MobAbilityType.PSYCHIC_IMPLOSION);
        // Using the implosion adds 3, taking 16 to 19.
        assertEquals(19, data.getPercent());
    }

    @Test
    void cooldownsShortenAtEighty() {
        IMobPlayerData data = becomeMob();
        do {
            ClientHost.pressKey("X");
            Host.tick();
        } while (MobAbilityKeyTick.getSelectedAbility() != MobAbilityType.PSYCHIC_IMPLOSION);
        player.m_146926_(20.0F);
        // 80 ticks below 80%, 60 from 80% on; each is read one tick after the cast.
        assertEquals("Psychic Implosion is recovering for 3.9s.", castTwice(60));
        // The 100-tick wait outlasts the first 80-tick cooldown before the second pair of casts.
        Host.tick(100);
        assertEquals("Psychic Implosion is recovering for 2.9s.", castTwice(85));

        data.setPercent(85);
        // At 85% the uplift cooldown is 16 ticks, or 10 with the flag. At 10% it is 34 and 12.
        assertEquals(16, MobTerrainUpliftAbility.getCooldownTicks(data, false));
        assertEquals(10, MobTerrainUpliftAbility.getCooldownTicks(data, true));
        data.setPercent(10);
        assertEquals(34, MobTerrainUpliftAbility.getCooldownTicks(data, false));
        assertEquals(12, MobTerrainUpliftAbility.getCooldownTicks(data, true));
    }

    /**
     * The first G casts and the second G is refused. The last non-debug action-bar line is
     * therefore the recovery message with its remaining seconds.
     */
    private String castTwice(int percent) {
        Host.command(player, "/mob_percent set " + percent);
        ClientHost.pressKey("G");
        Host.tick(2);
        ClientHost.pressKey("G");
        Host.tick(2);
        List<Component> bar = player.standinActionBar();
        return bar.stream().map(Component::getString).filter(s -> !s.startsWith("[MobDbg]")).reduce((a, b) -> b).orElse("");
    }

    @Test
    void qualityPresetsScaleTheirSubsystems() {
        // An unknown preset name resolves to MEDIUM.
        assertEquals(MobQualityPreset.MEDIUM, MobQualityPreset.byName("ultra"));
        MobQualityProfile low = MobQualityPreset.LOW_DEVICE.profile();
        // For LOW_DEVICE, 10 scales to 5.5 and rounds up to 6, 1 is lifted to the minimum of 2, a
        // cadence of 20 becomes 27, a charge of 0 becomes 0.4, and a budget of 0.5 becomes 1.0.
        assertEquals(6, low.scaleCount(10, 0, 99), "5.5 rounds up");
        assertEquals(2, low.scaleCount(1, 2, 99), "minimum");
        assertEquals(27L, low.scaleCadence(20L, 0L));
        assertEquals(0.4D, low.scaleCharge(0.0D));
        assertEquals(1.0D, low.scaleBudget(0.5D));
        assertEquals(1.45F, MobQualityPreset.FULL_MOB_PSYCHO_PACKAGE.profile().scaleOverlay(1.2F));

        MobPlayerData data = new MobPlayerData();
        // (45 / 60) ^ 1.35 = 0.75 ^ 1.35 ≈ 0.678. At 30 the result, 0.5 ^ 1.35 ≈ 0.39, is raised
        // to the 0.4 floor.
        assertEquals(0.678D, MobPsychicTuning.getChargeFactor(data, 45), 0.001D, "(45 / 60) ^ 1.35");
        assertEquals(0.4D, MobPsychicTuning.getChargeFactor(data, 30), 0.001D, "0.39 is floored");
        // Charge stages step at 12, 26 and 42 ticks, and 99 still gives stage 3.
        assertEquals(List.of(0, 1, 2, 3, 3), List.of(MobPsychicTuning.getChargeStage(11), MobPsychicTuning.getChargeStage(12),
            MobPsychicTuning.getChargeStage(26), MobPsychicTuning.getChargeStage(42), MobPsychicTuning.getChargeStage(99)));
    }

    @Test
    void questionPhasesLastByQualityPreset() {
        MobPlayerData data = new MobPlayerData();
        // Each list holds one duration per phase. LOW_DEVICE lengthens every phase and
        // FULL_MOB_PSYCHO_PACKAGE shortens every phase compared with the fresh-data values.
        assertEquals(List.of(96L, 140L, 132L, 88L), durations(data));
        data.setQualityPreset(MobQualityPreset.LOW_DEVICE);
        assertEquals(List.of(130L, 189L, 178L, 119L), durations(data));
        data.setQualityPreset(MobQualityPreset.FULL_MOB_PSYCHO_PACKAGE);
        assertEquals(List.of(69L, 101L, 95L, 63L), durations(data));
        assertEquals(MobQuestionPhase.EXTRACTION_SURGE, MobQuestionPhase.AFTERMATH.nextLoopingPhase());
    }

    private static List<Long> durations(IMobPlayerData data) {
        // Entries follow the order of MobQuestionPhase.values().
        return java.util.Arrays.stream(MobQuestionPhase.values()).map(p -> MobPsychicTuning.getQuestionPhaseDuration(data, p)).toList();
    }
}
