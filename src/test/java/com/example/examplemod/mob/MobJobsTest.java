/*
 * Drives the player through Mob's commands, keys, damage, events and abilities. It then checks the
 * server data from MobStateAccess, the client's copy of the same data, chat and action-bar text,
 * counts of sent messages, and entities near the player. Every test except the guide-book one
 * starts by becoming Mob, directly or through tapUplift. Keys are pressed through ClientHost and
 * act only once Host.tick runs. select cycles abilities with X until the wanted one is current,
 * and G then acts on whichever ability is selected.
 */
package com.example.examplemod.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.GameTest;
import com.example.examplemod.client.cutscene.CinematicInputLock;
import com.example.examplemod.common.character.DeterminantCharacter;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.mob.ability.MobAbilityType;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.client.input.MobAbilityKeyTick;
import com.example.examplemod.mob.entity.MobDebrisEntity;
import com.example.examplemod.mob.entity.MobDebrisMode;
import com.example.examplemod.mob.entity.MobMacroChunkEntity;
import com.example.examplemod.mob.entity.MobMacroWorldPattern;
import com.example.examplemod.mob.quality.MobQualityPreset;
import com.example.examplemod.mob.server.MobExtractionPressureService;
import com.example.examplemod.mob.server.MobStateAccess;
import com.example.examplemod.mob.server.transform.MobQuestionPhase;
import com.example.examplemod.mob.server.transform.MobTransformationController;
import com.example.examplemod.network.MobAbilityInputC2SPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.client.ClientHost;

/** Mob's jobs, reached behind the lock: the test alone makes the player Mob. */
class MobJobsTest extends GameTest {
    private void becomeMob() {
        // Releases every key before the character changes, so no key is still held. The two ticks
        // give the selection and its sync time to settle before either side is read.
        ClientHost.releaseAll();
        PlayerCharacterState.setSelected(player, DeterminantCharacter.MOB);
        PlayerCharacterState.sync(player, false);
        Host.tick(2);
    }

    private IMobPlayerData server() {
        // orElseThrow fails the test at once if the server player carries no Mob data.
        return MobStateAccess.get(player).orElseThrow();
    }

    private static IMobPlayerData client() {
        // Reads the same data from the client's local player, so assertions can compare the server
        // value with what reached the client.
        return MobStateAccess.get(Minecraft.m_91087_().f_91074_).orElseThrow();
    }

    private String lastActionBar() {
        List<Component> bar = player.standinActionBar();
        // Debug lines starting with [MobDbg] are dropped. The reduce keeps only the last remaining
        // entry, and an empty bar gives an empty string.
        return bar.stream().map(Component::getString).filter(s -> !s.startsWith("[MobDbg]"))
            .reduce((a, b) -> b).orElse("");
    }

    private static long sent(String type) {
        // Counts run over every message sent since the test began, so callers either compare
        // absolute values or take a count before acting.
        return Host.sentMessages().stream().filter(s -> s.message().getClass().getSimpleName().equals(type)).count();
    }

    private <T extends Entity> List<T> near(Class<T> type, double r) {
        // The player is excluded by the predicate, so only other entities of the requested type
        // are returned.
        return Host.level().m_6443_(type, player.m_20191_().m_82400_(r), e -> e != player);
    }

    private static List<MobMacroChunkEntity> chunks() {
        // Only chunk entities still present in the level are kept, those for which m_213877_ is
        // false.
        return Host.level().standinEntities().stream().filter(e -> e instanceof MobMacroChunkEntity && !e.m_213877_())
            .map(e -> (MobMacroChunkEntity) e).toList();
    }

    private LivingEntity summonVillager(double x, double z) {
        Host.command(player, "/summon villager " + x + " 64 " + z);
        // The search box is one block wide around x and z and runs from y 63 to 66. The newest
        // match, the last in the list, is taken as the villager just summoned.
        List<LivingEntity> found = Host.level().m_6443_(LivingEntity.class, new AABB(x - 0.5, 63, z - 0.5, x + 0.5, 66, z + 0.5), e -> e != player);
        return found.get(found.size() - 1);
    }

    private void select(MobAbilityType type) {
        // The key is pressed before the check. If the wanted ability is already selected, the loop
        // therefore goes all the way round the cycle back to it.
        do {
            ClientHost.pressKey("X");
            Host.tick();
        } while (MobAbilityKeyTick.getSelectedAbility() != type);
    }

    @Test
    void percentCommandChangesStateAndReachesClient() {
        becomeMob();
        // The command's return value is the percent it set.
        assertEquals(45, Host.command(player, "/mob_percent set 45"));
        Host.tick();
        assertTrue(player.standinChat().stream().anyMatch(c -> c.getString().equals("Mob percent set to 45%")));
        assertEquals(45, client().getPercent());
        assertTrue(client().isMobActive());

        // Adding 70 to 45 gives 115. That reaches HUNDRED on the client and sends exactly one
        // burst packet plus at least one audio cue.
        Host.command(player, "/mob_percent add 70");
        Host.tick();
        assertEquals(MobPowerMode.HUNDRED, client().getMode());
        assertEquals(1, sent("MobHundredBurstS2CPacket"));
        assertTrue(sent("MobAudioCueS2CPacket") > 0);

        // Entering question mode and then resetting returns both the percent and the mode to their
        // starting values.
        Host.command(player, "/mob_percent question");
        Host.command(player, "/mob_percent reset");
        Host.tick();
        assertEquals(0, client().getPercent());
        assertEquals(MobPowerMode.NORMAL, client().getMode());

        // Not Mob: the state is cleared instead.
        PlayerCharacterState.setSelected(player, DeterminantCharacter.NONE);
        // Once the selection is no longer Mob, the set command clears the server state instead of
        // storing 50.
        Host.command(player, "/mob_percent set 50");
        assertFalse(server().isMobActive());
        assertEquals(0, server().getPercent());
    }

    @Test
    void qualityCommandShowsAndSetsThePreset() {
        becomeMob();
        Host.command(player, "/mob_quality");
        Host.command(player, "/mob_quality high_end");
        Host.tick();
        assertEquals(MobQualityPreset.HIGH_END, client().getQualityPreset());
        // An unknown preset name falls back to medium, which is why the chat expects the line "set
        // to medium" after "ultra".
        Host.command(player, "/mob_quality ultra");
        List<String> chat = player.standinChat().stream().map(Component::getString).toList();
        assertTrue(chat.contains("Current Mob quality preset: medium"), chat.toString());
        assertTrue(chat.contains("Mob quality preset set to high_end"), chat.toString());
        assertTrue(chat.contains("Mob quality preset set to medium"), chat.toString());
    }

    @Test
    void mobStateIsSavedCopiedOnRespawnAndResent() {
        becomeMob();
        Host.command(player, "/mob_percent set 45");
        Host.command(player, "/mob_quality high_end");
        // The tag written from the first player is loaded into a second joined player. The percent
        // and the quality preset travel with it.
        CompoundTag saved = player.m_20240_(new CompoundTag());
        ServerPlayer other = Host.join("Loaded" + player.m_6302_());
        other.m_20258_(saved);
        assertEquals(45, MobStateAccess.get(other).orElseThrow().getPercent());
        assertEquals(MobQualityPreset.HIGH_END, MobStateAccess.get(other).orElseThrow().getQualityPreset());

        // A 1000-point hit from the player's own source. The player is fetched again from Host
        // afterwards, and the percent that player carries must exceed 45 and match the client.
        player.m_6469_(player.m_269291_().m_269075_(player), 1000.0F);
        Host.tick(2);
        player = Host.player();
        int percent = server().getPercent();
        assertTrue(percent > 45, "the killing blow raised the percent: " + percent);
        assertEquals(percent, client().getPercent());
        assertTrue(PlayerCharacterState.isMob(player));

        long before = sent("MobStateS2CPacket");
        // A dimension change event must resend the state exactly once.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Host.OVERWORLD, Host.OVERWORLD));
        assertEquals(before + 1, sent("MobStateS2CPacket"));
    }

    @Test
    void guideBookIsGivenOnceOrDropped() {
        // No becomeMob here: the book and its chat line come from the grant that has already
        // happened by the time the test starts.
        assertTrue(player.standinInventory().standinItems().stream().anyMatch(s -> s.m_41720_() == Items.f_42615_
            && s.standinTag().m_128461_("title").equals("Mob Psycho Field Notes")));
        assertTrue(player.standinChat().stream().anyMatch(c -> c.getString().equals("A psychic field manual settles into your hands.")));
        assertTrue(server().hasReceivedGuideBook());

        // Full inventory on a later first grant: the book is dropped beside the player.
        player.standinInventory().standinItems().replaceAll(s -> ItemStack.standinEmpty());
        // Stacks of 16 are added until the add call returns false, which leaves the inventory with
        // no room for the book.
        while (player.standinInventory().standinAdd(new ItemStack(Items.f_42615_, 16))) {
        }
        server().setReceivedGuideBook(false);
        // With the received flag cleared, posting the login event grants the book again. With no
        // room, it must appear as an item entity within 4 blocks, and the flag is set once more.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertTrue(near(ItemEntity.class, 4).stream().anyMatch(i -> i.standinItem().m_41720_() == Items.f_42615_));
        assertTrue(server().hasReceivedGuideBook());
    }

    @Test
    void survivalMovesThePercent() {
        becomeMob();
        Host.command(player, "/damage " + player.m_6302_() + " 7");
        // 7 follows the damage rule checked in MobRulesTest: 1 + floor(7 × 0.6) = 5, plus 2 for a
        // large hit.
        assertEquals(7, server().getPercent());
        assertTrue(server().isMobActive());

        // A hostile within 5 blocks: +2 every 30 ticks.
        Host.command(player, "/summon pillager 3.5 64 0.5");
        player.m_21153_(20.0F);
        Host.command(player, "/mob_percent set 10");
        // Thirty-one ticks cover at least one 30-tick step, so 10 must reach 12 or more.
        Host.tick(31);
        int pressured = server().getPercent();
        assertTrue(pressured >= 12, "hostile pressure: " + pressured);

        // Calm: once the hostile is gone, 1% every 60 ticks after a 120-tick delay.
        near(LivingEntity.class, 20).forEach(Entity::m_146870_);
        Host.command(player, "/mob_percent set 10");
        // 121 + 60 × 2 = 241 ticks pass the 120-tick delay and then two 60-tick steps, so the
        // percent must end below 10.
        Host.tick(121 + 60 * 2);
        assertTrue(server().getPercent() < 10, "calm decay: " + server().getPercent());
    }

    @Test
    void keysCycleAndRunAbilitiesBehindPercentAndCooldown() {
        becomeMob();
        select(MobAbilityType.TELEKINETIC_GRAB);
        List<Component> clientBar = Minecraft.m_91087_().f_91074_.standinActionBar();
        // At 0% the selection line on the client already reports the grab as dormant.
        assertTrue(clientBar.get(clientBar.size() - 1).getString().startsWith("Telekinetic Grab - dormant"), clientBar.toString());
        ClientHost.pressKey("G");
        Host.tick(2);
        assertTrue(lastActionBar().startsWith("Psychic pressure is dormant."), lastActionBar());

        Host.command(player, "/mob_percent set 10");
        ClientHost.pressKey("G");
        Host.tick(2);
        // At 10% the press is refused with the 20% unlock threshold.
        assertEquals("Telekinetic Grab unlocks at 20%.", lastActionBar());

        Host.command(player, "/mob_percent set 50");
        LivingEntity villager = summonVillager(0.5, 4.5);
        ClientHost.pressKey("G");
        Host.tick(3);
        assertTrue(lastActionBar().startsWith("Target pinned in your grip."), lastActionBar());
        assertTrue(villager.m_20068_(), "held without gravity");
        // A second G right after the grab reports the recovery time instead of throwing.
        ClientHost.pressKey("G");
        Host.tick(2);
        assertTrue(lastActionBar().startsWith("Telekinetic Grab is recovering for"), lastActionBar());
        Host.tick(10);
        ClientHost.pressKey("G");
        Host.tick(2);
        // After 10 more ticks, G throws the held villager and its gravity is restored.
        assertEquals("Target hurled along your sightline.", lastActionBar());
        assertFalse(villager.m_20068_());
        // From 50%, the grab and the throw add 1% each, giving 52.
        assertEquals(52, server().getPercent(), "grab and throw add 1% each");
    }

    @Test
    void implosionDamagesWhateverTheCastTicksParity() {
        becomeMob();
        select(MobAbilityType.PSYCHIC_IMPLOSION);
        player.m_146926_(20.0F);
        // Each pass takes 60 + 31 = 91 ticks, an odd count. The second cast therefore starts on
        // the opposite tick parity from the first.
        for (int cast = 0; cast < 2; cast++) {
            Host.command(player, "/mob_percent set 70");
            LivingEntity villager = summonVillager(0.5, 5.5);
            ClientHost.pressKey("G");
            Host.tick(60);
            assertTrue(villager.m_21223_() < villager.m_21233_(), "cast " + cast + " landed no damage");
            villager.m_146870_();
            Host.tick(31);
        }
    }

    @Test
    void terrainUpliftChargesLiftsAndLaunches() {
        becomeMob();
        Host.command(player, "/mob_percent set 50");
        select(MobAbilityType.TERRAIN_UPLIFT);
        player.m_146926_(30.0F);
        // G is held for 40 ticks. At tick 20 the overlay shows the charge building, and by tick 45
        // the hold has ended and the slab is held.
        ClientHost.holdKey("G", 40);
        Host.tick(20);
        assertTrue(ClientHost.lastFrameText().contains("TERRAIN FRACTURE BUILDING"), ClientHost.lastFrameText().toString());
        Host.tick(25);
        assertTrue(lastActionBar().endsWith("Press G again to launch it."), lastActionBar());
        MobMacroChunkEntity chunk = near(MobMacroChunkEntity.class, 40).get(0);
        assertTrue(chunk.isHeldState());
        // The held slab must also exist in the client's level, not only on the server.
        assertTrue(Minecraft.m_91087_().f_91073_.standinEntities().stream().anyMatch(e -> e instanceof MobMacroChunkEntity), "the client has the slab");
        ClientHost.pressKey("G");
        Host.tick(3);
        assertEquals("Landmass hurled. Tear out another section when you are ready.", lastActionBar());
        assertFalse(chunk.isHeldState());
    }

    @Test
    void passiveFieldSlowsMobsAndRaisesOrbitingDebris() {
        becomeMob();
        Host.command(player, "/mob_percent set 45");
        LivingEntity villager = summonVillager(4.5, 0.5);
        Host.level().standinParticles().clear();
        // The particle list and the drawn-block count are taken as baselines, so the checks below
        // see only what the field produced.
        int drawn = Minecraft.m_91087_().standinBlockRenderer().standinBlocksDrawn();
        double ratio = 1.0;
        for (int i = 0; i < 40; i++) {
            Host.tick();
            // The ratio is sampled from the first tick debris exists and is re-sampled until it
            // drops below 1.0. It stays 1.0 if it never changes.
            if (ratio == 1.0 && !near(MobDebrisEntity.class, 30).isEmpty()) {
                ratio = MobExtractionPressureService.getAvailabilityRatio(player, server(), MobQuestionPhase.PRESSURE);
            }
        }
        assertTrue(villager.m_21023_(MobEffects.f_19597_), "slowed inside the field");
        assertTrue(villager.m_20182_().f_82479_ < 4.5, "drawn toward the player");
        assertFalse(Host.level().standinParticles().isEmpty(), "presence particles");
        List<MobDebrisEntity> debris = near(MobDebrisEntity.class, 30);
        assertFalse(debris.isEmpty());
        assertTrue(debris.stream().allMatch(d -> d.getDebrisMode() == MobDebrisMode.ORBIT && player.m_20148_().equals(d.getOwnerUuid())));
        assertTrue(ratio < 1.0, "debris spent pressure");
        assertTrue(Minecraft.m_91087_().standinBlockRenderer().standinBlocksDrawn() > drawn, "the debris renders as blocks");

        // Dropping to 10% must remove the debris within two ticks.
        Host.command(player, "/mob_percent set 10");
        Host.tick(2);
        assertTrue(near(MobDebrisEntity.class, 30).isEmpty(), "below 20% the debris is dropped");
    }

    @Test
    void hundredAndQuestionRunTheirSequencesAndLeave() {
        becomeMob();
        Minecraft mc = Minecraft.m_91087_();
        // The played-sound record is cleared so the 100% cue check sees only new sounds.
        mc.m_91106_().standinPlayed().clear();
        Host.command(player, "/mob_percent 100");
        Host.tick(20);
        assertEquals(1, sent("MobHundredBurstS2CPacket"));
        assertFalse(mc.m_91106_().standinPlayed().isEmpty(), "100% cue played");
        assertTrue(mc.f_91063_.m_109153_().standinRoll() != 0.0F, "camera sway in 100%");
        assertTrue(sent("CinematicBarsS2CPacket") > 0 && sent("CinematicInputLockS2CPacket") > 0 && sent("MobCinematicEventS2CPacket") > 0);
        List<MobMacroChunkEntity> storm = chunks();
        assertTrue(storm.stream().anyMatch(c -> c.getWorldPattern() == MobMacroWorldPattern.HELIX_LEFT));
        assertTrue(storm.stream().anyMatch(c -> c.getWorldPattern() == MobMacroWorldPattern.HELIX_RIGHT));
        assertTrue(ClientHost.lastFrameText().contains("100% RELEASE"), ClientHost.lastFrameText().toString());

        Host.command(player, "/mob_percent question");
        List<MobQuestionPhase> phases = new ArrayList<>();
        // Records each new phase as it changes, stopping at five phases or 700 ticks. At the
        // fresh-data durations checked in MobRulesTest, one full pass takes 96 + 140 + 132 + 88 =
        // 456 ticks.
        for (int i = 0; i < 700 && phases.size() < 5; i++) {
            Host.tick();
            MobQuestionPhase phase = MobTransformationController.getQuestionPhase(player);
            if (phases.isEmpty() || phases.get(phases.size() - 1) != phase) {
                phases.add(phase);
            }
        }
        // After AFTERMATH the cycle returns to EXTRACTION_SURGE, not PRESSURE.
        assertEquals(List.of(MobQuestionPhase.PRESSURE, MobQuestionPhase.EXTRACTION_SURGE, MobQuestionPhase.CATASTROPHIC_CONTROL,
            MobQuestionPhase.AFTERMATH, MobQuestionPhase.EXTRACTION_SURGE), phases);
        assertTrue(chunks().stream().anyMatch(c -> c.getWorldPattern() == MobMacroWorldPattern.CALAMITY));
        assertTrue(ClientHost.lastFrameText().contains("???%"), ClientHost.lastFrameText().toString());

        // Leaving the mode by setting 30 returns the client to NORMAL within 40 ticks and leaves
        // no autonomous storm chunk.
        Host.command(player, "/mob_percent set 30");
        Host.tick(40);
        assertEquals(MobPowerMode.NORMAL, client().getMode());
        assertTrue(chunks().stream().noneMatch(MobMacroChunkEntity::isAutonomous), "storm chunks leave with the mode");
        // Re-entering 100% and leaving after only 20 ticks must release the cinematic input lock
        // on the next tick.
        Host.command(player, "/mob_percent 100");
        Host.tick(20);
        Host.command(player, "/mob_percent set 30");
        Host.tick();
        assertFalse(CinematicInputLock.isActive(), "leaving 100% mid-entry releases the lock");
    }

    @Test
    void clientShowsPercentAndPlaysCues() {
        becomeMob();
        Host.command(player, "/mob_percent set 45");
        Host.tick(30);
        List<String> frame = ClientHost.lastFrameText();
        assertTrue(frame.contains("45%") && frame.contains("PRESSURE BUILD"), frame.toString());
    }

    private static List<String> inputs() {
        // Each sent ability input is rendered as "TYPE chargeTicks", in send order.
        return Host.sentMessages().stream().filter(s -> s.message() instanceof MobAbilityInputC2SPacket)
            .map(s -> (MobAbilityInputC2SPacket) s.message()).map(m -> m.getAbilityType() + " " + m.getChargeTicks()).toList();
    }

    /** Mob at 30%, Terrain Uplift selected, one G tap: a slab rises. */
    private void tapUplift() {
        // The slab rises during the three ticks after the tap, so callers start with a held chunk.
        becomeMob();
        Host.command(player, "/mob_percent set 30");
        select(MobAbilityType.TERRAIN_UPLIFT);
        ClientHost.pressKey("G");
        Host.tick(3);
    }

    @Test
    void heldChunkOwnerReachesClientAndGIsThenAPlainPress() {
        tapUplift();
        Minecraft mc = Minecraft.m_91087_();
        MobMacroChunkEntity copy = (MobMacroChunkEntity) mc.f_91073_.standinEntities().stream()
            .filter(e -> e instanceof MobMacroChunkEntity).findFirst().orElseThrow();
        assertTrue(copy.isHeldState());
        assertEquals(player.m_20148_(), copy.getOwnerUuid());
        // The sent-message record and the client bar are cleared, so only the next G press is
        // seen.
        SimpleChannel.standinClearSent();
        List<Component> clientBar = mc.f_91074_.standinActionBar();
        clientBar.clear();
        ClientHost.pressKey("G");
        Host.tick(3);
        // That press sends one uplift input with zero charge and shows no "Hold" prompt.
        assertEquals(List.of("TERRAIN_UPLIFT 0"), inputs());
        assertTrue(clientBar.stream().noneMatch(c -> c.getString().startsWith("Hold")), clientBar.toString());
    }

    @Test
    void gPressWithUpliftSelectedFireNoOtherAbilityAfterX() {
        tapUplift();
        // Cycling to another ability with X must send no new ability input. Every recorded input
        // is still the earlier uplift one.
        select(MobAbilityType.REPULSION_WAVE);
        Host.tick(3);
        assertTrue(inputs().stream().allMatch(s -> s.startsWith("TERRAIN_UPLIFT")), inputs().toString());
    }
}
