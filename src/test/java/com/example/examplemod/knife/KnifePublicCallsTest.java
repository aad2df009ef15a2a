/*
 * Calls three ability helpers directly and checks their effects tick by tick: Dead Calm striking
 * its stored targets, void ring travel laying rings, and the shockwave sphere's particles along
 * with the hell aftermath area effect. Each test starts from charaAt(1), with no knife in hand.
 * Results are read through the KnifeGame helpers (summoned entities and persistent data) and
 * through the level's recorded particles.
 */
package com.example.examplemod.knife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.abilities.AbilityStateKeys;
import com.example.examplemod.abilities.AftermathEffects;
import com.example.examplemod.abilities.DeadCalmAbility;
import com.example.examplemod.common.util.ShockwaveSphereFX;
import com.example.examplemod.entity.VoidRingEntity;
import com.example.examplemod.events.VoidRingTravelTicker;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The public calls nothing in the tree calls yet: each works when called. */
class KnifePublicCallsTest extends KnifeGame {
    @Test
    void deadCalmStrikesItsStoredTargetsOnePerTick() {
        charaAt(1);
        IronGolem first = summon("iron_golem", "~ ~ ~3", IronGolem.class);
        IronGolem second = summon("iron_golem", "~ ~ ~-3", IronGolem.class);
        // Targets are fixed when start is called: the two golems already present are stored, and
        // the golem summoned afterwards is never hit.
        DeadCalmAbility.start(Host.level(), player, 5.0, 40);
        summon("iron_golem", "~3 ~ ~", IronGolem.class);
        // One target per tick: the first golem loses 10 on the first tick, the second on the next,
        // and by the third tick the active flag is false.
        Host.tick(1);
        assertEquals(90.0F, first.m_21223_(), 0.01F);
        assertEquals(100.0F, second.m_21223_(), 0.01F);
        Host.tick(1);
        assertEquals(90.0F, second.m_21223_(), 0.01F);
        Host.tick(1);
        assertFalse(data().m_128471_(AbilityStateKeys.DEAD_CALM_ACTIVE));
        assertEquals(List.of(100.0F), all(IronGolem.class).stream().filter(g -> g != first && g != second).map(g -> g.m_21223_()).toList());
    }

    @Test
    void voidRingTravelLaysRingsEveryOtherTickOnTheSurface() {
        charaAt(1);
        // Over 19 ticks nine rings are laid, one block apart along z starting at 0.5, each at
        // height 64.08. Afterwards the travel tag is gone.
        VoidRingTravelTicker.startTravel(player, new Vec3(0.5, 70.0, 0.5), new Vec3(0.0, 0.0, 2.0), 4.0, 1.0);
        Host.tick(19);
        List<VoidRingEntity> rings = all(VoidRingEntity.class);
        assertEquals(9, rings.size());
        for (int i = 0; i < rings.size(); i++) {
            assertEquals(0.5 + i, rings.get(i).m_20189_(), 1.0E-6);
            assertEquals(64.0 + 0.06 + 0.02, rings.get(i).m_20186_(), 1.0E-6);
        }
        assertFalse(data().m_128441_("det_vring_active"));
    }

    @Test
    void shockwaveSphereDrawsFor43FramesAndAftermathWeakensAllButTheCaster() {
        charaAt(1);
        Level level = Host.level();
        UUID key = UUID.randomUUID();
        ShockwaveSphereFX.start(Host.level(), key, new Vec3(0, 70, 0));
        // start emits a first burst of 24 particles. Each of the next 43 tick calls must record a
        // new particle entry, and a 44th call records none, so the sphere lasts 43 frames after
        // start.
        assertEquals(24, level.standinParticles().get(level.standinParticles().size() - 1).count());
        for (int i = 0; i < 43; i++) {
            Object before = level.standinParticles().get(level.standinParticles().size() - 1);
            ShockwaveSphereFX.tick(Host.level(), key);
            assertNotSame(before, level.standinParticles().get(level.standinParticles().size() - 1));
        }
        Object last = level.standinParticles().get(level.standinParticles().size() - 1);
        ShockwaveSphereFX.tick(Host.level(), key);
        assertSame(last, level.standinParticles().get(level.standinParticles().size() - 1));

        // The golem 10 blocks out is inside the aftermath area and gets both effects. The golem 20
        // blocks out is outside it, and the caster is left out of the first effect.
        IronGolem inside = summon("iron_golem", "~10 ~ ~", IronGolem.class);
        IronGolem outside = summon("iron_golem", "~20 ~ ~", IronGolem.class);
        AftermathEffects.tickHellAftermath(Host.level(), player, player.m_20185_(), player.m_20186_(), player.m_20189_());
        assertTrue(inside.m_21023_(MobEffects.f_19613_) && inside.m_21023_(MobEffects.f_19597_));
        assertFalse(outside.m_21023_(MobEffects.f_19613_) || player.m_21023_(MobEffects.f_19613_));
    }
}
