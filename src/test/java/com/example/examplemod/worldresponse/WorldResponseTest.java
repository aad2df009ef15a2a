/*
 * Checks how the world answers a Chara player: mercy score from kind acts, one forgiveness roll
 * per mob, dread at high LV, village alarm levels and bell rings, the LV 16 truce among hostile
 * mobs, and per-region kill clearing. Tests set LV directly through `PlayerLVHandler.setLV` and
 * move the player to far coordinates with `/tp` so that villages do not overlap. Mobs are summoned
 * by command, and results are read from handler describe strings, mob targets, hurt results,
 * recorded sounds, chat and the action bar. Many assertions rest on exact radii, kill counts and
 * tick counts, so changing a constant in the handlers means updating the numbers here.
 */
package com.example.examplemod.worldresponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.GameTest;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.common.worldresponse.MercyTracker;
import com.example.examplemod.common.worldresponse.RegionClearingHandler;
import com.example.examplemod.common.worldresponse.VillageAlarmHandler;
import com.example.examplemod.common.worldresponse.WorldResponseProfile;
import com.example.examplemod.common.worldresponse.WorldResponseUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.client.ClientHost;

/** Mercy, dread, village alarm, truce and region clearing. */
class WorldResponseTest extends GameTest {
    /** Clicks the CHARA card of the select screen (854x480 GUI: cards start at x=155, y=171). */
    private void chooseChara() {
        // Runs two ticks after the click, one more than the refusal tests use.
        ClientHost.click(280, 240);
        Host.tick(2);
    }

    /** Clears the area, then /summon ID ~ ~DY ~1: the mob just in front of the player's eyes. */
    private <T extends Entity> T summonInFront(String id, Class<T> type, double dy) {
        // Walks a copy of the entity list, so entities discarded along the way do not affect the
        // walk. Players are kept, and everything else is removed.
        new ArrayList<>(Host.level().standinEntities()).stream().filter(e -> !(e instanceof Player))
                .forEach(e -> e.m_142687_(Entity.RemovalReason.DISCARDED));
        // Places the mob 1 block along z and `dy` blocks up from the player.
        return summon(id + " ~ ~" + dy + " ~1", type);
    }

    /**
     * Asserts that the summon succeeded before taking the last entity. The cast throws if that
     * entity is not of the requested type.
     */
    private <T extends Entity> T summon(String args, Class<T> type) {
        assertEquals(1, Host.command(player, "/summon minecraft:" + args));
        List<Entity> all = Host.level().standinEntities();
        return type.cast(all.get(all.size() - 1));
    }

    /**
     * Matches the full plain text of a line exactly; a partial match does not count.
     */
    private static boolean said(List<Component> lines, String text) {
        return lines.stream().anyMatch(c -> c.getString().equals(text));
    }

    @Test
    void mercyFromFeedingPettingTalkingSparingAndDefendingGivesLuckAndCheaperTrades() {
        chooseChara();
        player.standinSetItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.standinBeef));
        Wolf wolf = summonInFront("wolf", Wolf.class, 1);
        // Feeding the wolf its beef adds 2.
        Host.use();
        assertEquals(2, MercyTracker.getMercyScore(player));
        wolf.standinSetOwner(player.m_20148_());
        // Once the wolf is owned by the player, using it again (petting) adds 2 more, making 4.
        Host.use();
        assertEquals(4, MercyTracker.getMercyScore(player));

        Villager villager = summonInFront("villager", Villager.class, 0);
        MerchantOffer offer = new MerchantOffer();
        // The added offer gives the villager a trade, and talking to it adds 1, making 5.
        villager.m_6616_().add(offer);
        Host.use();
        assertEquals(5, MercyTracker.getMercyScore(player));

        summonInFront("wolf", Wolf.class, 1);
        // Hitting a wolf, then moving 12 blocks off and waiting 245 ticks with it alive, counts as
        // sparing it: 5 + 4 = 9.
        assertTrue(Host.attack());
        Host.command(player, "/tp ~ ~ ~-12");
        Host.tick(245);
        assertEquals(9, MercyTracker.getMercyScore(player));

        // A raider killed within 32 blocks of a living villager defends the village.
        villager = summon("villager ~ ~ ~20", Villager.class);
        villager.m_6616_().add(offer);
        // Setting the pillager to 1 health makes the single attack a kill, worth 5: 9 + 5 = 14.
        summon("pillager ~ ~ ~1", Pillager.class).m_21153_(1.0F);
        assertTrue(Host.attack());
        assertEquals(14, MercyTracker.getMercyScore(player));
        Host.tick();
        assertEquals(1.0D, player.m_21133_(Attributes.f_22286_), 1.0E-6);

        Host.command(player, "/tp ~ ~ ~18");
        // The offer is shared with the villager at z 20. Using that villager changes its
        // `m_45377_` value from 0 to -3.
        assertEquals(0, offer.m_45377_());
        Host.use();
        assertEquals(-3, offer.m_45377_());
    }

    @Test
    void forgivenessIsOneRollPerMobAndNeedsTheAuraAboveLv3() {
        chooseChara();
        Mob enderman = summonInFront("enderman", Mob.class, 0);
        // The marker key includes the player's UUID, so each player gets their own roll on a mob.
        String marker = "determinant_mercy_used_" + player.m_20148_();
        assertTrue(Host.attack());
        assertTrue(enderman.getPersistentData().m_128471_(marker));
        // Five more hits over 50 ticks do not clear the enderman's target, because the mob has
        // already used its roll.
        for (int i = 0; i < 5; i++) {
            enderman.m_6710_(player);
            Host.tick(10);
            assertTrue(Host.attack());
            assertSame(player, enderman.m_5448_());
        }

        // At LV 4, above 3, no roll is made, so a fresh enderman never gets the marker.
        PlayerLVHandler.setLV(player, 4);
        Mob other = summonInFront("enderman", Mob.class, 0);
        assertTrue(Host.attack());
        assertFalse(other.getPersistentData().m_128471_(marker));
    }

    @Test
    void dreadSendsVillagersAwayAndTurnsNeutralsOnThePlayer() {
        chooseChara();
        PlayerLVHandler.setLV(player, 16);
        Villager villager = summon("villager ~ ~ ~6", Villager.class);
        Mob enderman = summon("enderman ~5 ~ ~", Mob.class);
        // After 30 ticks at LV 16, the villager must be more than 1.0 farther off by `m_20280_`,
        // and the enderman must target the player.
        double before = villager.m_20280_(player);
        Host.tick(30);
        assertTrue(villager.m_20280_(player) > before + 1.0D);
        assertSame(player, enderman.m_5448_());
    }

    @Test
    void villageAlarmRingsTheBellTurnsGolemsAndRefusesTrade() {
        chooseChara();
        PlayerLVHandler.setLV(player, 10);
        Host.command(player, "/tp 1000 64 0");
        BlockPos bell = new BlockPos(1003, 64, 0);
        Host.level().m_7731_(bell, Blocks.f_50680_.m_49966_(), 3);
        Host.tick(10);
        // Ten ticks after the player arrives at LV 10, a level 1 alarm centres on the bell 3
        // blocks away, and a bell sound is recorded.
        assertTrue(VillageAlarmHandler.describeNearbyAlarm(player).startsWith("Alarm level=1 center=1003, 64, 0"));
        assertTrue(Host.level().standinSounds().stream().anyMatch(s -> s.sound().equals("minecraft:f_11699_")));

        // Violence seen by a villager raises it to ALARMED.
        summonInFront("villager", Villager.class, 0);
        // The second villager, 6 blocks away, witnesses the attack on the first.
        summon("villager ~ ~ ~6", Villager.class);
        assertTrue(Host.attack());
        assertTrue(VillageAlarmHandler.describeNearbyAlarm(player).startsWith("Alarm level=2"));

        // At LV 16 it is a siege: a golem near the bell but beyond the dread and truce radii turns.
        PlayerLVHandler.setLV(player, 16);
        // The golem stands at horizontal offset (50, 47) from the player, about 68.6 blocks away.
        IronGolem golem = summon("iron_golem ~50 ~ ~47", IronGolem.class);
        Host.tick(5);
        assertTrue(VillageAlarmHandler.describeNearbyAlarm(player).startsWith("Alarm level=3"));
        assertTrue(VillageAlarmHandler.hasActiveSiegeNear(player, 16.0D));
        assertSame(player, golem.m_5448_());
        summonInFront("villager", Villager.class, 0);
        // Once the siege is up, using a villager fails and the refusal appears on the action bar.
        assertEquals(InteractionResult.FAIL, Host.use());
        assertTrue(said(player.standinActionBar(), "They will not trade with you."));
    }

    @Test
    void atLv16TheBellRingsOnEntryThenOncePer240Ticks() {
        chooseChara();
        PlayerLVHandler.setLV(player, 16);
        Host.command(player, "/tp 5000 64 0");
        Host.level().m_7731_(new BlockPos(5003, 64, 0), Blocks.f_50680_.m_49966_(), 3);
        summon("villager ~ ~ ~6", Villager.class);
        summon("villager ~ ~ ~7", Villager.class);
        // Clearing the sounds leaves only the rings of the next 300 ticks. Those are one on entry
        // and one at 240, so exactly 2.
        Host.level().standinSounds().clear();
        Host.tick(300);
        assertEquals(2, Host.level().standinSounds().stream().filter(s -> s.sound().equals("minecraft:f_11699_")).count());
    }

    @Test
    void alarmLevelsRiseWithViolenceAndLoveAndNeverDrop() {
        chooseChara();
        Host.command(player, "/tp 2000 64 0");
        BlockPos center = player.m_20183_();
        VillageAlarmHandler.triggerAlarm(player, center, 10, false);
        assertTrue(VillageAlarmHandler.describeNearbyAlarm(player).startsWith("Alarm level=1"));
        // The love flag is passed as true here, so this trigger and the LV 12 one after it
        // together raise the alarm to level 2.
        VillageAlarmHandler.triggerAlarm(player, center, 10, true);
        VillageAlarmHandler.triggerAlarm(player, center, 12, false);
        assertTrue(VillageAlarmHandler.describeNearbyAlarm(player).startsWith("Alarm level=2"));
        assertFalse(VillageAlarmHandler.hasActiveSiegeNear(player, 8.0D));
        VillageAlarmHandler.triggerAlarm(player, center, 16, false);
        assertTrue(VillageAlarmHandler.describeNearbyAlarm(player).startsWith("Alarm level=3"));
        // The expiry is reset by the lower trigger: 600 ticks, not the siege's 1200.
        VillageAlarmHandler.triggerAlarm(player, center, 10, false);
        // 600 ticks at 20 ticks per second gives 30 seconds.
        assertTrue(VillageAlarmHandler.describeNearbyAlarm(player).endsWith("remaining=30s"));
    }

    @Test
    void truceTurnsHostilesFromEachOtherToTheCharaPlayer() {
        chooseChara();
        PlayerLVHandler.setLV(player, 16);
        Pillager pillager = summon("pillager ~20 ~ ~", Pillager.class);
        Mob witch = summon("witch ~21 ~ ~", Mob.class);
        Host.tick(5);
        assertSame(player, pillager.m_5448_());
        assertSame(player, witch.m_5448_());

        // The pillager is forced onto the witch. The mob attack is then rejected with no health
        // lost, and the pillager turns back to the player.
        pillager.m_6710_(witch);
        float health = witch.m_21223_();
        assertFalse(witch.m_6469_(witch.m_269291_().standinMobAttack(pillager), 3.0F));
        assertEquals(health, witch.m_21223_());
        assertSame(player, pillager.m_5448_());
    }

    @Test
    void truceCoalitionAndItsRadius() {
        chooseChara();
        for (String id : new String[] {"pillager", "iron_golem", "enderman", "wolf"}) {
            // Pillager, iron golem, enderman and wolf count as coalition members, while villager
            // and warden do not.
            assertTrue(WorldResponseUtil.isCoalitionMember(summon(id + " ~ ~ ~5", Entity.class)), id);
        }
        for (String id : new String[] {"villager", "warden"}) {
            assertFalse(WorldResponseUtil.isCoalitionMember(summon(id + " ~ ~ ~5", Entity.class)), id);
        }

        // Below LV 16, or outside the truce radius, coalition members still hurt each other.
        PlayerLVHandler.setLV(player, 15);
        IronGolem golem = summon("iron_golem ~ ~ ~5", IronGolem.class);
        LivingEntity pillager = summon("pillager ~1 ~ ~5", Pillager.class);
        assertTrue(pillager.m_6469_(pillager.m_269291_().standinMobAttack(golem), 1.0F));
        PlayerLVHandler.setLV(player, 16);
        // A pillager 60 blocks away still takes the golem's hit at LV 16. One at offset (2, 5),
        // about 5.4 blocks, does not, so the truce radius lies between these two distances.
        LivingEntity far = summon("pillager ~60 ~ ~", Pillager.class);
        assertTrue(far.m_6469_(far.m_269291_().standinMobAttack(golem), 1.0F));
        LivingEntity near = summon("pillager ~2 ~ ~5", Pillager.class);
        assertFalse(near.m_6469_(near.m_269291_().standinMobAttack(golem), 1.0F));
    }

    @Test
    void killsClearTheRegionOnceAndThinNaturalSpawns() {
        chooseChara();
        for (int i = 0; i < 35; i++) {
            // Each villager is set to 1 health, so every attack is a kill. At the start, 35 kills
            // meet the threshold for the default biome.
            summonInFront("villager", Villager.class, 0).m_21153_(1.0F);
            assertTrue(Host.attack());
        }
        assertTrue(RegionClearingHandler.describeCurrentRegion(player).endsWith("| kills 35/35 | cleared=true"));
        assertEquals(1, player.standinChat().stream().filter(c -> c.getString().equals("\u2026but nobody came.")).count());
        // A 36th kill leaves exactly one "nobody came" line, because a region announces its
        // clearing only once.
        summonInFront("villager", Villager.class, 0).m_21153_(1.0F);
        assertTrue(Host.attack());
        assertEquals(1, player.standinChat().stream().filter(c -> c.getString().equals("\u2026but nobody came.")).count());

        // At x=0, inside the cleared region, fewer than 30 of 40 natural cat spawns succeed, while
        // at x=300 all 40 do.
        assertTrue(spawnCats(0) < 30);
        assertEquals(40, spawnCats(300));
    }

    /**
     * Makes 40 cats and tries a natural spawn for each at block centre (x + 0.5, 64, 5.5),
     * counting those that succeed.
     */
    private int spawnCats(double x) {
        int joined = 0;
        for (int i = 0; i < 40; i++) {
            Cat cat = (Cat) EntityType.standinById("minecraft:cat").m_20615_(Host.level());
            joined += Host.standinSpawnNatural(cat, x + 0.5, 64, 5.5) ? 1 : 0;
        }
        return joined;
    }

    @Test
    void regionThresholdsFollowTheBiome() {
        chooseChara();
        // Desert, snowy plains and deep ocean need 12 kills, plains 35 and swamp 25. Each case
        // resets the biome and expects no kills yet.
        String[][] cases = {{"desert", "12"}, {"snowy_plains", "12"}, {"deep_ocean", "12"}, {"plains", "35"}, {"swamp", "25"}};
        for (String[] c : cases) {
            Host.level().standinSetBiome(new ResourceLocation("minecraft", c[0]));
            assertTrue(RegionClearingHandler.describeCurrentRegion(player).endsWith("| kills 0/" + c[1] + " | cleared=false"), c[0]);
        }
    }

    @Test
    void mercyAuraNeedsLoveOneToThreeAndTwelveMercy() {
        // The first argument must be 1 to 3 and the second at least 12: (3, 12) passes, (4, 100)
        // fails on the first and (1, 11) fails on the second.
        assertTrue(WorldResponseProfile.canHaveMercyAura(3, 12));
        assertFalse(WorldResponseProfile.canHaveMercyAura(4, 100));
        assertFalse(WorldResponseProfile.canHaveMercyAura(1, 11));
    }
}
