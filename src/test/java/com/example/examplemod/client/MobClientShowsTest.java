package com.example.examplemod.client;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.GameTest;
import com.example.examplemod.common.character.DeterminantCharacter;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.mob.ability.MobAbilityType;
import com.example.examplemod.mob.client.input.MobAbilityKeyTick;
import com.example.examplemod.mob.entity.MobDebrisEntity;
import com.example.examplemod.mob.entity.MobMacroChunkEntity;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.client.ClientHost;

/** Issue 13: the Mob client parts, reached behind the lock only from here. */
class MobClientShowsTest extends GameTest {
    private final Minecraft mc = Minecraft.m_91087_();

    @BeforeEach
    void mob() {
        PlayerCharacterState.setSelected(player, DeterminantCharacter.MOB);
        PlayerCharacterState.applySelectionEffects(player);
        Host.tick(2);
    }

    @Test
    void percentHudFollowsTheStateAndTheModesShakeTheCamera() {
        Host.command(player, "/mob_percent set 50");
        Host.tick(5);
        assertTrue(ClientHost.screenText().contains("50%"), ClientHost.screenText());
        Host.command(player, "/mob_percent 100");
        Host.tick(10);
        assertTrue(ClientHost.screenText().contains("100% RELEASE"), ClientHost.screenText());
        assertNotEquals(mc.f_91074_.m_146908_(), mc.f_91063_.m_109153_().standinYaw(), 1.0E-4F);
        Host.command(player, "/mob_percent question");
        Host.tick(10);
        assertTrue(ClientHost.screenText().contains("???%"), ClientHost.screenText());
    }

    @Test
    void liftedSlabAndDebrisRenderThroughBlockModels() {
        Host.command(player, "/mob_percent set 50");
        // The selection is the client's own and outlives a test: cycle back to the uplift.
        for (int i = 0; i < MobAbilityType.values().length && MobAbilityKeyTick.getSelectedAbility() != MobAbilityType.TERRAIN_UPLIFT; i++) {
            ClientHost.pressKey("X");
            Host.tick();
        }
        ClientHost.pressKey("G");
        Host.tick(3);
        ClientHost.pressKey("G");
        int before = mc.standinBlockRenderer().standinBlocksDrawn();
        Host.tick(20);
        assertTrue(mc.f_91073_.standinEntities().stream().anyMatch(e -> e instanceof MobMacroChunkEntity));
        assertTrue(mc.f_91073_.standinEntities().stream().anyMatch(e -> e instanceof MobDebrisEntity));
        assertTrue(mc.standinBlockRenderer().standinBlocksDrawn() > before);
    }
}
