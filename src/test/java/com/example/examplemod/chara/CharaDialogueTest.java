/*
 * Drives Chara's dialogue starting from a real card click. chooseChara selects the character, and
 * lines and last read the dialogue packets back, in send order, from everything the host has sent.
 * The first test follows a story line and an ambient line to the screen. The second sends chat as
 * an overhead line that is typed out above the speaker. The third walks the arbiter's gates one
 * signal at a time, and the last calls public service and debug methods directly and checks what
 * they leave behind.
 */
package com.example.examplemod.chara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.chara.CharaExplosionService;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.common.worldresponse.RegionClearingHandler;
import com.example.examplemod.common.worldresponse.VillageAlarmHandler;
import com.example.examplemod.common.worldresponse.WorldTruceHandler;
import com.example.examplemod.GameTest;
import com.example.examplemod.network.CharaDialogueS2CPacket;
import com.example.examplemod.network.CinematicSubtitleS2CPacket;
import com.example.examplemod.network.OverheadDialogueS2CPacket;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.client.ClientHost;

/** Dialogue, overhead chat and the calls nothing makes yet. */
class CharaDialogueTest extends GameTest {
    /** Clicks the CHARA card of the select screen (854x480 GUI: cards start at x=155, y=171). */
    private void chooseChara() {
        // The two ticks let the select packet reach the server and the intro line come back.
        ClientHost.click(280, 240);
        Host.tick(2);
    }

    /**
     * Keeps only dialogue packets from the sent messages, preserving their order, so counts before
     * and after a call show how many lines it produced.
     */
    private static List<CharaDialogueS2CPacket> lines() {
        return Host.sentMessages().stream().map(s -> s.message())
                .filter(CharaDialogueS2CPacket.class::isInstance).map(CharaDialogueS2CPacket.class::cast).toList();
    }

    /**
     * Assumes at least one line was sent; on an empty list the index is -1 and the get throws.
     */
    private static CharaDialogueS2CPacket last() {
        List<CharaDialogueS2CPacket> lines = lines();
        return lines.get(lines.size() - 1);
    }

    @Test
    void storyLinesGoStraightOthersThroughTheArbiterAndTheOverlayTypesThem() {
        // The client's overlays are shared by the tests: let any line of an earlier test run out.
        Host.tick(150);
        chooseChara();
        CharaDialogueS2CPacket intro = last();
        assertTrue(CharaDialogueHandler.poolFor(CharaDialogueTrigger.SELECT_INTRO).contains(intro.text()));
        // Mode 0 is the mode the intro line arrives in, unlike the ambient line checked below.
        assertEquals(0, intro.mode());
        Host.tick(12);
        // After 12 ticks only the first 10 characters are required, because the overlay types the
        // line out over time.
        assertTrue(ClientHost.screenText().contains(intro.text().substring(0, 10)), ClientHost.screenText());

        // The player has 20 health after choosing Chara, so 19 damage leaves 1, which the later
        // assertion expects to produce a LOW_HEALTH line.
        Host.command(player, "/damage " + player.m_36316_().getName() + " 19");
        // The warning goes through the arbiter, so it arrives later than the intro and arrives as
        // an ambient line.
        Host.tick(200);
        CharaDialogueS2CPacket warning = last();
        assertTrue(CharaDialogueHandler.poolFor(CharaDialogueTrigger.LOW_HEALTH).contains(warning.text()));
        assertEquals(CharaDialogueS2CPacket.MODE_AMBIENT, warning.mode());
    }

    @Test
    void chatIsTypedAboveTheSpeakerInsteadOfSent() {
        chooseChara();
        // The second name is built from the first player's name, so it stays unique across tests,
        // and this player joins near the speaker.
        ServerPlayer near = Host.join("Near" + player.m_6302_());
        ClientHost.pressKey("togglePerspective");
        ClientHost.chat("hello there");
        // The chat leaves the client as an overhead-dialogue packet sent to the server, not as a
        // chat message.
        assertTrue(Host.sentMessages().stream().anyMatch(s -> s.toServer() && s.message() instanceof OverheadDialogueS2CPacket));
        // The server hands the line, with the speaker's id, to the speaker and to the player near it.
        assertEquals(List.of(player, near), Host.sentMessages().stream().filter(s -> !s.toServer()
                && s.message().equals(new OverheadDialogueS2CPacket(player.m_19879_(), "hello there"))).map(s -> s.player()).toList());
        // Nothing reaches the chat log, so the line shows only above the speaker.
        assertTrue(player.standinChat().stream().noneMatch(c -> c.getString().contains("hello there")));
        Host.tick(5);
        // At 5 ticks only part of the line has been typed; by 13 ticks it is complete.
        assertTrue(ClientHost.lastFrameText().contains("hello"), ClientHost.screenText());
        assertFalse(ClientHost.lastFrameText().contains("hello there"));
        Host.tick(8);
        assertTrue(ClientHost.lastFrameText().contains("hello there"));
    }

    @Test
    void arbiterGates() {
        chooseChara();
        // Waits out any cooldown left over from the intro line, so that before is a stable
        // baseline.
        Host.tick(100);
        int before = lines().size();
        // Story lines skip every gate.
        CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.BOSS_KILL);
        assertEquals(before + 1, lines().size());
        // Others wait for the batch window and the delivery delay.
        CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.KILL);
        Host.tick(2);
        assertEquals(before + 1, lines().size());
        // Polls for up to 60 ticks and stops as soon as the deferred KILL line arrives, so the
        // wait does not depend on the exact delivery delay.
        for (int i = 0; i < 60 && lines().size() == before + 1; i++) {
            Host.tick();
        }
        assertEquals(CharaDialogueS2CPacket.MODE_AMBIENT, last().mode());
        // During the global cooldown a signal is dropped, not deferred.
        CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.LV_GAIN);
        Host.tick(100);
        // The LV_GAIN signal came during the cooldown that KILL started, so even 100 ticks later
        // it has not arrived.
        assertEquals(before + 2, lines().size());
        // An idle line is too quiet for the silence gate.
        CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.IDLE);
        Host.tick(60);
        assertEquals(before + 2, lines().size());
        // In the ABSOLUTE band an important line comes as a verdict.
        PlayerLVHandler.setLV(player, 16);
        // The 200 ticks let the global cooldown expire before the next KILL signal.
        Host.tick(200);
        CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.KILL);
        Host.tick(60);
        assertEquals(before + 3, lines().size());
        assertEquals(CharaDialogueS2CPacket.MODE_VERDICT, last().mode());
    }

    @Test
    void publicCallsWorkWhenCalled() {
        chooseChara();
        CharaDialogueHandler.speakCutscene(player, null, "A line of the cutscene.", 0);
        assertTrue(Host.sentMessages().stream().anyMatch(s -> s.message() instanceof CinematicSubtitleS2CPacket));

        Host.command(player, "/summon minecraft:villager ~3 ~ ~");
        List<Entity> all = Host.level().standinEntities();
        // Relies on the newest entity being last in the list, so this is the villager just
        // summoned three blocks away.
        LivingEntity villager = (LivingEntity) all.get(all.size() - 1);
        CharaExplosionService.fireVoidLine(Host.level(), player, villager.m_20182_(), 4.0F, 10.0F);
        // Only shows that the line struck the villager, not how much damage it did.
        assertTrue(villager.m_21223_() < villager.m_21233_());

        PlayerLVHandler.setLV(player, 16);
        assertEquals("Forced local truce scan at radius 48.0", WorldTruceHandler.runDebugScan(player));
        RegionClearingHandler.debugClearCurrentRegion(player);
        assertTrue(RegionClearingHandler.describeCurrentRegion(player).endsWith("| kills 35/35 | cleared=true"));
        Host.command(player, "/tp 3000 64 0");
        // At 3000 64 0 the player is far from any alarm, so the debug trigger below creates the
        // first one, centred on the player's position.
        assertEquals("No nearby village alarm.", VillageAlarmHandler.describeNearbyAlarm(player));
        VillageAlarmHandler.triggerDebug(player);
        assertTrue(VillageAlarmHandler.describeNearbyAlarm(player).startsWith("Alarm level=3 center=3000, 64, 0"));
        // The new siege lies within 4 blocks because it is centred where the player stands.
        assertTrue(VillageAlarmHandler.hasActiveSiegeNear(player, 4.0D));
    }
}
