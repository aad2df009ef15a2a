/*
 * Drives a Chara player through a refused killing blow, checking the refusal screen, the cutscene
 * camera, the detonation, absolute mode and its aftermath. It advances server ticks and reads
 * handler state, the client screen and the recorded outgoing packets. In the first three tests
 * Chara is chosen, then `/damage @s 1000` is sent, and every later check sits on an exact count of
 * ticks since that blow. Adding a tick anywhere in one of these tests shifts all of that test's
 * later assertions.
 */
package com.example.examplemod.refusal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.GameTest;
import com.example.examplemod.client.cutscene.CinematicInputLock;
import com.example.examplemod.client.cutscene.ClientLookLock;
import com.example.examplemod.client.cutscene.CutsceneCameraEntity;
import com.example.examplemod.client.cutscene.CutsceneManager;
import com.example.examplemod.client.gui.FakeDeathRefusalScreen;
import com.example.examplemod.common.chara.CharaAbsoluteMode;
import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.chara.CharaStyleHandler;
import com.example.examplemod.common.combat.DeathRefusalHandler;
import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;
import com.example.examplemod.network.CharaDialogueS2CPacket;
import com.example.examplemod.network.CharaExplosionS2CPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.client.ClientHost;

/** Chara's death refusal and the absolute mode it ends in. */
class DeathRefusalJobsTest extends GameTest {

    /**
     * Clicks screen point (280, 240) and runs one tick. Callers then act on the player chosen
     * here.
     */
    private void chooseChara() {
        ClientHost.click(280, 240);
        Host.tick();
    }

    /**
     * Returns every recorded outgoing message of the given type, in send order, since the last
     * `standinClearSent`. Without a clear, the list keeps growing through a test.
     */
    private static <T> List<T> sent(Class<T> type) {
        return SimpleChannel.standinSent().stream().map(SimpleChannel.Sent::message)
                .filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Takes the pillager as the last entity in the level's list. Unlike the helper in
     * WorldResponseTest, this one does not check the command's result.
     */
    private LivingEntity summon(String where) {
        Host.command(player, "/summon pillager " + where);
        List<Entity> all = Host.level().standinEntities();
        return (LivingEntity) all.get(all.size() - 1);
    }

    private static double cameraDistance() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.m_91288_().m_20182_().m_82554_(mc.f_91074_.m_20182_());
    }

    @Test
    void aKillingBlowIsRefusedAndTheSequenceRunsToTheOverride() {
        chooseChara();
        LivingEntity near = summon("~4 ~ ~");
        assertEquals(1, Host.command(player, "/damage @s 1000"));
        Host.tick();
        assertTrue(player.m_6084_() && DeathRefusalHandler.hasUsed(player));
        assertInstanceOf(FakeDeathRefusalScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(ClientHost.screenText().contains("You Died!"));
        assertTrue(CutsceneManager.isActive() && CinematicInputLock.isActive() && ClientLookLock.isEnabled());
        assertInstanceOf(CutsceneCameraEntity.class, Minecraft.m_91087_().m_91288_());
        double lead = cameraDistance();
        assertTrue(player.m_21023_(MobEffects.f_19606_), "frozen and protected");
        Host.tick(40);
        assertTrue(ClientHost.screenText().contains("But it refused."));
        Host.tick(20);
        assertTrue(cameraDistance() > lead + 20.0D, "the cutscene's arc widens");

        // This brings the count to 241 ticks since the blow, past the blast at t=192 and the
        // override at t=195. The pillager 4 blocks away must be dead by now.
        Host.tick(180);
        assertFalse(near.m_6084_(), "the detonation at t=192 kills what stands near");
        assertTrue(Host.level().standinEntities().stream().anyMatch(e -> e instanceof DeathRefusalVfxEntity));
        assertTrue(CharaAbsoluteMode.isActive(player));
        // The count reaches 281, one tick past the end at t=280, so the sequence and the cutscene
        // are over and the camera is back on the local player.
        Host.tick(40);
        assertFalse(DeathRefusalHandler.isSequenceActive(player));
        assertFalse(CutsceneManager.isActive());
        assertSame(Host.localPlayer(), Minecraft.m_91087_().m_91288_());
        assertTrue(sent(CharaDialogueS2CPacket.class).size() >= 3, "start, rise and boom lines");
    }

    @Test
    void absoluteModeRunsItsWindowAndEndsInTheAftermath() {
        chooseChara();
        Host.command(player, "/damage @s 1000");
        // Absolute mode switches on during tick 196 (t=195). Its counter drops on ticks 197 to
        // 200, which leaves `DEFAULT_TICKS - 4`.
        Host.tick(200);
        assertEquals(CharaAbsoluteMode.DEFAULT_TICKS - 4, CharaAbsoluteMode.getTicks(player));
        assertEquals(100, CharaStyleHandler.getStyle(player));
        Host.tick(81);
        String hud = ClientHost.screenText();
        assertTrue(hud.contains("OVERRIDE") && hud.contains("CORRECTION WINDOW: 01:5"), hud);

        // A pillager summoned 3 blocks away must carry effect `f_19597_` one tick later, while the
        // mode runs.
        LivingEntity slowed = summon("~3 ~ ~");
        Host.tick();
        assertTrue(slowed.m_21023_(MobEffects.f_19597_));

        SimpleChannel.standinClearSent();
        Host.command(player, "/kill @e");
        // The counter is already below `DEFAULT_TICKS`, so waiting that many ticks is enough to
        // run it out.
        Host.tick(CharaAbsoluteMode.DEFAULT_TICKS);
        assertFalse(CharaAbsoluteMode.isActive(player));
        assertTrue(player.m_21023_(MobEffects.f_19613_) && DeathRefusalHandler.getAfter(player) > 0);
        // Any line of the aftermath pool is accepted, since the test does not fix which one is
        // sent.
        List<String> aftermath = CharaDialogueHandler.poolFor(CharaDialogueTrigger.DEATH_REFUSAL_AFTERMATH);
        assertTrue(sent(CharaDialogueS2CPacket.class).stream().anyMatch(p -> aftermath.contains(p.text())));
        assertFalse(ClientHost.screenText().contains("OVERRIDE"));
    }

    /** The steps land on their ticks: t=55 health, t=70 cinematic, t=192 blast, t=195 override, t=280 end. */
    @Test
    void theSequenceStepsLandOnTheirTicks() {
        chooseChara();
        Host.command(player, "/damage @s 1000");
        SimpleChannel.standinClearSent();
        // Tick n of the count handles step t=n-1. So health is still 1.0 after 55 ticks and is set
        // to 40% of `m_21233_` on tick 56.
        Host.tick(55);
        assertEquals(1.0F, player.m_21223_());
        Host.tick();
        assertEquals(player.m_21233_() * 0.4F, player.m_21223_(), 0.001F);
        // The count reaches 70, and no explosion packet has been sent yet.
        Host.tick(14);
        assertTrue(sent(CharaExplosionS2CPacket.class).isEmpty());
        // The key is pressed during the sequence. It must not add a second packet, so tick 71
        // carries only the sequence's own explosion.
        ClientHost.pressKey("P");
        Host.tick();
        List<CharaExplosionS2CPacket> boom = sent(CharaExplosionS2CPacket.class);
        assertEquals(1, boom.size(), "the dev test is refused during the sequence");
        assertEquals(CharaExplosionS2CPacket.Kind.DEATH_REFUSAL, boom.get(0).kind());
        // The detonation tick is counted from t=70: 70 + 122 = 192. Tick 192 shows no
        // visual-effect entity and tick 193 does.
        assertEquals(122, boom.get(0).detonationTick());
        Host.tick(121);
        assertFalse(Host.level().standinEntities().stream().anyMatch(e -> e instanceof DeathRefusalVfxEntity));
        Host.tick();
        assertTrue(Host.level().standinEntities().stream().anyMatch(e -> e instanceof DeathRefusalVfxEntity));
        // The count reaches 195, and the override lands on tick 196.
        Host.tick(2);
        assertFalse(CharaAbsoluteMode.isActive(player));
        Host.tick();
        assertTrue(CharaAbsoluteMode.isActive(player));
        // The count reaches 280, so the sequence is still active. It ends on tick 281 and leaves
        // no runtime state behind.
        Host.tick(84);
        assertTrue(DeathRefusalHandler.isSequenceActive(player));
        Host.tick();
        assertFalse(DeathRefusalHandler.isSequenceActive(player));
        assertFalse(DeathRefusalHandler.hasRuntimeState(player));
    }

    /** Only a Chara player is refused, only once, and the spent flag survives respawn. */
    @Test
    void theRefusalComesOnceAndOnlyToChara() {
        // With no character chosen the blow kills the player, so `Host.player()` now returns a
        // different object.
        Host.command(player, "/damage @s 1000");
        Host.tick();
        assertNotSame(player, Host.player(), "no character chosen: the player dies");

        ServerPlayer chara = Host.player();
        chooseChara();
        Host.command(chara, "/damage @s 1000");
        Host.tick();
        assertSame(chara, Host.player());
        // A second lethal hit on the same Chara player is not refused. After the respawn `hasUsed`
        // is still true, and a further blow kills the respawned player as well.
        Host.command(chara, "/kill");
        Host.tick();
        ServerPlayer respawned = Host.player();
        assertNotSame(chara, respawned, "a second blow is not refused");
        assertTrue(DeathRefusalHandler.hasUsed(respawned));
        Host.command(respawned, "/damage @s 1000");
        Host.tick();
        assertNotSame(respawned, Host.player());
    }
}
