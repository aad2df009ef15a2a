/*
 * Checks the knife's timing rules by driving attacks and uses through Host, advancing time with
 * Host.tick, and reading results back from sent packets and from the tag returned by data().
 * charaWithKnife, summon, sent, data, now and the CD and STREAK keys are inherited from KnifeGame.
 * Each test sets its own character level and targets before acting, so no test depends on
 * another's state.
 */
package com.example.examplemod.knife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.client.character.ClientCharacterState;
import com.example.examplemod.common.chara.CharaAbsoluteMode;
import com.example.examplemod.common.chara.CharaStyleHandler;
import com.example.examplemod.network.KnifeSlashComboS2CPacket;
import com.example.examplemod.network.RealKnifeKillsS2CPacket;

import java.util.List;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The rules the knife jobs rest on: combo window, cooldowns, finisher choice, streak window, style decay. */
class RealKnifeRulesTest extends KnifeGame {
    @Test
    void comboContinuesWithin14TicksAndWrapsAfterTheFourthHit() {
        charaWithKnife(1);
        summon("iron_golem", "~ ~ ~2.5", IronGolem.class);
        // Seven attacks are separated by these gaps. The four 11-tick gaps carry the combo through
        // 1, 2, 3, 4 and wrap it to 1. The 14-tick gap still continues it to 2, and the 15-tick
        // gap resets it to 1, which gives the expected list 1, 2, 3, 4, 1, 2, 1.
        for (int gap : new int[] {11, 11, 11, 11, 14, 15}) {
            assertTrue(Host.attack());
            Host.tick(gap);
        }
        assertTrue(Host.attack());
        assertEquals(List.of(1, 2, 3, 4, 1, 2, 1), sent(KnifeSlashComboS2CPacket.class).stream().map(p -> p.comboStep).toList());
    }

    @Test
    void absoluteModeCutsTheKnifeCooldownTo35Percent() {
        charaWithKnife(5);
        CharaAbsoluteMode.start(player);
        assertEquals(InteractionResult.CONSUME, Host.use());
        // The cooldown is stored under CD as an absolute tick, now() plus 28, not as a remaining
        // count.
        assertEquals(now() + 28, data().m_128454_(CD));
        // After 27 ticks the use is still refused with PASS. One more tick reaches the stored tick
        // and the use goes through again, so the cooldown ends exactly at now() + 28.
        Host.tick(27);
        assertEquals(InteractionResult.PASS, Host.use());
        Host.tick(1);
        assertEquals(InteractionResult.CONSUME, Host.use());
    }

    @Test
    void finisherIsExecutionThenAerialOrCleaveByStreak() {
        charaWithKnife(5);
        IronGolem golem = summon("iron_golem", "~ ~ ~2", IronGolem.class);
        data().m_128405_(STREAK, 15);
        Host.use();
        // At streak 15 the expected drop is (10 + 15 × 0.45) × 1.6 = 16.75 × 1.6 = 26.8, taking
        // the golem's value from 100 to 73.2. The streak then falls to 7.
        assertEquals(100.0F - (10.0F + 15 * 0.45F) * 1.6F, golem.m_21223_(), 0.01F);
        assertEquals(7, data().m_128451_(STREAK));

        // Between finishers the test waits 80 ticks and clears every entity. It then lifts the
        // player two blocks, so the next golem is summoned at the old height, two blocks below the
        // player.
        Host.tick(80);
        Host.command(player, "/kill @e");
        Host.command(player, "/tp ~ ~2 ~");
        Host.tick(1);
        golem = summon("iron_golem", "~ ~-2 ~2", IronGolem.class);
        data().m_128405_(STREAK, 20);
        Host.use();
        // At streak 20 from the raised position: (11 + 20 × 0.5) × 2.0 = 42, so 100 falls to 58,
        // and the streak halves to 10.
        assertEquals(100.0F - (11.0F + 20 * 0.5F) * 2.0F, golem.m_21223_(), 0.01F);
        assertEquals(10, data().m_128451_(STREAK));

        Host.tick(80);
        Host.command(player, "/kill @e");
        Wolf wolf = summon("wolf", "~ ~1 ~2", Wolf.class);
        data().m_128405_(STREAK, 20);
        Host.use();
        assertFalse(wolf.m_6084_());
        assertEquals(0, data().m_128451_(STREAK));
        // One combo packet is expected per finisher use, three in all.
        assertEquals(3, sent(KnifeSlashComboS2CPacket.class).size());
    }

    @Test
    void aKillWithin60TicksOfTheLastExtendsTheStreak() {
        charaWithKnife(1);
        // The gap before the second kill is 60 ticks, which still extends the streak to 2. The
        // 61-tick gap before the third kill resets it to 1.
        for (int gap : new int[] {60, 61}) {
            summon("wolf", "~ ~1 ~2", Wolf.class);
            Host.attack();
            Host.tick(gap);
        }
        summon("wolf", "~ ~1 ~2", Wolf.class);
        Host.attack();
        assertEquals(List.of(1, 2, 1), sent(RealKnifeKillsS2CPacket.class).stream().map(p -> p.kills).toList());
    }

    @Test
    void styleWaits100TicksThenDecaysOnePointEvery8() {
        charaAt(1);
        CharaStyleHandler.addStyle(player, 21, "TEST");
        // At 99 ticks the 21 points are still untouched.
        Host.tick(99);
        assertEquals(21, CharaStyleHandler.getStyle(player));
        // Eight more ticks, 107 in all, take off the first point.
        Host.tick(8);
        assertEquals(20, CharaStyleHandler.getStyle(player));
        // The remaining 20 points go at 8 ticks each, which needs 160 ticks to reach 0. The
        // client's determination value reads 0 as well.
        Host.tick(8 * 20);
        assertEquals(0, CharaStyleHandler.getStyle(player));
        assertEquals(0, ClientCharacterState.determination());
    }
}
