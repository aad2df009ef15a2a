/*
 * Runs a timed, server-side area attack for a player who is in the chara state. start records a
 * centre point in the caster's persistent NBT, spawns a zone entity there and pins the nearest
 * living entity. tick then advances a step counter, also kept in that NBT, once per call: it fades
 * the zone in, locks the caster's view and input while a subtitle types out, teleports the caster
 * 18 blocks away, applies the eruption damage and effects, fades the zone out and scatters
 * residue. The class keeps no state of its own, so every method resumes from whatever the NBT keys
 * hold. The end-tick deadline, forceCleanup and the last step all finish through stop, which
 * removes the keys and the zone entity.
 */
package com.example.examplemod.abilities;

import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.chara.CharaExplosionService;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.entity.SpecialHellZoneEntity;
import com.example.examplemod.integration.CmdCamUtil;
import com.example.examplemod.network.ModNetworking;
import com.example.examplemod.registry.ModEntities;
import com.example.examplemod.registry.ModSounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Static-only holder. The caller must call start once and then tick regularly for the same caster
 * and level, because all progress lives under the hell_* and det_hell_* keys of the caster's
 * persistent data.
 */
public class SpecialHellAbility {

    /**
     * Step ids stored under hell_step. The switch in tick matches them by their literal values 0
     * to 8, so renumbering these constants alone would not change the order.
     */
    private static final int STEP_STAB = 0;
    private static final int STEP_FADE_IN = 1;
    private static final int STEP_VOICELINE = 2;
    private static final int STEP_CINEMATIC_HOLD = 3;
    private static final int STEP_TELEPORT_OUT = 4;
    private static final int STEP_ERUPT_DELAY = 5;
    private static final int STEP_ERUPT = 6;
    private static final int STEP_FADE_OUT = 7;
    private static final int STEP_CLEANUP = 8;

    /**
     * Counts of hell_t values for the fade and cleanup steps. Each step changes to the next step
     * on the call where t reaches the limit, so it lasts limit + 1 calls. For example, the fade-in
     * uses t = 0..12, which is 13 calls.
     */
    private static final int FADE_IN_TICKS = 12;
    private static final int FADE_OUT_TICKS = 14;
    private static final int CLEANUP_TICKS = 20;

    private static final String HELL_LOCK_YAW = "det_hell_lock_yaw";
    private static final String HELL_LOCK_ACTIVE = "det_hell_lock_active";
    private static final String HELL_SOUNDS_STARTED = "det_hell_sounds_started";
    private static final String HELL_ERUPT_FIRED = "det_hell_erupt_fired";
    private static final String HELL_EXPLOSION_VFX_T = "det_hell_explosion_vfx_t";

    /**
     * The aftershock counter runs from 0 to this value inclusive, and the key is removed on the
     * call after it goes past it.
     */
    private static final int EXPLOSION_VFX_TICKS = 10;

    /**
     * Hold after the subtitle finishes, then the wait between the teleport and the eruption, then
     * how long the eruption step stays before the fade-out.
     */
    private static final int CINEMATIC_HOLD_TICKS = 35;
    private static final int AFTER_TELEPORT_DELAY_TICKS = 14;
    private static final int ERUPT_HOLD_TICKS = 2;

    /**
     * Eruption radius. Distance is checked as a sphere around the centre, even though the search
     * box reaches 40 blocks upward.
     */
    private static final double RADIUS = 8.0;

    private static final float TUBE_MAX_HEIGHT = 26.0f;

    /**
     * Half-width of the box used to pick the pinned target, and the flat damage that target takes
     * at the eruption, whatever its distance.
     */
    private static final double STAB_RADIUS = 2.2;
    private static final float PINNED_DAMAGE = 20.3f;

    /**
     * Player damage falls off linearly from MAX_DMG at the centre to MIN_DMG at the edge of
     * RADIUS.
     */
    private static final float MIN_DMG = 7.5f;
    private static final float MAX_DMG = 19.6f;

    /**
     * Typed at TYPE_TICKS_PER_CHAR, so its 27 characters take 27 ticks. CUTSCENE_MS is the orbit
     * camera length in milliseconds, not in ticks.
     */
    private static final String VOICE_LINE = "Welcome to my special hell.";
    private static final int TYPE_TICKS_PER_CHAR = 1;
    private static final int CUTSCENE_MS = 3000;

    /**
     * Does nothing unless the caster is chara and no run is already active, so calling it twice
     * cannot stack runs. Otherwise it resets every per-run key before spawning anything, so values
     * left over from an earlier run are never read.
     */
    public static void start(ServerLevel level, ServerPlayer caster, int lv) {
        if (!PlayerCharacterState.isChara(caster))
            return;
        CompoundTag data = caster.getPersistentData();
        if (data.m_128471_("hell_active"))
            return;
        // The centre is fixed at the caster's position when start is called. Later steps read it
        // back from NBT, so it stays put after the caster teleports away.
        double cx = caster.m_20185_();
        double cy = caster.m_20186_();
        double cz = caster.m_20189_();
        data.m_128379_("hell_active", true);
        data.m_128405_("hell_step", STEP_STAB);
        data.m_128405_("hell_t", 0);
        // Hard deadline 240 ticks of level time from now. If tick runs every game tick, the steps
        // add up to about 133 calls (1+13+28+36+1+15+3+15+21), so this deadline only ends a run
        // that stalls or is not ticked.
        data.m_128356_("hell_end_tick", level.m_46467_() + 240L);
        data.m_128347_("hell_cx", cx);
        data.m_128347_("hell_cy", cy);
        data.m_128347_("hell_cz", cz);
        data.m_128379_("hell_pinned_hit", false);
        data.m_128473_("hell_pinned_uuid");
        data.m_128379_("det_hell_sounds_started", false);
        data.m_128379_("det_hell_erupt_fired", false);
        data.m_128473_("det_hell_explosion_vfx_t");
        // The zone starts fully transparent with its tube off. The fade-in step raises its alpha.
        // If the entity cannot be created, no uuid is stored, and every zone-related step skips
        // its visuals.
        SpecialHellZoneEntity zone = ModEntities.SPECIAL_HELL_ZONE.get()
                .m_20615_(level);
        if (zone != null) {
            zone.m_7678_(cx, cy, cz, caster.m_146908_(), 0.0f);
            zone.setAlpha(0.0f);
            zone.setTubeActive(false);
            zone.setTubeHeight(TUBE_MAX_HEIGHT);
            level.m_7967_(zone);
            data.m_128362_("hell_zone_uuid", zone.m_20148_());
        }
        level.m_6263_(null, cx, cy, cz, SoundEvents.f_12316_, SoundSource.PLAYERS, 1.4f, 0.65f);
        level.m_8767_(ParticleTypes.f_123797_, cx, cy + 0.1, cz, 25, 0.4, 0.05, 0.4, 0.2);
        CharaDialogueHandler.trySpeak(caster, CharaDialogueTrigger.SPECIAL_HELL_START);
        // Only the single nearest candidate is pinned. If nobody is in range, hell_pinned_hit
        // stays false, and keepPinnedStuck and the flat pinned damage both do nothing.
        LivingEntity pinned = findNearestInRadius(level, caster, cx, cy, cz, STAB_RADIUS);
        if (pinned != null) {
            data.m_128379_("hell_pinned_hit", true);
            data.m_128362_("hell_pinned_uuid", pinned.m_20148_());
            // Both effects last 200 ticks, longer than the whole sequence. Zeroing the velocity
            // here stops any motion the target already had.
            int pinDuration = 200;
            pinned.m_7292_(new MobEffectInstance(MobEffects.f_19597_, pinDuration, 10, false, false));
            pinned.m_7292_(new MobEffectInstance(MobEffects.f_19613_, pinDuration, 2, false, false));
            pinned.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Advances the state machine by one step-tick per call. The order matters: the deadline is
     * checked before the step is read, and the aftershock counter is handled before the switch, so
     * a counter set during eruption starts drawing on the next call.
     */
    public static void tick(ServerLevel level, ServerPlayer caster) {
        CompoundTag data = caster.getPersistentData();
        if (!data.m_128471_("hell_active"))
            return;
        // If the caster stops being chara in the middle of the run, everything is torn down at
        // once, including zones that may sit in another dimension.
        if (!PlayerCharacterState.isChara(caster)) {
            forceCleanup(level, caster);
            return;
        }
        // These caster fields are set on every call while active, so the protection cannot lapse
        // partway through the run.
        applyIFrames(caster);
        caster.m_7311_(0);
        caster.f_19789_ = 0.0f;
        data.m_128379_("hell_immune", true);
        if (level.m_46467_() >= data.m_128454_("hell_end_tick")) {
            stop(level, caster);
            return;
        }
        int step = data.m_128451_("hell_step");
        int t = data.m_128451_("hell_t");
        double cx = data.m_128459_("hell_cx");
        double cy = data.m_128459_("hell_cy");
        double cz = data.m_128459_("hell_cz");
        Vec3 center = new Vec3(cx, cy, cz);
        SpecialHellZoneEntity zone = getZone(level, data);
        // The aftershock runs independently of hell_step and keeps going through the fade-out. It
        // is drawn for vt = 0..10, and at 10 spawnExplosionAftershock returns early because its
        // fade factor has reached 0.
        if (data.m_128441_("det_hell_explosion_vfx_t")) {
            int vt = data.m_128451_("det_hell_explosion_vfx_t");
            if (vt <= EXPLOSION_VFX_TICKS) {
                spawnExplosionAftershock(level, center, vt);
                data.m_128405_("det_hell_explosion_vfx_t", vt + 1);
            } else {
                data.m_128473_("det_hell_explosion_vfx_t");
            }
        }
        switch (step) {
            // Step 0 only moves to the fade-in, so the first tick call after start draws nothing.
            case 0:
                data.m_128405_("hell_step", STEP_FADE_IN);
                data.m_128405_("hell_t", 0);
                break;
            case 1:
                keepPinnedStuck(level, data);
                if (zone != null) {
                    // Linear fade. At t = 6 the alpha is 0.5, and clamp01 keeps it within 0 to 1.
                    float alpha = t / 12.0F;
                    zone.setAlpha(clamp01(alpha));
                    zone.setTubeActive(false);
                }
                if (t >= FADE_IN_TICKS) {
                    if (zone != null)
                        zone.setAlpha(1.0F);
                    data.m_128405_("hell_step", STEP_VOICELINE);
                    data.m_128405_("hell_t", 0);
                    // The yaw is captured once, at the end of the fade-in, and reapplied every
                    // call in steps 2 and 3 with pitch forced to 0.
                    data.m_128379_("det_hell_lock_active", true);
                    data.m_128350_("det_hell_lock_yaw", caster.m_146908_());
                    forceLookStraight(caster, data);
                    // The guard flag makes the sounds, subtitle, input lock, orbit camera and
                    // tracking effects go out only once per run.
                    if (!data.m_128471_("det_hell_sounds_started")) {
                        data.m_128379_("det_hell_sounds_started", true);
                        level.m_5594_(null, caster.m_20183_(), ModSounds.SPECIAL_HELL_CHARGE.get(),
                                SoundSource.PLAYERS, 1.0F, 1.0F);
                        level.m_5594_(null, caster.m_20183_(), ModSounds.SPECIAL_HELL_AMBIENCE.get(),
                                SoundSource.PLAYERS, 0.9F, 1.0F);
                        int typeDuration = "Welcome to my special hell.".length() * TYPE_TICKS_PER_CHAR;
                        // Subtitle bars and input lock last 27 + 35 + 10 = 72 ticks, which covers
                        // the typing and hold steps with some margin.
                        int barsTicks = typeDuration + CINEMATIC_HOLD_TICKS + 10;
                        ModNetworking.sendCinematicSubtitle(caster, "Welcome to my special hell.", TYPE_TICKS_PER_CHAR, barsTicks);
                        ModNetworking.sendCinematicInputLock(caster, barsTicks);
                        CmdCamUtil.playOrbit(level.m_7654_(), caster, CUTSCENE_MS, 9.0D, 0.15D, 92.0D, 0);
                        // The numbers here are sums of step lengths, with typeDuration = 27 for
                        // the 27-character line. The second value is 12 + 27 + 35 + 14 = 88, which
                        // covers fade-in through the eruption delay. The first adds 2 + 130 to
                        // that, giving 220.
                        ModNetworking.sendCharaSpecialHellFxToTracking(level, center, 68.0F,
                                FADE_IN_TICKS + typeDuration + CINEMATIC_HOLD_TICKS + AFTER_TELEPORT_DELAY_TICKS + ERUPT_HOLD_TICKS + 130,
                                FADE_IN_TICKS + typeDuration + CINEMATIC_HOLD_TICKS + AFTER_TELEPORT_DELAY_TICKS);
                    }
                    break;
                }
                data.m_128405_("hell_t", t + 1);
                break;
            case 2:
                keepPinnedStuck(level, data);
                forceLookStraight(caster, data);
                // The subtitle step lasts while t runs from 0 to 27, which is 28 calls, so the
                // server waits for the client's typing at one tick per character.
                int typeDuration = "Welcome to my special hell.".length() * TYPE_TICKS_PER_CHAR;
                if (t >= typeDuration) {
                    data.m_128405_("hell_step", STEP_CINEMATIC_HOLD);
                    data.m_128405_("hell_t", 0);
                    break;
                }
                data.m_128405_("hell_t", t + 1);
                break;
            case 3:
                keepPinnedStuck(level, data);
                forceLookStraight(caster, data);
                if (zone != null) {
                    zone.setAlpha(1.0F);
                    zone.setTubeActive(false);
                }
                if (t >= CINEMATIC_HOLD_TICKS) {
                    data.m_128405_("hell_step", STEP_TELEPORT_OUT);
                    data.m_128405_("hell_t", 0);
                    break;
                }
                data.m_128405_("hell_t", t + 1);
                break;
            // Runs in a single call. It releases the camera, view lock, input lock and subtitle
            // before moving the caster, so the client is not left locked after the teleport.
            case 4:
                CmdCamUtil.stop(level.m_7654_(), caster);
                data.m_128379_("det_hell_lock_active", false);
                data.m_128473_("det_hell_lock_yaw");
                ModNetworking.sendCinematicInputLock(caster, 0);
                ModNetworking.sendForceLook(caster, false, 0.0F, 0.0F);
                ModNetworking.sendCinematicSubtitle(caster, "", 1, 0);
                // The look direction is flattened onto the horizontal plane. If the caster looks
                // straight up or down, the squared length is below 1e-6 and +X is used instead, so
                // the normalise never works on a zero vector. Facing +Z, the target is (cx, cz +
                // 18).
                Vec3 look = caster.m_20154_();
                Vec3 flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
                if (flat.m_82556_() < 1.0E-6D)
                    flat = new Vec3(1.0D, 0.0D, 0.0D);
                flat = flat.m_82541_();
                double teleportDistance = 18.0D;
                double targetX = cx + flat.f_82479_ * teleportDistance;
                double targetZ = cz + flat.f_82481_ * teleportDistance;
                AbilityUtil.safeTeleportOrDig(level, caster, targetX, targetZ);
                level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                        SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.0F);
                data.m_128405_("hell_step", STEP_ERUPT_DELAY);
                data.m_128405_("hell_t", 0);
                break;
            case 5:
                keepPinnedStuck(level, data);
                if (t >= AFTER_TELEPORT_DELAY_TICKS) {
                    data.m_128405_("hell_step", STEP_ERUPT);
                    data.m_128405_("hell_t", 0);
                    break;
                }
                data.m_128405_("hell_t", t + 1);
                break;
            // The one-shot block fires on the first call of this step. The flag stops it repeating
            // during the extra hold calls t = 1 and 2. Damage is measured from the stored centre,
            // not from where the caster now stands.
            case 6:
                keepPinnedStuck(level, data);
                if (zone != null) {
                    zone.setAlpha(1.0F);
                    zone.setTubeActive(true);
                    zone.setTubeHeight(TUBE_MAX_HEIGHT);
                }
                if (!data.m_128471_("det_hell_erupt_fired")) {
                    data.m_128379_("det_hell_erupt_fired", true);
                    stopSoundFor(caster, ModSounds.SPECIAL_HELL_AMBIENCE.get(), SoundSource.PLAYERS);
                    level.m_5594_(null, caster.m_20183_(), ModSounds.SPECIAL_HELL_EXPLOSION.get(),
                            SoundSource.PLAYERS, 1.2F, 1.0F);
                    CmdCamUtil.stop(level.m_7654_(), caster);
                    ModNetworking.sendCinematicInputLock(caster, 0);
                    ModNetworking.sendImpactFxToTracking(level, center, 3.0F, 14, 2);
                    CharaExplosionService.sendSpecialHellVfx(level, center);
                    CharaDialogueHandler.trySpeak(caster, CharaDialogueTrigger.SPECIAL_HELL_ERUPT, true);
                    doEruptionDamage(level, caster, data, cx, cy, cz);
                    // Starting the aftershock counter at 0 here makes tick draw it from the next
                    // call onward.
                    data.m_128405_("det_hell_explosion_vfx_t", 0);
                }
                if (t >= ERUPT_HOLD_TICKS) {
                    data.m_128405_("hell_step", STEP_FADE_OUT);
                    data.m_128405_("hell_t", 0);
                    break;
                }
                data.m_128405_("hell_t", t + 1);
                break;
            // Alpha falls linearly to 0. At t = 7 it is 0.5. The zone is discarded when t reaches
            // 14, and the return skips the residue step on that same call.
            case 7:
                if (zone != null) {
                    float alpha = 1.0F - t / 14.0F;
                    zone.setAlpha(clamp01(alpha));
                    zone.setTubeActive(true);
                    zone.setTubeHeight(TUBE_MAX_HEIGHT);
                    if (t >= FADE_OUT_TICKS) {
                        zone.m_146870_();
                        data.m_128473_("hell_zone_uuid");
                        data.m_128405_("hell_step", STEP_CLEANUP);
                        data.m_128405_("hell_t", 0);
                        return;
                    }
                    data.m_128405_("hell_t", t + 1);
                    break;
                }
                // Without a zone there is nothing to fade, so the machine goes straight to
                // cleanup.
                data.m_128405_("hell_step", STEP_CLEANUP);
                data.m_128405_("hell_t", 0);
                return;
            case 8:
                // Residue is spawned on even t values from 0 to 20, which is 11 bursts. At t = 20
                // stop removes hell_t, so it is not increased again.
                if ((t & 0x1) == 0)
                    spawnResidue(level, cx, cy, cz, 8.0D);
                if (t >= CLEANUP_TICKS) {
                    stop(level, caster);
                    break;
                }
                data.m_128405_("hell_t", t + 1);
        }
    }

    /**
     * Works only while det_hell_lock_active is set. It writes the stored yaw and a level pitch
     * into the current and previous rotation fields and both yaw-style fields, so no leftover
     * value turns the player back.
     */
    private static void forceLookStraight(ServerPlayer caster, CompoundTag data) {
        if (!data.m_128471_("det_hell_lock_active"))
            return;
        float yaw = data.m_128457_("det_hell_lock_yaw");
        float pitch = 0.0F;
        caster.m_146922_(yaw);
        caster.f_19859_ = yaw;
        caster.m_146926_(pitch);
        caster.f_19860_ = pitch;
        caster.m_5616_(yaw);
        caster.f_20886_ = yaw;
        caster.m_5618_(yaw);
        caster.f_20884_ = yaw;
        // Push the locked rotation to the client right away
        if (caster.f_8906_ != null)
            caster.f_8906_.m_9829_((Packet) new ClientboundMoveEntityPacket.Rot(caster.m_19879_(), rotToByte(yaw),
                    rotToByte(pitch), caster.m_20096_()));
    }

    /**
     * Safe to call at any time. It returns right away if none of the listed keys are present. The
     * zone uuid is read before stop removes it, so the search that follows can still discard a
     * zone that stop could not find in this level.
     */
    public static void forceCleanup(ServerLevel level, ServerPlayer caster) {
        CompoundTag data = caster.getPersistentData();
        boolean hadState = (data.m_128471_("hell_active") || data.m_128403_("hell_zone_uuid")
                || data.m_128441_("hell_step") || data.m_128441_("hell_end_tick") || data.m_128441_("hell_cx")
                || data.m_128441_("hell_cy") || data.m_128441_("hell_cz") || data.m_128441_("hell_pinned_uuid")
                || data.m_128471_("det_hell_lock_active") || data.m_128471_("hell_immune"));
        if (!hadState)
            return;
        UUID zoneId = data.m_128403_("hell_zone_uuid") ? data.m_128342_("hell_zone_uuid") : null;
        stop(level, caster);
        if (zoneId == null || level.m_7654_() == null)
            return;
        // stop looks for the zone only in the caster's current level. This loop checks every
        // server level and discards the zone wherever it is, skipping one that is already removed.
        for (ServerLevel otherLevel : level.m_7654_().m_129785_()) {
            Entity e = otherLevel.m_8791_(zoneId);
            if (e instanceof SpecialHellZoneEntity) {
                SpecialHellZoneEntity zone = (SpecialHellZoneEntity) e;
                if (!zone.m_213877_())
                    zone.m_146870_();
            }
        }
    }

    /**
     * Undoes the client-side effects and then removes every per-run key. hell_active is left
     * stored as false rather than removed. The zone is looked up before its uuid key is removed,
     * because getZone needs that key.
     */
    private static void stop(ServerLevel level, ServerPlayer caster) {
        CompoundTag data = caster.getPersistentData();
        CmdCamUtil.stop(level.m_7654_(), caster);
        ModNetworking.sendCinematicSubtitle(caster, "", 1, 0);
        stopSoundFor(caster, ModSounds.SPECIAL_HELL_AMBIENCE.get(), SoundSource.PLAYERS);
        data.m_128379_("hell_active", false);
        data.m_128473_("hell_step");
        data.m_128473_("hell_t");
        data.m_128473_("hell_end_tick");
        data.m_128473_("det_hell_lock_yaw");
        data.m_128473_("det_hell_lock_active");
        data.m_128473_("hell_cx");
        data.m_128473_("hell_cy");
        data.m_128473_("hell_cz");
        data.m_128473_("hell_pinned_hit");
        data.m_128473_("hell_pinned_uuid");
        data.m_128379_("hell_immune", false);
        data.m_128473_("hell_immune");
        ModNetworking.sendForceLook(caster, false, 0.0F, 0.0F);
        data.m_128473_("det_hell_sounds_started");
        data.m_128473_("det_hell_erupt_fired");
        data.m_128473_("det_hell_explosion_vfx_t");
        SpecialHellZoneEntity zone = getZone(level, data);
        if (zone != null)
            zone.m_146870_();
        data.m_128473_("hell_zone_uuid");
    }

    private static void spawnExplosionBurst(ServerLevel level, Vec3 center, double radius) {
        double cx = center.f_82479_;
        double cy = center.f_82480_;
        double cz = center.f_82481_;
        level.m_6263_(null, cx, cy, cz, SoundEvents.f_11913_, SoundSource.PLAYERS, 3.0F, 0.55F);
        level.m_8767_(ParticleTypes.f_123812_, cx, cy + 1.0D, cz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123813_, cx, cy + 1.0D, cz, 2, 0.25D, 0.25D, 0.25D, 0.0D);
        level.m_8767_(ParticleTypes.f_123755_, cx, cy + 0.6D, cz, 35, 0.45D, 0.20D, 0.45D, 0.03D);
        level.m_8767_(ParticleTypes.f_123777_, cx, cy + 0.4D, cz, 18, 0.85D, 0.15D, 0.85D, 0.01D);
        DustParticleOptions redDust = new DustParticleOptions(new Vector3f(0.92F, 0.10F, 0.10F), 1.25F);
        level.m_8767_(redDust, cx, cy + 0.9D, cz, 70, 0.65D, 0.35D, 0.65D, 0.02D);
        spawnAirHalo(level, center, radius, 10.0D);
        int uSegments = 8;
        for (int i = 0; i < uSegments; i++) {
            double ang = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            spawnSharpUShock(level, center, 11.2D, ang, 0.60D, 2.8D, 4.5D, 26, ParticleTypes.f_123777_,
                    0.01D, 0.05D);
        }
        spawnBrokenRings(level, center, radius * 1.15D, 2, radius * 0.18D, 5, 0.45D, 1.10D, 22,
                ParticleTypes.f_123777_, 0.01D);
        spawnBrokenRings(level, center, radius * 1.55D, 2, radius * 0.20D, 4, 0.40D, 0.95D, 20,
                ParticleTypes.f_123755_, 0.008D);
        spawnBrokenRings(level, center, radius * 1.95D, 1, 0.0D, 3, 0.35D, 0.75D, 18,
                ParticleTypes.f_123759_, 0.01D);
        spawnRadialStreaks(level, center, 18, radius * 0.35D, radius * 1.15D, ParticleTypes.f_123797_,
                0.04D);
        spawnBrokenRings(level, center, radius * 0.55D, 1, 0.0D, 5, 0.25D, 0.55D, 10, redDust, 0.01D);
    }

    /**
     * Fade factor k goes from 1 at age 0 to 0 at age 10. Each age band adds a different layer.
     * Smoke count is (int)(14k) clamped to 3..14, so age 5 gives 7 and age 9 gives 3.
     */
    private static void spawnExplosionAftershock(ServerLevel level, Vec3 center, int ageTicks) {
        float k = 1.0F - ageTicks / 10.0F;
        if (k <= 0.0F)
            return;
        double cx = center.f_82479_;
        double cy = center.f_82480_;
        double cz = center.f_82481_;
        int baseSmoke = Mth.m_14045_((int) (14.0F * k), 3, 14);
        level.m_8767_(ParticleTypes.f_123762_, cx, cy + 0.65, cz, baseSmoke, 0.55, 0.18, 0.55,
                0.0035);
        if (ageTicks == 1 || ageTicks == 2) {
            // Rings grow with age: 5.35 at age 1 and 6.30 at age 2.
            double r = 4.4D + ageTicks * 0.95D;
            spawnBrokenRings(level, center, r, 1, 0.0D, 5, 0.30D, 0.65D, 14, ParticleTypes.f_123759_,
                    0.01D);
        }
        if (ageTicks == 3)
            spawnAirHalo(level, center, RADIUS, 10.0D);
        if (ageTicks == 4 || ageTicks == 5 || ageTicks == 6) {
            // Shock ring radius is 18.0, 19.2 and 20.4 for ages 4, 5 and 6, with 6, 5 and 4
            // shocks. Each angle and radius is jittered by up to 1.2.
            double baseR = 18.0D + (ageTicks - 4) * 1.2D;
            int uSegments = (ageTicks == 4) ? 6 : ((ageTicks == 5) ? 5 : 4);
            for (int i = 0; i < uSegments; i++) {
                double ang = level.f_46441_.m_188500_() * Math.PI * 2.0D;
                double x = cx + Math.cos(ang) * (baseR + (level.f_46441_.m_188500_() * 2.0D - 1.0D) * 1.2D);
                double z = cz + Math.sin(ang) * (baseR + (level.f_46441_.m_188500_() * 2.0D - 1.0D) * 1.2D);
                double y = cy + 4.5D + level.f_46441_.m_188500_() * 5.0D;
                Vec3 airCenter = new Vec3(x, y, z);
                double outwardFacing = ang + Math.PI;
                spawnSharpUShock(level, airCenter, 2.6D + level.f_46441_.m_188500_() * 1.1D, outwardFacing,
                        0.70D + level.f_46441_.m_188500_() * 0.25D, 1.6D + level.f_46441_.m_188500_() * 1.2D,
                        4.2D + level.f_46441_.m_188500_() * 1.6D, 22, ParticleTypes.f_123777_, 0.01D,
                        0.06D);
                level.m_8767_(ParticleTypes.f_123755_, x, y, z, 2, 0.45D, 0.25D, 0.45D, 0.01D);
            }
        }
        if (ageTicks == 7 || ageTicks == 8 || ageTicks == 9) {
            // Radii 12.65, 13.2 and 13.75 for ages 7 to 9. Ash count is (int)(10k) clamped to
            // 2..10, so age 7 gives 3.
            double r = 8.8D + ageTicks * 0.55D;
            spawnBrokenRings(level, center, r, 1, 0.0D, 3, 0.30D, 0.60D, 12, ParticleTypes.f_123759_,
                    0.008D);
            int ash = Mth.m_14045_((int) (10.0F * k), 2, 10);
            level.m_8767_(ParticleTypes.f_123783_, cx, cy + 0.35, cz, ash, 0.75, 0.12, 0.75, 0.0025);
        }
    }

    /**
     * Places 10 or more smoke clusters on a ring at hellRadius + extraDistance. With RADIUS and
     * 10, that ring is 18, jittered by ±1.8, and the clusters sit 3.5 to 9 blocks above the
     * centre. Every other cluster also gets a few extra particles.
     */
    private static void spawnAirHalo(ServerLevel level, Vec3 center, double hellRadius, double extraDistance) {
        double r = hellRadius + extraDistance;
        int clusters = 10 + level.f_46441_.m_188503_(7);
        for (int i = 0; i < clusters; i++) {
            double ang = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double rr = r + (level.f_46441_.m_188500_() * 2.0D - 1.0D) * 1.8D;
            double x = center.f_82479_ + Math.cos(ang) * rr;
            double z = center.f_82481_ + Math.sin(ang) * rr;
            double y = center.f_82480_ + 3.5D + level.f_46441_.m_188500_() * 5.5D;
            int bigSmoke = 10 + level.f_46441_.m_188503_(10);
            level.m_8767_(ParticleTypes.f_123755_, x, y, z, bigSmoke, 0.90D, 0.60D, 0.90D, 0.02D);
            int softSmoke = 10 + level.f_46441_.m_188503_(12);
            level.m_8767_(ParticleTypes.f_123777_, x, y, z, softSmoke, 1.40D, 0.90D, 1.40D, 0.01D);
            if ((i & 0x1) == 0)
                level.m_8767_(ParticleTypes.f_123759_, x, y, z, 3, 0.60D, 0.40D, 0.60D, 0.02D);
        }
    }

    /**
     * Spreads points over an arc of angleSpan centred on angleCenter, and pulls the middle inward
     * by depth into a U. u is 1 at the ends and 0 in the middle, so dipFactor = 1 - u^sharpness is
     * 0 at the ends and 1 at the middle. With sharpness 4.5 and t = 0.25, u = 0.5 and the dip is
     * about 0.96. The y of center is not used. Each point is placed just above the surface height
     * from the heightmap.
     */
    private static void spawnSharpUShock(ServerLevel level, Vec3 center, double baseRadius, double angleCenter,
            double angleSpan, double depth, double sharpness, int points, ParticleOptions particle, double speed,
            double thickness) {
        double cx = center.f_82479_;
        double cz = center.f_82481_;
        double a0 = angleCenter - angleSpan * 0.5D;
        double a1 = angleCenter + angleSpan * 0.5D;
        for (int i = 0; i < points; i++) {
            // With one point or none, t is fixed at 0, so the division by points - 1 never sees
            // zero.
            double t = (points <= 1) ? 0.0D : ((double) i / (points - 1));
            double ang = Mth.m_14139_(t, a0, a1);
            double u = Math.abs(2.0D * t - 1.0D);
            double dipFactor = 1.0D - Math.pow(u, sharpness);
            double rr = baseRadius - depth * dipFactor;
            rr += (level.f_46441_.m_188500_() * 2.0D - 1.0D) * thickness;
            double x = cx + Math.cos(ang) * rr;
            double z = cz + Math.sin(ang) * rr;
            int gx = Mth.m_14107_(x);
            int gz = Mth.m_14107_(z);
            int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz);
            double y = groundY + 0.18D + level.f_46441_.m_188500_() * 0.08D;
            double dx = Math.cos(ang) * 0.10D;
            double dz = Math.sin(ang) * 0.10D;
            level.m_8767_(particle, x, y, z, 1, dx, 0.02D, dz, speed);
        }
    }

    /**
     * Each ring sits at baseRadius + ring × ringSpacing. It gets arcsPerRing arcs, each with a
     * random start angle and a random length between the min and max radians, so arcs can overlap
     * or leave gaps.
     */
    private static void spawnBrokenRings(ServerLevel level, Vec3 center, double baseRadius, int rings,
            double ringSpacing, int arcsPerRing, double arcLenMinRad, double arcLenMaxRad, int ptsPerArc,
            ParticleOptions particle, double outwardSpeed) {
        for (int ring = 0; ring < rings; ring++) {
            double r = baseRadius + ring * ringSpacing;
            for (int a = 0; a < arcsPerRing; a++) {
                double start = level.f_46441_.m_188500_() * Math.PI * 2.0D;
                double arcLen = Mth.m_14139_(level.f_46441_.m_188500_(), arcLenMinRad, arcLenMaxRad);
                spawnArc(level, center, r, start, start + arcLen, ptsPerArc, particle, outwardSpeed, 0.08D);
            }
        }
    }

    /**
     * Like spawnSharpUShock but at a constant radius with ±thickness jitter. Every point is
     * snapped to the surface height at its column and pushed gently outward.
     */
    private static void spawnArc(ServerLevel level, Vec3 center, double radius, double ang0, double ang1, int points,
            ParticleOptions particle, double speed, double thickness) {
        double cx = center.f_82479_;
        double cz = center.f_82481_;
        for (int i = 0; i < points; i++) {
            double t = (points <= 1) ? 0.0D : ((double) i / (points - 1));
            double ang = Mth.m_14139_(t, ang0, ang1);
            double rr = radius + (level.f_46441_.m_188500_() * 2.0D - 1.0D) * thickness;
            double x = cx + Math.cos(ang) * rr;
            double z = cz + Math.sin(ang) * rr;
            int gx = Mth.m_14107_(x);
            int gz = Mth.m_14107_(z);
            int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz);
            double y = groundY + 0.15D + level.f_46441_.m_188500_() * 0.10D;
            double dx = Math.cos(ang) * 0.08D;
            double dz = Math.sin(ang) * 0.08D;
            level.m_8767_(particle, x, y, z, 1, dx, 0.02D, dz, speed);
        }
    }

    /**
     * Each streak is a straight line from the centre out to a random length between lenMin and
     * lenMax, placed 0.8 above the centre. The point count starts at 10, so the division by pts -
     * 1 is never by zero.
     */
    private static void spawnRadialStreaks(ServerLevel level, Vec3 center, int streaks, double lenMin, double lenMax,
            ParticleOptions particle, double speed) {
        double cx = center.f_82479_;
        double cy = center.f_82480_ + 0.8D;
        double cz = center.f_82481_;
        for (int s = 0; s < streaks; s++) {
            double ang = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double len = Mth.m_14139_(level.f_46441_.m_188500_(), lenMin, lenMax);
            int pts = 10 + level.f_46441_.m_188503_(8);
            for (int i = 0; i < pts; i++) {
                double t = (double) i / (pts - 1);
                double r = t * len;
                double x = cx + Math.cos(ang) * r;
                double z = cz + Math.sin(ang) * r;
                double y = cy + (level.f_46441_.m_188500_() - 0.5D) * 0.25D;
                double dx = Math.cos(ang) * 0.08D;
                double dz = Math.sin(ang) * 0.08D;
                level.m_8767_(particle, x, y, z, 1, dx, 0.01D, dz, speed);
            }
        }
    }

    /**
     * Sends the stop-sound packet only to this player's own connection, for one sound id and
     * category. Other listeners keep hearing the sound. With no connection or no sound, nothing is
     * sent.
     */
    private static void stopSoundFor(ServerPlayer player, SoundEvent sound, SoundSource source) {
        if (player == null || player.f_8906_ == null || sound == null)
            return;
        ResourceLocation id = sound.m_11660_();
        player.f_8906_.m_9829_((Packet) new ClientboundStopSoundPacket(id, source));
    }

    /**
     * Maps degrees to the 256-step packet angle. 90 becomes 64 and -90 becomes -64. Larger values
     * wrap when cast to byte.
     */
    private static byte rotToByte(float degrees) {
        return (byte) (int) (degrees * 256.0F / 360.0F);
    }

    /**
     * Needs both the hit flag and the uuid. The lookup covers only the caster's level, so a target
     * that has changed dimension is left alone. A live target has its velocity zeroed again on
     * every call of the steps that use this.
     */
    private static void keepPinnedStuck(ServerLevel level, CompoundTag data) {
        if (!data.m_128471_("hell_pinned_hit"))
            return;
        if (!data.m_128403_("hell_pinned_uuid"))
            return;
        Entity e = level.m_8791_(data.m_128342_("hell_pinned_uuid"));
        if (e instanceof LivingEntity) {
            LivingEntity le = (LivingEntity) e;
            if (le.m_6084_()) {
                le.m_20256_(Vec3.f_82478_);
                le.f_19864_ = true;
            }
        }
    }

    /**
     * The box is 2.2 wide on each side horizontally and spans 1 below to 2 above the centre. The
     * closest live entity other than the caster wins, and the first one found keeps a tie. An
     * empty list returns null.
     */
    private static LivingEntity findNearestInRadius(ServerLevel level, ServerPlayer caster, double cx, double cy,
            double cz, double radius) {
        AABB box = new AABB(cx - radius, cy - 1.0D, cz - radius, cx + radius, cy + 2.0D, cz + radius);
        List<LivingEntity> list = level.m_6443_(LivingEntity.class, box, e -> (e.m_6084_() && e != caster));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity le : list) {
            double d = le.m_20275_(cx, cy, cz);
            if (d < bestD) {
                bestD = d;
                best = le;
            }
        }
        return best;
    }

    /**
     * Called on every tick call while active, so these caster values are refreshed continuously
     * rather than set once.
     */
    private static void applyIFrames(ServerPlayer caster) {
        caster.f_19802_ = 20;
        caster.m_7311_(0);
        caster.f_19864_ = true;
    }

    /**
     * The pinned target takes a flat PINNED_DAMAGE and is skipped in the area loop, so it is never
     * hit twice. Others must be alive, not the caster, and within RADIUS in three dimensions.
     */
    private static void doEruptionDamage(ServerLevel level, ServerPlayer caster, CompoundTag data, double cx, double cy,
            double cz) {
        DamageSource src = level.m_269111_().m_269075_(caster);
        Vec3 center = new Vec3(cx, cy, cz);
        if (data.m_128471_("hell_pinned_hit") && data.m_128403_("hell_pinned_uuid")) {
            Entity e = level.m_8791_(data.m_128342_("hell_pinned_uuid"));
            if (e instanceof LivingEntity) {
                LivingEntity le = (LivingEntity) e;
                if (le.m_6084_())
                    le.m_6469_(src, PINNED_DAMAGE);
            }
        }
        AABB area = new AABB(cx - RADIUS, cy - RADIUS, cz - RADIUS, cx + RADIUS, cy + 40.0D, cz + RADIUS);
        UUID pinnedId = data.m_128403_("hell_pinned_uuid") ? data.m_128342_("hell_pinned_uuid") : null;
        for (LivingEntity le : level.m_6443_(LivingEntity.class, area,
                e -> (e.m_6084_() && e != caster))) {
            if (pinnedId != null && le.m_20148_().equals(pinnedId))
                continue;
            double d = le.m_20182_().m_82554_(center);
            if (d > RADIUS)
                continue;
            // Non-player mobs inside the zone are killed outright
            if (!(le instanceof ServerPlayer)) {
                le.m_6469_(src, le.m_21233_() * 50.0F);
                if (le.m_6084_())
                    le.m_6074_();
                continue;
            }
            // Players take a linear falloff. At d = 0 the damage is 19.6, at d = 4 it is 7.5 +
            // 12.1 × 0.5 = 13.55, and at d = 8 it is 7.5.
            double tt = 1.0D - d / RADIUS;
            float dmg = (float) (MIN_DMG + (MAX_DMG - MIN_DMG) * tt);
            le.m_6469_(src, dmg);
        }
    }

    private static void spawnDebrisBurst(ServerLevel level, Vec3 center, double radius) {
        int samples = 150;
        for (int i = 0; i < samples; i++) {
            double ang = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double r = level.f_46441_.m_188500_() * radius;
            double x = center.f_82479_ + Math.cos(ang) * r;
            double z = center.f_82481_ + Math.sin(ang) * r;
            double y = center.f_82480_ + level.f_46441_.m_188500_() * 1.6D;
            BlockPos bp = BlockPos.m_274561_(x, center.f_82480_ - 0.2D, z);
            BlockState state = level.m_8055_(bp);
            if (state.m_60795_()) {
                BlockPos down = bp.m_7495_();
                BlockState downState = level.m_8055_(down);
                if (!downState.m_60795_())
                    state = downState;
            }
            if (!state.m_60795_())
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), x, y, z, 1,
                        0.45D, 0.45D, 0.45D, 0.24D);
            if ((i & 0x1) == 0)
                level.m_8767_(ParticleTypes.f_123759_, x, y, z, 1, 0.22D, 0.22D, 0.22D, 0.06D);
            if (i % 5 == 0)
                level.m_8767_(ParticleTypes.f_123762_, x, y, z, 1, 0.18D, 0.12D, 0.18D, 0.02D);
        }
    }

    /**
     * 16 ash particles at random points within 0.9 × radius of the centre. With radius 8 that is
     * 7.2 blocks, just above the stored height.
     */
    private static void spawnResidue(ServerLevel level, double cx, double cy, double cz, double radius) {
        for (int i = 0; i < 16; i++) {
            double ang = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double r = level.f_46441_.m_188500_() * (radius * 0.9D);
            double x = cx + Math.cos(ang) * r;
            double z = cz + Math.sin(ang) * r;
            double y = cy + 0.05D;
            level.m_8767_(ParticleTypes.f_123783_, x, y, z, 1, 0.05D, 0.01D, 0.05D, 0.006D);
        }
    }

    /**
     * Returns null when the uuid key is missing, when no entity has that uuid in this level, or
     * when the entity is not a zone. Callers must handle null.
     */
    private static SpecialHellZoneEntity getZone(ServerLevel level, CompoundTag data) {
        if (!data.m_128403_("hell_zone_uuid"))
            return null;
        Entity e = level.m_8791_(data.m_128342_("hell_zone_uuid"));
        return (e instanceof SpecialHellZoneEntity) ? (SpecialHellZoneEntity) e : null;
    }

    private static float clamp01(float v) {
        if (v < 0.0F)
            return 0.0F;
        if (v > 1.0F)
            return 1.0F;
        return v;
    }
}
