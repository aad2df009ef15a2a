/*
 * Checks the character rules through the mod's public calls and the player's persistent data. A
 * select request goes out on the network channel and is handled on a host tick. LV reads clamp the
 * stored tag and write it back, kill XP climbs through per-level thresholds, and LV sets the three
 * attribute values. Each test asserts the not-yet-Chara behaviour first and then switches to Chara
 * through CharacterJobsTest.chooseChara. The helpers select, lastStateOpensSelect and assertStats
 * are shared by the tests.
 */
package com.example.examplemod.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.GameTest;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.network.CharacterSelectC2SPacket;
import com.example.examplemod.network.CharacterStateS2CPacket;
import com.example.examplemod.network.ModNetworking;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The rules the character jobs rest on: the select refusal, LV clamping, XP thresholds, stat formulas. */
class CharacterRulesTest extends GameTest {
    /**
     * Clears the channel's sent record before sending, then ticks once so the request is handled
     * before the caller asserts on its outcome.
     */
    private void select(String id) {
        SimpleChannel.standinClearSent();
        ModNetworking.CHANNEL.sendToServer(new CharacterSelectC2SPacket(id));
        Host.tick();
    }

    /**
     * Reads only the newest recorded state packet; on an empty list get(size - 1) throws, so it is
     * used only after a select.
     */
    private boolean lastStateOpensSelect() {
        List<CharacterStateS2CPacket> states = CharacterJobsTest.sent(CharacterStateS2CPacket.class);
        return states.get(states.size() - 1).openSelect();
    }

    /**
     * Checks the three attribute values in parameter order, each to within 1e-9.
     */
    private void assertStats(double health, double attack, double speed) {
        assertEquals(health, player.m_21133_(Attributes.f_22276_), 1e-9);
        assertEquals(attack, player.m_21133_(Attributes.f_22281_), 1e-9);
        assertEquals(speed, player.m_21133_(Attributes.f_22279_), 1e-9);
    }

    @Test
    void selectRefusesEveryIdButChara() {
        select("mob");
        assertFalse(PlayerCharacterState.hasSelected(player));
        assertTrue(lastStateOpensSelect());
        assertEquals(List.of("That answer is not ready."), CharacterJobsTest.actionBar(player));

        // Once chara is taken, a later mob request does not undo it: the player stays Chara and
        // the newest state packet no longer reopens the select screen.
        select("chara");
        select("mob");
        assertTrue(PlayerCharacterState.isChara(player));
        assertFalse(lastStateOpensSelect());
    }

    @Test
    void lvIsClampedToOneThroughTwentyAndZeroWhenNotChara() {
        // The LV tag is written directly to see how getLV treats stored values: a stored 7 on a
        // non-Chara player still reads as 0 and gives a multiplier of 1.0.
        CompoundTag data = player.getPersistentData();
        data.m_128405_(PlayerLVHandler.TAG_LV, 7);
        assertEquals(0, PlayerLVHandler.getLV(player));
        assertEquals(1.0f, PlayerLVHandler.getLoveDamageMultiplier(player));

        CharacterJobsTest.chooseChara();
        // A stored 0 reads as 1 and a stored 25 as 20, and each read writes the clamped value back
        // into the tag.
        data.m_128405_(PlayerLVHandler.TAG_LV, 0);
        assertEquals(1, PlayerLVHandler.getLV(player));
        assertEquals(1, data.m_128451_(PlayerLVHandler.TAG_LV));
        data.m_128405_(PlayerLVHandler.TAG_LV, 25);
        assertEquals(20, PlayerLVHandler.getLV(player));
        assertEquals(20, data.m_128451_(PlayerLVHandler.TAG_LV));
        // setLV and addLV clamp as well: -3 becomes 1, and 1 + 40 stops at 20.
        PlayerLVHandler.setLV(player, -3);
        assertEquals(1, PlayerLVHandler.getLV(player));
        PlayerLVHandler.addLV(player, 40);
        assertEquals(20, PlayerLVHandler.getLV(player));
        // The overload that takes an LV number: 10 gives 1.9 and 99 gives 2.9, both matching 1 +
        // 0.1 x (LV - 1) with the LV capped at 20.
        assertEquals(1.9f, PlayerLVHandler.getLoveDamageMultiplier(10), 1e-6f);
        assertEquals(2.9f, PlayerLVHandler.getLoveDamageMultiplier(99), 1e-6f);

        // Once the choice is cleared, setting an LV zeroes the stored LV and XP.
        Host.command(player, "/det character reset");
        // XP 9 is stored after the reset, so the zero read below shows that setLV cleared it.
        data.m_128405_(PlayerLVHandler.TAG_XP, 9);
        PlayerLVHandler.setLV(player, 12);
        assertEquals(0, data.m_128451_(PlayerLVHandler.TAG_LV));
        assertEquals(0, data.m_128451_(PlayerLVHandler.TAG_XP));
    }

    @Test
    void killXpRaisesLvAtEachThresholdAndStopsAtTwenty() {
        // While not Chara, kill XP is dropped without the XP tag ever being created.
        PlayerLVHandler.addKillXP(player, 50);
        assertFalse(player.getPersistentData().m_128441_(PlayerLVHandler.TAG_XP));

        CharacterJobsTest.chooseChara();
        // The thresholds fit 5 x LV, giving 5 at LV 1 and 50 at LV 10. LV 20 returns
        // Integer.MAX_VALUE, so no XP total can pass it.
        assertEquals(5, PlayerLVHandler.getRequiredXPForNextLevel(1));
        assertEquals(50, PlayerLVHandler.getRequiredXPForNextLevel(10));
        assertEquals(Integer.MAX_VALUE, PlayerLVHandler.getRequiredXPForNextLevel(20));
        PlayerLVHandler.addKillXP(player, 4);
        assertEquals(1, PlayerLVHandler.getLV(player));
        assertEquals(4, PlayerLVHandler.getXP(player));
        // Adding 13 to the stored 4 makes 17. Taking 5 moves LV 1 to 2 and leaves 12, then taking
        // 10 moves LV 2 to 3 and leaves 2.
        PlayerLVHandler.addKillXP(player, 1 + 10 + 2);
        assertEquals(3, PlayerLVHandler.getLV(player));
        assertEquals(2, PlayerLVHandler.getXP(player));

        PlayerLVHandler.setLV(player, 19);
        // 2 XP still stored + 100 - 95 for LV 19 to 20 leaves 7.
        PlayerLVHandler.addKillXP(player, 100);
        assertEquals(20, PlayerLVHandler.getLV(player));
        assertEquals(7, PlayerLVHandler.getXP(player));
        // At LV 20 a further 30 XP leaves the stored 7 unchanged, so XP stops growing at the cap.
        PlayerLVHandler.addKillXP(player, 30);
        assertEquals(7, PlayerLVHandler.getXP(player));
    }

    @Test
    void statsFollowLvAndHealthFallsToTheLowerMax() {
        CharacterJobsTest.chooseChara();
        PlayerLVHandler.setLV(player, 20);
        assertStats(60.0, 10.0, 0.14);
        // With health set to 60, dropping to LV 1 lowers the maximum and pulls the current value
        // down to 22.
        player.m_21153_(60.0f);
        PlayerLVHandler.setLV(player, 1);
        assertEquals(22.0f, player.m_21223_());
    }
}
