/*
 * Turns the two ability keys into server packets once per client tick, keeping the selected
 * ability and a hold-to-charge state for terrain uplift in static fields. onClientTick first
 * drains cycle presses. It then does one of three things: hands the activate key to
 * handleTerrainCharge, sends plain presses while the local player holds a macro chunk nearby, or
 * sends one zero-charge packet per press for the other abilities. A charge reaches the server only
 * through releaseChargedLift, which reads selectedAbility when it sends, so it must run before the
 * selection changes. The public getters expose the selection and charge state for reading.
 */
package com.example.examplemod.mob.client.input;

import com.example.examplemod.mob.ability.MobAbilityType;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobCapabilities;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.entity.MobMacroChunkEntity;
import com.example.examplemod.mob.server.MobPsychicTuning;
import com.example.examplemod.network.MobAbilityInputC2SPacket;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MobAbilityKeyTick {

    /**
     * Client-side selection, starting on terrain uplift and changed only by the cycle key.
     */
    private static MobAbilityType selectedAbility = MobAbilityType.TERRAIN_UPLIFT;
    private static boolean chargingTerrainLift;
    /**
     * Ticks the activate key has been held, capped at 60; it is sent as the charge amount on
     * release.
     */
    private static int terrainChargeTicks;
    /**
     * Stage last announced, so each stage message appears once per change instead of every tick.
     */
    private static int lastChargeStage;

    private MobAbilityKeyTick() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the end phase handles each tick's presses a single time.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // With no player or level loaded, any charge is dropped without being sent, so it cannot
        // carry over into the next world.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            resetCharge();
            return;
        }

        // Null when the capability is absent; every later use of mobData checks for that.
        IMobPlayerData mobData = minecraft.f_91074_.getCapability(MobCapabilities.MOB_PLAYER_DATA).resolve().orElse(null);

        // The mapping field stays null until key registration has run, hence the null check; each
        // queued press advances the selection by one.
        while (MobClientKeyHandler.CYCLE_MOB_ABILITY_KEY != null
                && MobClientKeyHandler.CYCLE_MOB_ABILITY_KEY.m_90859_()) {
            // Release before advancing, because the packet carries whatever selectedAbility holds
            // at that moment.
            if (chargingTerrainLift) {
                releaseChargedLift();
            }
            selectedAbility = selectedAbility.next();
            minecraft.f_91074_.m_5661_(buildSelectionMessage(mobData), true);
        }

        if (selectedAbility == MobAbilityType.TERRAIN_UPLIFT && MobClientKeyHandler.ACTIVATE_MOB_ABILITY_KEY != null) {
            // While a macro chunk is held, the key acts as a plain press instead of a charge
            if (hasLocalHeldMacroChunk(minecraft)) {
                // Once a held chunk is found, an open charge is discarded rather than sent.
                if (chargingTerrainLift) {
                    resetCharge();
                }
                // Each queued press sends a zero-charge terrain uplift packet.
                while (MobClientKeyHandler.ACTIVATE_MOB_ABILITY_KEY.m_90859_()) {
                    ModNetworking.CHANNEL.sendToServer(new MobAbilityInputC2SPacket(
                            selectedAbility,
                            0
                    ));
                }
                return;
            }

            handleTerrainCharge(minecraft, mobData);
            return;
        }

        // A charge still open while a non-lift ability is selected is sent now instead of being
        // left hanging.
        if (chargingTerrainLift) {
            releaseChargedLift();
        }

        if (MobClientKeyHandler.ACTIVATE_MOB_ABILITY_KEY != null) {
            while (MobClientKeyHandler.ACTIVATE_MOB_ABILITY_KEY.m_90859_()) {
                // Without player data only the ability name is shown, but the packet is still
                // sent.
                if (mobData == null) {
                    minecraft.f_91074_.m_5661_(Component.m_237113_(selectedAbility.getDisplayName()), true);
                }
                ModNetworking.CHANNEL.sendToServer(new MobAbilityInputC2SPacket(
                        selectedAbility,
                        0
                ));
            }
        }
    }

    public static MobAbilityType getSelectedAbility() {
        return selectedAbility;
    }

    public static boolean isChargingTerrainLift() {
        return chargingTerrainLift;
    }

    public static float getTerrainChargeProgress() {
        // Fraction of the 60-tick maximum, clamped to 0..1; for example, 30 held ticks gives 0.5.
        return Mth.m_14036_(terrainChargeTicks / 60.0F, 0.0F, 1.0F);
    }

    public static int getTerrainChargeStage() {
        return lastChargeStage;
    }

    private static void handleTerrainCharge(Minecraft minecraft, IMobPlayerData mobData) {
        // The charge reads only the held state; presses are taken here so none stays queued for
        // the next ability selected.
        while (MobClientKeyHandler.ACTIVATE_MOB_ABILITY_KEY.m_90859_()) {
        }
        // The held state, not the press count, drives the charge.
        boolean holding = MobClientKeyHandler.ACTIVATE_MOB_ABILITY_KEY.m_90857_();
        if (holding) {
            // The first held tick opens a fresh charge from zero; the hint appears only when mob
            // data exists and reports active.
            if (!chargingTerrainLift) {
                chargingTerrainLift = true;
                terrainChargeTicks = 0;
                lastChargeStage = 0;
                if (minecraft.f_91074_ != null && mobData != null && mobData.isMobActive()) {
                    minecraft.f_91074_.m_5661_(Component.m_237113_("Hold to widen the lift. Release to tear terrain free."), true);
                }
            }
            // The count is 1 on the first held tick and stops at 60, so holding longer adds
            // nothing.
            terrainChargeTicks = Math.min(60, terrainChargeTicks + 1);
            int stage = MobPsychicTuning.getChargeStage(terrainChargeTicks);
            // Stage 0 equals the starting value, so no message appears until the stage first
            // changes.
            if (stage != lastChargeStage && minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5661_(Component.m_237113_(getChargeStageMessage(stage)), true);
                lastChargeStage = stage;
            }
            return;
        }

        // Key released after charging: send the accumulated ticks.
        if (chargingTerrainLift) {
            releaseChargedLift();
        }
    }

    private static boolean hasLocalHeldMacroChunk(Minecraft minecraft) {
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return false;
        }

        // Searches a box grown 48 blocks horizontally and 24 vertically around the player for
        // macro chunks that this player owns and that are in the held state.
        var macroChunks = minecraft.f_91073_.m_6443_(
            MobMacroChunkEntity.class,
            minecraft.f_91074_.m_20191_().m_82377_(48.0D, 24.0D, 48.0D),
            entity -> minecraft.f_91074_.m_20148_().equals(entity.getOwnerUuid()) && entity.isHeldState()
        );
        return !macroChunks.isEmpty();
    }

    private static void releaseChargedLift() {
        // The guard makes repeated calls send at most one packet per charge.
        if (!chargingTerrainLift) {
            return;
        }

        ModNetworking.CHANNEL.sendToServer(new MobAbilityInputC2SPacket(
                selectedAbility,
                terrainChargeTicks
        ));
        // Cleared after sending, so the next hold starts at zero.
        resetCharge();
    }

    private static String getChargeStageMessage(int stage) {
        return switch (stage) {
            case 3 -> "Major lift pressure reached.";
            case 2 -> "Reality is starting to tear wide.";
            case 1 -> "The terrain is giving way.";
            default -> "Hold to charge the lift.";
        };
    }

    private static Component buildSelectionMessage(IMobPlayerData mobData) {
        StringBuilder message = new StringBuilder(selectedAbility.getDisplayName());
        if (mobData == null || !mobData.isMobActive()) {
            message.append(" - dormant until danger or strain raises your %.");
            return Component.m_237113_(message.toString());
        }

        // QUESTION mode is checked as if at 100%; in another mode at 40%, an ability needing 50
        // shows "unlocks at 50%."
        int unlockPercent = mobData.getMode() == MobPowerMode.QUESTION
                ? 100
                : mobData.getPercent();
        if (selectedAbility.isUnlockedAt(unlockPercent)) {
            message.append(" - ").append(selectedAbility.getActionHint());
        } else {
            message.append(" - unlocks at ").append(selectedAbility.getRequiredPercent()).append("%.");
        }
        return Component.m_237113_(message.toString());
    }

    private static void resetCharge() {
        chargingTerrainLift = false;
        terrainChargeTicks = 0;
        lastChargeStage = 0;
    }
}
