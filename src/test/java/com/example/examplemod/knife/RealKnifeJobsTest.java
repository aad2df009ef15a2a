/*
 * Plays the Real Knife abilities as a player would, starting from a Chara player with the knife at
 * a chosen LV. It checks the outcome on the server: damage and velocity on summoned golems and
 * wolves, cooldown times in persistent data, packets sent to the client, action-bar lines and
 * client screen text. Key R cycles the selected ability and a use triggers it. Cooldowns are
 * stored as the game time they end, so they are compared against now(). Fixed summon offsets and
 * /tp camera angles place targets inside or outside each ability's reach.
 */
package com.example.examplemod.knife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.common.chara.CharaStyleHandler;
import com.example.examplemod.common.combat.DeterminantIFrames;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.entity.GrabAnchorEntity;
import com.example.examplemod.entity.KnifeActorEntity;
import com.example.examplemod.entity.RiftSeamEntity;
import com.example.examplemod.network.ImpactFXS2CPacket;
import com.example.examplemod.network.ImpactFlashS2CPacket;
import com.example.examplemod.network.KnifeSlashComboS2CPacket;
import com.example.examplemod.network.RealKnifeKillsS2CPacket;
import com.example.examplemod.network.RealKnifeStyleS2CPacket;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.client.ClientHost;

/** The Real Knife jobs as a player runs them: hits, key R, right-clicks, sneak-clicks and kills. */
class RealKnifeJobsTest extends KnifeGame {
    @Test
    void meleeHitsStepTheComboAndAddTheLvBonus() {
        charaWithKnife(10);
        // The player is set to 20 so the health each hit gives back can be measured. The golem's
        // maximum and current health are raised to 200 so four hits do not kill it.
        player.m_21153_(20.0F);
        IronGolem golem = summon("iron_golem", "~ ~ ~2.5", IronGolem.class);
        golem.m_21051_(Attributes.f_22276_).m_22100_(200.0);
        golem.m_21153_(200.0F);
        for (int i = 0; i < 4; i++) {
            assertTrue(Host.attack());
            // Each attack is followed by 11 ticks, and the combo packets carry steps 1, 2, 3, 4 in
            // order.
            Host.tick(11);
        }
        assertEquals(List.of(1, 2, 3, 4), sent(KnifeSlashComboS2CPacket.class).stream().map(p -> p.comboStep).toList());
        // Style is 3 for each of the first three hits and 8 for the fourth, 17 in all.
        assertEquals(3 + 3 + 3 + 8, CharaStyleHandler.getStyle(player));
        // Each hit: 14 from the sword, then the whole 15 LV bonus.
        assertEquals(200.0F - 4 * (14.0F + 15.0F), golem.m_21223_(), 0.01F);
        // Each hit returns a quarter of the 15 LV bonus, 3.75, so four hits add 15 to the starting
        // 20.
        assertEquals(20.0F + 4 * 15.0F * 0.25F, player.m_21223_(), 0.01F);
        assertTrue(golem.m_21023_(MobEffects.f_19597_));
        assertEquals(1, sent(ImpactFlashS2CPacket.class).size());
        assertTrue(ClientHost.screenText().contains("COMBO: 4"), ClientHost.screenText());
    }

    @Test
    void keyRCyclesTheAbilitiesUnlockedByLv() {
        charaWithKnife(4);
        // At LV 4 nothing is unlocked, so R writes no action-bar line. At LV 20 four presses walk
        // from SOUL REAVER through to ERASURE STEP, leaving index 0 stored and playing one
        // matching sound per press.
        ClientHost.pressKey("R");
        Host.tick(1);
        assertEquals(List.of(), actionBar());
        PlayerLVHandler.setLV(player, 20);
        for (int i = 0; i < 4; i++) {
            ClientHost.pressKey("R");
            Host.tick(1);
        }
        assertEquals(List.of("Selected: LV 10 - SOUL REAVER", "Selected: LV 15 - VOID LINE",
                "Selected: LV 20 - SPECIAL HELL", "Selected: LV 5 - ERASURE STEP"), actionBar());
        assertEquals(0, data().m_128451_("real_knife_selected_ability"));
        assertEquals(4, Host.level().standinSounds().stream().filter(s -> s.sound().contains("f_12490_")).count());
    }

    @Test
    void erasureStepDashesWhenNoFinisherAppliesThenCoolsDown() {
        charaWithKnife(5);
        // With no R press the use runs ERASURE STEP. It sets the z velocity to 1.5 + 0.05 x 5 =
        // 1.75 and ends the cooldown 80 ticks ahead. A second use inside that window returns PASS
        // and reports 80 / 20 = 4 seconds.
        assertEquals(InteractionResult.CONSUME, Host.use());
        assertEquals(1.5 + 0.05 * 5, player.m_20184_().f_82481_, 1.0E-6);
        assertEquals(now() + 80, data().m_128454_(CD));
        assertEquals(InteractionResult.PASS, Host.use());
        assertEquals("Ability on cooldown (4s)", lastActionBar());
    }

    @Test
    void soulReaverGrabsATargetWithin22AndThrowsIt18TicksLater() {
        charaWithKnife(10);
        ClientHost.pressKey("R");
        Host.tick(1);
        // With nothing in reach the use fails with a hint and sets no cooldown.
        Host.use();
        assertEquals("Get closer.", lastActionBar());
        assertFalse(data().m_128441_(CD));

        // At 1.8 blocks the golem is grabbed: it rides a GrabAnchorEntity and one knife actor
        // appears. It stays mounted through 17 ticks and is released on the 18th, when the anchor
        // is removed.
        IronGolem golem = summon("iron_golem", "~ ~ ~1.8", IronGolem.class);
        Host.use();
        assertInstanceOf(GrabAnchorEntity.class, golem.standinVehicle());
        assertEquals(1, all(KnifeActorEntity.class).size());
        Host.tick(17);
        assertInstanceOf(GrabAnchorEntity.class, golem.standinVehicle());
        Host.tick(1);
        assertNull(golem.standinVehicle());
        assertEquals(List.of(), all(GrabAnchorEntity.class));
        // The actor's stab (18) at tick 9, then the throw (8 + 1.2 x LV 10) inside its i-frames.
        assertEquals(80.0F, golem.m_21223_(), 0.01F);
        // The throw leaves a z velocity above 2, and the i-frames end 8 ticks after the throw
        // tick.
        assertTrue(golem.m_20184_().f_82481_ > 2.0);
        assertEquals(now() + 8, data().m_128454_(DeterminantIFrames.TAG_IFRAMES_UNTIL));
    }

    @Test
    void voidLineCutsAlongTheLookAndDetonates40TicksLater() {
        charaWithKnife(15);
        ClientHost.pressKey("R");
        Host.tick(1);
        ClientHost.pressKey("R");
        Host.tick(1);
        // Two R presses at LV 15 select VOID LINE. Pitch 10 tips the look downward so the cut line
        // reaches blocks.
        Host.command(player, "/tp ~ ~ ~ 0 10");
        IronGolem golem = summon("iron_golem", "~ ~ ~5", IronGolem.class);
        Host.use();
        // The cut hits the golem 5 blocks ahead for 32.5 straight away and leaves one rift seam.
        // Every changed block state must pass m_60795_.
        assertEquals(100.0F - 32.5F, golem.m_21223_(), 0.01F);
        assertEquals(1, all(RiftSeamEntity.class).size());
        List<BlockState> cut = List.copyOf(Host.level().standinChangedBlocks().values());
        assertFalse(cut.isEmpty());
        assertTrue(cut.stream().allMatch(BlockState::m_60795_));
        // The golem takes no more damage for 39 ticks, and the detonation on the 40th kills it.
        Host.tick(39);
        assertEquals(100.0F - 32.5F, golem.m_21223_(), 0.01F);
        Host.tick(1);
        assertFalse(golem.m_6084_());
    }

    @Test
    void soulBurstHitsAroundASneakingFistAndSetsItsCooldown() {
        // charaAt gives no knife, so key 3, sneaking and pitch 60 aim an empty-handed use at the
        // ground near a golem 2 blocks off on both x and z.
        charaAt(10);
        ClientHost.pressKey("3");
        Host.sneak(true);
        Host.command(player, "/tp ~ ~ ~ 0 60");
        IronGolem golem = summon("iron_golem", "~2 ~ ~2", IronGolem.class);
        Host.tick(1);
        Host.use();
        // Damage is 4 x 1.9 x 1.3 = 9.88, where 1.9 is the LV 10 multiplier, and the golem is
        // pushed away on both x and z.
        assertEquals(100.0F - 4.0F * 1.9F * 1.3F, golem.m_21223_(), 0.01F);
        assertTrue(golem.m_20184_().f_82479_ > 0.5 && golem.m_20184_().f_82481_ > 0.5);
        assertEquals(now() + 80, data().m_128454_("determinant_soul_cooldown"));
        // A second use inside the 80-tick cooldown leaves the golem's health unchanged.
        Host.use();
        assertEquals(100.0F - 4.0F * 1.9F * 1.3F, golem.m_21223_(), 0.01F);
        // A click on nothing, which only the client sees, fires the next burst too.
        Host.tick(80);
        // Pitch -60 aims upward, and the golem still takes a second 9.88.
        Host.command(player, "/tp ~ ~ ~ 0 -60");
        Host.use();
        assertEquals(100.0F - 2 * 4.0F * 1.9F * 1.3F, golem.m_21223_(), 0.01F);
    }

    @Test
    void knifeKillsRaiseTheStreakAndTheStyleMeter() {
        charaWithKnife(1);
        // Each wolf is summoned 2 ahead and 1 up and killed with one attack. Two kills give streak
        // 2 and style 30 (15 per kill), while each style packet carries 120 points with reason
        // KILL.
        for (int i = 0; i < 2; i++) {
            summon("wolf", "~ ~1 ~2", Wolf.class);
            assertTrue(Host.attack());
            Host.tick(1);
        }
        assertEquals(2, data().m_128451_(STREAK));
        assertEquals(30, CharaStyleHandler.getStyle(player));
        assertEquals(List.of(1, 2), sent(RealKnifeKillsS2CPacket.class).stream().map(p -> p.kills).toList());
        assertEquals(2, sent(RealKnifeStyleS2CPacket.class).stream().filter(p -> p.addPoints == 120 && p.reason.equals("KILL")).count());
        assertEquals(2, sent(ImpactFXS2CPacket.class).size());
        String screen = ClientHost.screenText();
        assertTrue(screen.contains("KILL STREAK: 2") && screen.contains("CRUELTY") && screen.contains("+KILL"), screen);
    }

    @Test
    void determinationRisesOnTheCharaHudAndDecays() {
        charaWithKnife(1);
        summon("wolf", "~ ~1 ~2", Wolf.class);
        Host.attack();
        Host.tick(1);
        // Just after the kill the HUD shows +KILL under DETERMINATION. 45 ticks later it shows the
        // value as 15 of 100.
        assertTrue(ClientHost.screenText().contains("DETERMINATION\n+KILL"), ClientHost.screenText());
        Host.tick(45);
        assertTrue(ClientHost.screenText().contains("DETERMINATION\n15 / 100"), ClientHost.screenText());
        // Decay starts 100 ticks after the kill and reaches the client on its 32-tick syncs.
        Host.tick(100);
        // After decay the shown value is below 15 but not below the server's current value,
        // because the client lags behind the server between syncs.
        Matcher shown = Pattern.compile("DETERMINATION\n(\\d+) / 100").matcher(ClientHost.screenText());
        assertTrue(shown.find(), ClientHost.screenText());
        int value = Integer.parseInt(shown.group(1));
        assertTrue(value < 15 && value >= CharaStyleHandler.getStyle(player), ClientHost.screenText());
    }
}
