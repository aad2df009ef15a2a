/*
 * Drives the character flow end to end: the clicks and keys go through the client, and the results
 * are read from server state, from attributes and from the packets the channel recorded.
 * chooseChara clicks the CHARA card, sent filters the recorded packets by type in send order, and
 * killOne sets up a kill that the player's own blow finishes. Several tests clear the recorded
 * packets first, so that get(0) is the packet produced by the step under test. The expected
 * attribute values at each LV are fixed numbers here, so changing the LV scaling means updating
 * them.
 */
package com.example.examplemod.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.GameTest;
import com.example.examplemod.client.character.ClientCharacterState;
import com.example.examplemod.client.gui.CharacterSelectScreen;
import com.example.examplemod.client.gui.StatsScreen;
import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.character.DeterminantCharacter;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.common.combat.DeathRefusalHandler;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.network.CharaDialogueS2CPacket;
import com.example.examplemod.network.CharacterSelectC2SPacket;
import com.example.examplemod.network.CharacterStateS2CPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.client.ClientHost;

/** The character jobs: choosing a character, the stats screen, LV and LOVE, respawn and relog. */
class CharacterJobsTest extends GameTest {
    /** Card centres at the stand-in's 854x480 GUI size. */
    static final int CHARA_X = 285;
    /**
     * The MOB card's centre; MOB is the disabled character in DeterminantCharacter.
     */
    static final int MOB_X = 569;
    static final int CARD_Y = 240;

    static void chooseChara() {
        ClientHost.click(CHARA_X, CARD_Y);
        Host.tick(2);
    }

    /**
     * Reads the channel's recorded packets, so anything cleared earlier in the test is not seen.
     */
    static <T> List<T> sent(Class<T> type) {
        return SimpleChannel.standinSent().stream().map(SimpleChannel.Sent::message)
                .filter(type::isInstance).map(type::cast).toList();
    }

    static List<String> actionBar(ServerPlayer p) {
        return p.standinActionBar().stream().map(Component::getString).toList();
    }

    /** Kills one iron golem in front of the player with a blow of the player's own. */
    static void killOne(ServerPlayer p) {
        // An iron golem has 100 health, so 99 damage leaves it at 1 and the player's one blow
        // kills it.
        Host.command(p, "/summon minecraft:iron_golem 0.5 64 2.5");
        Host.command(p, "/damage @e 99");
        // Waits out the hurt invulnerability from the /damage hit, so the player's attack is not
        // ignored.
        Host.tick(11);
        assertTrue(Host.attack());
        Host.tick();
    }

    @Test
    void firstLoginOpensTheSelectScreenAndTheCharaCardChoosesChara() {
        // The first state packet of the login asks the client to open the screen, because nothing
        // is chosen yet.
        assertTrue(sent(CharacterStateS2CPacket.class).get(0).openSelect());
        ClientHost.pressKey("ESC");
        Host.tick();
        // ESC does not close the select screen while no character is chosen.
        assertInstanceOf(CharacterSelectScreen.class, Minecraft.m_91087_().f_91080_);

        ClientHost.click(MOB_X, CARD_Y);
        Host.tick();
        assertTrue(ClientHost.screenText().contains("That answer is not ready."));
        // The disabled card is refused on the client itself: no select packet is sent and the
        // server still has no choice.
        assertTrue(sent(CharacterSelectC2SPacket.class).isEmpty());
        assertFalse(PlayerCharacterState.hasSelected(player));

        chooseChara();
        assertEquals(List.of(new CharacterSelectC2SPacket("chara")), sent(CharacterSelectC2SPacket.class));
        assertTrue(PlayerCharacterState.isChara(player));
        // Choosing Chara runs applySelectionEffects, so the LV-based stats are applied at once; at
        // LV 1 the maximum health becomes 22.
        assertEquals(22.0, player.m_21133_(Attributes.f_22276_), 1e-9);
        String intro = sent(CharaDialogueS2CPacket.class).get(0).text();
        assertTrue(CharaDialogueHandler.poolFor(CharaDialogueTrigger.SELECT_INTRO).contains(intro), intro);
        assertEquals(DeterminantCharacter.CHARA, ClientCharacterState.selected());
        // The screen closes once the state packet from applySelectionEffects arrives with
        // openSelect false.
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    @Test
    void resetCommandClearsTheChoiceAndOpensTheScreenToChooseAgain() {
        chooseChara();
        // The command returns 1 on success; it sets NONE, which removes the key, so hasSelected
        // turns false.
        assertEquals(1, Host.command(player, "/det character reset"));
        assertFalse(PlayerCharacterState.hasSelected(player));
        // When the player is no longer Chara, reapplyCharacterStats restores the base of 20.
        assertEquals(20.0, player.m_21133_(Attributes.f_22276_), 1e-9);
        Host.tick();
        // The screen reopens only after a tick, when the requestSelection packet has reached the
        // client.
        assertInstanceOf(CharacterSelectScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(player.standinChat().stream().anyMatch(c -> c.getString().equals("Character choice cleared.")));

        chooseChara();
        assertTrue(PlayerCharacterState.isChara(player));
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    @Test
    void keyVShowsTheStats() {
        chooseChara();
        ClientHost.pressKey("V");
        Host.tick();
        assertInstanceOf(StatsScreen.class, Minecraft.m_91087_().f_91080_);
        String text = ClientHost.screenText();
        for (String line : List.of(player.m_36316_().getName() + "  LV 1", "CHARACTER CHARA", "HP  20 / 22",
                "ATK 1.5", "DEF 1", "KILLS 5", "DETERMINATION 0")) {
            assertTrue(text.contains(line), line + " in " + text);
        }
    }

    @Test
    void aKillAtTheThresholdRaisesLvStatsAndTellsTheClient() {
        chooseChara();
        PlayerLVHandler.setLV(player, 4);
        // With LV 4 and 19 XP already stored, a single kill is enough to cross to LV 5.
        player.getPersistentData().m_128405_(PlayerLVHandler.TAG_XP, 19);
        // Clearing the packets makes get(0) below the first dialogue line caused by the kill.
        SimpleChannel.standinClearSent();

        killOne(player);
        assertEquals(5, PlayerLVHandler.getLV(player));
        assertEquals(0, PlayerLVHandler.getXP(player));
        assertEquals(30.0, player.m_21133_(Attributes.f_22276_), 1e-9);
        assertEquals(5.5, player.m_21133_(Attributes.f_22281_), 1e-9);
        assertEquals(0.11, player.m_21133_(Attributes.f_22279_), 1e-9);
        String line = sent(CharaDialogueS2CPacket.class).get(0).text();
        assertTrue(CharaDialogueHandler.poolFor(CharaDialogueTrigger.LV_GAIN).contains(line), line);
        // The client's LOVE value follows the new LV of 5.
        assertEquals(5, ClientCharacterState.love());
    }

    @Test
    void respawnAndRelogKeepTheCharacterAndProgress() {
        chooseChara();
        PlayerLVHandler.setLV(player, 10);
        player.getPersistentData().m_128405_(PlayerLVHandler.TAG_XP, 3);
        // The used flag makes onLivingDeath let the /kill go through instead of starting the death
        // refusal, and it is one of the values checked afterwards.
        player.getPersistentData().m_128379_(DeathRefusalHandler.TAG_USED, true);
        ClientHost.pressKey("R");
        Host.tick();
        // Pressing R selects knife ability 1, which is also expected to survive both the respawn
        // and the relog.
        assertEquals(1, player.getPersistentData().m_128451_("real_knife_selected_ability"));

        Host.command(player, "/kill");
        Host.tick();
        ServerPlayer respawned = Host.player();
        // Respawning produces a new player object, so each value must have been copied to the
        // clone, as copyFrom does for the character.
        assertNotSame(player, respawned);
        assertKept(respawned);

        Host.logout(respawned);
        // Rejoining under the same name must load the same saved data.
        assertKept(Host.join(respawned.m_36316_().getName()));
    }

    private static void assertKept(ServerPlayer p) {
        assertTrue(PlayerCharacterState.isChara(p));
        assertEquals(10, PlayerLVHandler.getLV(p));
        assertEquals(3, PlayerLVHandler.getXP(p));
        assertEquals(1, p.getPersistentData().m_128451_("real_knife_selected_ability"));
        assertTrue(DeathRefusalHandler.hasUsed(p));
        // At LV 10 the expected maximum health is 40, which holds only if the stats were applied
        // again on the new player.
        assertEquals(40.0, p.m_21133_(Attributes.f_22276_), 1e-9);
    }

    @Test
    void withNothingChosenTheKnifeAndKeyRAskForAChoice() {
        Host.command(player, "/give determinant:real_knife");
        player.standinInventory().standinSelect(1);
        SimpleChannel.standinClearSent();
        Host.use();
        // With no character chosen, using the knife shows only the prompt in the action bar and
        // asks the client for the select screen.
        assertEquals(List.of("Choose first."), actionBar(player));
        assertTrue(sent(CharacterStateS2CPacket.class).get(0).openSelect());

        SimpleChannel.standinClearSent();
        // Holding R for one tick has the same effect as the knife, and after the next tick the
        // select screen is open.
        ClientHost.holdKey("R", 1);
        Host.tick();
        assertTrue(sent(CharacterStateS2CPacket.class).get(0).openSelect());
        assertInstanceOf(CharacterSelectScreen.class, Minecraft.m_91087_().f_91080_);
    }
}
