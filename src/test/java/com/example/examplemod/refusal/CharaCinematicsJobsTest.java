/*
 * Exercises Chara's cinematic jobs end to end: the Special Hell cast from the knife, the explosion
 * on P, the Lodestone test on Z, the value clamping in CharaExplosionService.sendVfx, and the
 * clearing of state on respawn and logout. Casts start with Host.use after readySpecialHell.
 * Results are read from the packets SimpleChannel records, counts of live zone entities, the
 * client's camera entity and screen text, and the start lists kept by the Photon, CMDCam and
 * Lodestone classes. Each check compares against a count taken before acting, so earlier entries
 * in those shared lists do not affect it.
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
import com.example.examplemod.client.cutscene.CutsceneCameraEntity;
import com.example.examplemod.client.cutscene.CutsceneManager;
import com.example.examplemod.common.chara.CharaExplosionService;
import com.example.examplemod.common.combat.DeathRefusalHandler;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.entity.SpecialHellZoneEntity;
import com.example.examplemod.network.CharaExplosionS2CPacket;
import com.example.examplemod.network.CinematicSubtitleS2CPacket;

import com.lowdragmc.photon.client.fx.BlockEffect;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.client.ClientHost;
import team.creative.cmdcam.CMDCam;
import team.lodestar.lodestone.handlers.ScreenshakeHandler;
import team.lodestar.lodestone.systems.particle.builder.WorldParticleBuilder;

/** Special Hell, the dev explosion, the Lodestone test and cleanup. */
class CharaCinematicsJobsTest extends GameTest {

    /** Chara at LV 20 with the knife in hand and Special Hell selected. */
    private void readySpecialHell() {
        ClientHost.click(280, 240);
        Host.tick();
        PlayerLVHandler.setLV(player, 20);
        Host.command(player, "/give determinant:real_knife");
        ClientHost.pressKey("2");
        // A tick follows each R press so it is handled before the next one.
        for (int i = 0; i < 3; i++) {
            ClientHost.pressKey("R");
            Host.tick();
        }
    }

    private LivingEntity summon(String type, String where) {
        Host.command(player, "/summon " + type + " " + where);
        List<Entity> all = Host.level().standinEntities();
        // The summoned entity is taken to be the last one in the level's list. The cast fails if
        // that entity is not living.
        return (LivingEntity) all.get(all.size() - 1);
    }

    private static <T> List<T> sent(Class<T> type) {
        // Returns the recorded packets of the given type, in send order.
        return SimpleChannel.standinSent().stream().map(SimpleChannel.Sent::message)
                .filter(type::isInstance).map(type::cast).toList();
    }

    private static long zones() {
        // Only zones still present in the level are counted.
        return Host.level().standinEntities().stream()
                .filter(e -> e instanceof SpecialHellZoneEntity && !e.m_213877_()).count();
    }

    @Test
    void specialHellPinsEruptsAndCleansUp() {
        readySpecialHell();
        LivingEntity pinned = summon("warden", "~1 ~ ~1");
        Vec3 cast = player.m_20182_();
        // The size before the cast lets the check below look only at effects started by this cast.
        int effects = BlockEffect.STARTED.size();
        Host.use();
        assertEquals(1, zones());
        Host.tick(15);
        assertTrue(sent(CinematicSubtitleS2CPacket.class).stream().anyMatch(p -> p.text().equals("Welcome to my special hell.")));
        assertTrue(CMDCam.PLAYING.containsKey(player.m_36316_().getName()), "the orbit plays");
        assertTrue(BlockEffect.STARTED.subList(effects, BlockEffect.STARTED.size()).stream()
                .anyMatch(b -> b.fx.location.m_135815_().equals("photon/special_hell/field")));
        Host.tick(30);
        assertTrue(ClientHost.screenText().contains("Welcome to my special hell."));
        assertTrue(CinematicInputLock.isActive());
        // /damage returns 0 while the cast is running: no target was hurt.
        assertEquals(0, Host.command(player, "/damage @s 5"), "the caster is immune during the cast");

        Host.tick(35);
        // After 80 ticks the player stands 18 blocks, within 1.5, from the cast position on the
        // horizontal plane.
        assertEquals(18.0, Math.hypot(player.m_20185_() - cast.f_82479_, player.m_20189_() - cast.f_82481_), 1.5);
        LivingEntity inside = summon("pillager", "5.5 64 0.5");
        LivingEntity outside = summon("pillager", "12.5 64 0.5");
        Host.tick(20);
        // The warden pinned at the start has lost exactly 20.3. The pillager at x 5.5 is dead and
        // the one at x 12.5 survives.
        assertEquals(pinned.m_21233_() - 20.3F, pinned.m_21223_(), 0.01F);
        assertFalse(inside.m_6084_());
        assertTrue(outside.m_6084_());
        Host.tick(60);
        // After 160 ticks in all, the zone is gone, the hell_active flag is off, and damage lands
        // again.
        assertEquals(0, zones());
        assertFalse(player.getPersistentData().m_128471_("hell_active"));
        assertEquals(1, Host.command(player, "/damage @s 5"));
    }

    /** Only out_of_world gets through the cast's immunity, and only players carry it. */
    @Test
    void specialHellImmunityLetsTheVoidThrough() {
        readySpecialHell();
        LivingEntity mob = summon("pillager", "~20 ~ ~");
        mob.getPersistentData().m_128379_("hell_immune", true);
        Host.use();
        Host.tick(5);
        // /damage @e reaches one entity: the marked pillager, which loses the full 5. The immune
        // player is not hurt.
        assertEquals(1, Host.command(player, "/damage @e 5"));
        assertEquals(mob.m_21233_() - 5.0F, mob.m_21223_(), 0.01F);
        float health = player.m_21223_();
        assertEquals(0, Host.command(player, "/damage @s 1000"));
        assertEquals(health, player.m_21223_());
        // /kill still gets through and starts the death-refusal sequence.
        Host.command(player, "/kill");
        Host.tick();
        assertTrue(DeathRefusalHandler.isSequenceActive(player), "out_of_world reached the death and was refused");
    }

    @Test
    void devExplosionMovesTheCameraToTheCutsceneAndBack() {
        ClientHost.click(280, 240);
        Host.tick();
        ClientHost.pressKey("P");
        Host.tick();
        // The first recorded explosion packet is the DEV_TEST one, and the camera switches to the
        // cutscene entity on the same tick.
        assertEquals(CharaExplosionS2CPacket.Kind.DEV_TEST, sent(CharaExplosionS2CPacket.class).get(0).kind());
        assertInstanceOf(CutsceneCameraEntity.class, Minecraft.m_91087_().m_91288_());
        assertTrue(CinematicInputLock.isActive());
        Host.tick();
        assertFalse(Minecraft.m_91087_().f_91073_.standinParticles().isEmpty(), "the cinematic's client particles");
        // 220 ticks later the camera is back on the local player.
        Host.tick(220);
        assertSame(Host.localPlayer(), Minecraft.m_91087_().m_91288_());
    }

    /** An explosion that evicts a running cinematic finishes it, so the view comes back. */
    @Test
    void anEvictedCinematicHandsTheViewBack() {
        readySpecialHell();
        ClientHost.pressKey("P");
        Host.tick();
        // Casting Special Hell while the P cinematic runs still sends a SPECIAL_HELL explosion
        // within 110 ticks, and the camera returns to the player.
        Host.use();
        Host.tick(110);
        assertTrue(sent(CharaExplosionS2CPacket.class).stream().anyMatch(p -> p.kind() == CharaExplosionS2CPacket.Kind.SPECIAL_HELL));
        assertSame(Host.localPlayer(), Minecraft.m_91087_().m_91288_());
    }

    @Test
    void lodestoneTestHandsShakeAndParticlesToLodestone() {
        ClientHost.click(280, 240);
        Host.tick();
        int shakes = ScreenshakeHandler.INSTANCES.size();
        int spawns = WorldParticleBuilder.SPAWNS.size();
        ClientHost.pressKey("Z");
        Host.tick();
        // One Z press adds exactly one screenshake instance and two particle spawns.
        assertEquals(shakes + 1, ScreenshakeHandler.INSTANCES.size());
        assertEquals(spawns + 2, WorldParticleBuilder.SPAWNS.size());
    }

    /** Respawn mid-refusal and logout mid-cast clear the runtime state and the client's presentation. */
    @Test
    void respawnAndLogoutClearTheRuntimeState() {
        readySpecialHell();
        // The 1000-point hit starts the refusal. After 220 ticks, /kill ends it and Host returns a
        // new player object.
        Host.command(player, "/damage @s 1000");
        Host.tick(220);
        Host.command(player, "/kill");
        Host.tick();
        ServerPlayer respawned = Host.player();
        assertNotSame(player, respawned);
        assertFalse(CutsceneManager.isActive() || CinematicInputLock.isActive());
        assertFalse(ClientHost.screenText().contains("CORRECTION WINDOW"), "the override ended with the old player");
        assertSame(Host.localPlayer(), Minecraft.m_91087_().m_91288_());

        // On the new player a fresh cast still makes one zone. Logging out removes the zone and
        // clears hell_immune.
        Host.command(respawned, "/give determinant:real_knife");
        Host.tick(40);
        Host.use();
        Host.tick(20);
        assertEquals(1, zones());
        Host.logout(respawned);
        assertEquals(0, zones());
        assertFalse(respawned.getPersistentData().m_128471_("hell_immune"));
    }

    /** sendVfx holds radius to 1-64, intensity to 0.05-4, duration to 20-280 and the detonation tick within it. */
    @Test
    void explosionPacketsAreClamped() {
        Vec3 at = player.m_20182_();
        // 500 is clamped to 64, 9 to 4 and a duration of 5 to 20. A detonation tick of 300 is then
        // held to 20 by that duration.
        CharaExplosionService.sendVfx(Host.level(), at, CharaExplosionS2CPacket.Kind.GENERIC_TEST, 500F, 9F, 5, 300);
        // 0.1 becomes 1, 0 becomes 0.05 and 900 becomes 280, while a detonation tick of -7 comes
        // out as -1.
        CharaExplosionService.sendVfx(Host.level(), at, CharaExplosionS2CPacket.Kind.VOID_LINE, 0.1F, 0F, 900, -7);
        // The generic test with 100 sends a radius of 32.
        CharaExplosionService.fireGenericTest(Host.level(), player, at, 100F);
        List<CharaExplosionS2CPacket> p = sent(CharaExplosionS2CPacket.class);
        assertEquals(List.of(64F, 4F, 20, 20), List.of(p.get(0).radius(), p.get(0).intensity(), p.get(0).durationTicks(), p.get(0).detonationTick()));
        assertEquals(List.of(1F, 0.05F, 280, -1), List.of(p.get(1).radius(), p.get(1).intensity(), p.get(1).durationTicks(), p.get(1).detonationTick()));
        assertEquals(32F, p.get(2).radius());
    }
}
