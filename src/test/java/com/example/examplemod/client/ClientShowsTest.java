/*
 * Drives client display code through the routes a player or server uses: a click on the select
 * card, key presses, server messages and direct calls. It then reads back what the client drew,
 * such as screen text, entities in the client world, camera position, renderer counters and frame
 * colours. Every test starts with charaWithKnife, which clicks a fixed screen point, optionally
 * sets LV, gives the knife, selects inventory slot 1 and ticks. The mc field gives the tests and
 * helpers access to the client world and renderers.
 */
package com.example.examplemod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.Determinant;
import com.example.examplemod.GameTest;
import com.example.examplemod.client.cutscene.CutsceneManager;
import com.example.examplemod.client.gui.NowPlayingPopup;
import com.example.examplemod.client.hud.ImpactFlashController;
import com.example.examplemod.client.hud.KnifeComboHud;
import com.example.examplemod.client.render.KnifeActorRenderer;
import com.example.examplemod.client.render.RealKnifeItemRenderer;
import com.example.examplemod.common.chara.CharaAbsoluteMode;
import com.example.examplemod.common.chara.CharaStyleHandler;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.entity.KnifeSlashVfxEntity;
import com.example.examplemod.entity.SpecialHellZoneEntity;
import com.example.examplemod.network.ModNetworking;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.client.ClientHost;

/** What the client shows, each part run from its message, key or call. */
class ClientShowsTest extends GameTest {
    private final Minecraft mc = Minecraft.m_91087_();

    /** Clicks the CHARA card, gives the knife and puts it in hand. */
    private void charaWithKnife(int lv) {
        ClientHost.click(250, 240);
        // The two ticks let the select be handled before LV is set, because setLV on a player who
        // is not Chara stores 0.
        Host.tick(2);
        // An lv of 0 or less keeps whatever LV the selection gave.
        if (lv > 0) {
            PlayerLVHandler.setLV(player, lv);
        }
        Host.command(player, "/give determinant:real_knife");
        player.standinInventory().standinSelect(1);
        Host.tick();
    }

    private String text() {
        return ClientHost.screenText();
    }

    /**
     * Distance between the positions of mc.m_91288_() and mc.f_91074_. It is 0 when they are the
     * same entity, which is how the cutscene test ends.
     */
    private double cameraDistance() {
        return mc.m_91288_().m_20182_().m_82554_(mc.f_91074_.m_20182_());
    }

    @Test
    void knifeHitAddsSwingAndComboSlashesAndComboOnTheActionBar() {
        charaWithKnife(0);
        Host.command(player, "/summon pillager 0.5 64 2.5");
        assertTrue(Host.attack());
        Host.tick();
        // Slash entities are told apart by id range: 2,500,000 and up for the combo slash, and
        // 2,000,000 to 2,499,999 for the swing slash. One hit must produce both.
        List<Entity> slashes = mc.f_91073_.standinEntities().stream().filter(e -> e instanceof KnifeSlashVfxEntity).toList();
        assertTrue(slashes.stream().anyMatch(e -> e.m_19879_() >= 2_500_000), slashes.toString()); // combo slash
        assertTrue(slashes.stream().anyMatch(e -> e.m_19879_() >= 2_000_000 && e.m_19879_() < 2_500_000), slashes.toString()); // swing slash
        assertTrue(text().contains("COMBO: 1"), text());
    }

    @Test
    void specialHellIntroCutsceneOrbitsNineBlocksOut() {
        charaWithKnife(0);
        // A 40-tick cutscene. After 5 ticks it is active with the camera 9 blocks (±0.5) from the
        // player. The next 40 ticks pass its end, after which the camera entity is the player
        // again.
        ModNetworking.sendCutscene(player, "special_hell_intro", 40);
        Host.tick(5);
        assertTrue(CutsceneManager.isActive());
        assertEquals(9.0D, cameraDistance(), 0.5D);
        Host.tick(40);
        assertSame(mc.f_91074_, mc.m_91288_());
    }

    @Test
    void soulReaverHidesTheArmShakesTheCameraAndDrawsTheKnifeActor() {
        charaWithKnife(10);
        Host.command(player, "/summon pillager 0.5 64 2");
        // At LV 10 the first R press selects SOUL REAVER. The pillager two blocks ahead gives the
        // use a target within reach.
        ClientHost.pressKey("R");
        Host.tick();
        Host.use();
        Host.tick();
        assertTrue(ClientLeftArmHide.shouldHide());
        // The shake shows as a camera yaw that differs from the player's by more than 1e-4.
        assertNotEquals(mc.f_91074_.m_146908_(), mc.f_91063_.m_109153_().standinYaw(), 1.0E-4F);
        // The actor is found by the renderer the dispatcher returns for it, not by its entity
        // class, and that renderer must have drawn at least one model.
        Entity actor = mc.f_91073_.standinEntities().stream()
                .filter(e -> (Object) mc.m_91290_().m_114382_(e) instanceof KnifeActorRenderer).findFirst().orElseThrow();
        assertTrue(((GeoEntityRenderer<?>) mc.m_91290_().m_114382_(actor)).modelsDrawn > 0);
    }

    @Test
    void hudLabelPulsesAtHighDetermination() {
        charaWithKnife(0);
        // 90 style points put the meter high enough for the label to pulse. Over 12 ticks the
        // DETERMINATION label must appear in exactly two colours, so it alternates rather than
        // holding one colour or fading through many.
        CharaStyleHandler.addStyle(player, 90, "TEST");
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            Host.tick();
            colours.add(GuiGraphics.standinFrameColor("DETERMINATION"));
        }
        assertEquals(2, colours.size(), colours.toString());
    }

    @Test
    void absoluteModeShowsTheIntroCardAndTheOverrideLines() {
        charaWithKnife(0);
        // The intro card shows one tick after start and is gone 50 ticks later, by which time the
        // CORRECTION WINDOW line is showing.
        CharaAbsoluteMode.start(player);
        Host.tick();
        assertTrue(text().contains("Chara Dreemurr.") && text().contains("OVERRIDE"), text());
        Host.tick(50);
        assertFalse(text().contains("Chara Dreemurr."), text());
        assertTrue(text().contains("CORRECTION WINDOW: "), text());
    }

    @Test
    void comboHudPopupAndFlashShowWhenCalled() {
        charaWithKnife(0);
        // Each call is made directly, with no server message. The flash alpha is positive at once
        // and is exactly 0 three ticks later. The combo count must appear as a line reading only
        // 3.
        KnifeComboHud.show(3);
        NowPlayingPopup.show("His Theme", "Someone");
        ImpactFlashController.trigger(true, false, false);
        assertTrue(ImpactFlashController.getAlpha() > 0.0F);
        Host.tick();
        assertTrue(text().lines().anyMatch("3"::equals), text());
        assertTrue(text().contains("His Theme"), text());
        Host.tick(2);
        assertEquals(0.0F, ImpactFlashController.getAlpha()); // the flash ends
    }

    @Test
    void summonedEffectEntitiesRenderAndTheKnifeItemRendererIsMade() {
        charaWithKnife(0);
        // Summons one of each listed effect entity at the same spot. After three ticks, at least
        // two of their GeckoLib renderers must have drawn a model; not every one is required to.
        for (String id : new String[]{"void_ring", "death_refusal_vfx", "rift_seam", "knife_slash_vfx", "special_hell_zone"}) {
            Host.command(player, "/summon determinant:" + id + " 0.5 65 4");
        }
        Host.tick(3);
        long drawn = mc.f_91073_.standinEntities().stream().map(e -> mc.m_91290_().m_114382_(e))
                .filter(r -> r instanceof GeoEntityRenderer<?> g && g.modelsDrawn > 0).count();
        assertTrue(drawn >= 2, "GeckoLib renderers that drew: " + drawn);
        SpecialHellZoneEntity zone = Host.level().standinEntities().stream()
                .filter(SpecialHellZoneEntity.class::isInstance).map(SpecialHellZoneEntity.class::cast).findFirst().orElseThrow();
        // After setAlpha and one tick, the renderer's recorded alpha must be 0.5 within 0.01,
        // showing the value reaches the draw call.
        zone.setAlpha(0.5F);
        Host.tick();
        assertEquals(0.5F, ((GeoEntityRenderer<?>) mc.m_91290_().m_114382_(zone)).lastAlpha, 0.01F, "the zone is drawn at its alpha");
        // initializeClient passes the extensions object to a consumer. The one-element array
        // carries the renderer out of the lambda, because a lambda can only capture effectively
        // final locals.
        Object[] made = new Object[1];
        Determinant.REAL_KNIFE.get().initializeClient(ext -> made[0] = ((IClientItemExtensions) ext).getCustomRenderer());
        assertInstanceOf(RealKnifeItemRenderer.class, made[0]);
    }
}
