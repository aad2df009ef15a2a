/*
 * A block fragment entity that holds a block state and moves in one of four MobDebrisMode phases:
 * circling its owner, hovering at an anchor, flying after a launch, or falling. Mode and block
 * state live in synced entity data, while orbit, hover, timeout and impact settings are plain
 * fields saved to and loaded from NBT. On each server tick the fragment calls m_146870_ if it has
 * timed out or its owner fails isOwnerValid; otherwise it dispatches on the mode. Removal through
 * m_142687_ notifies MobDebrisController once.
 */
package com.example.examplemod.mob.entity;

import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.server.MobStateAccess;
import com.example.examplemod.mob.server.debris.MobDebrisController;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class MobDebrisEntity extends Entity {
    /**
     * Both entries are synced ints: the block state by its Block id, the mode by its MobDebrisMode
     * id.
     */
    private static final EntityDataAccessor<Integer> BLOCK_STATE_ID =
        SynchedEntityData.m_135353_(MobDebrisEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MODE_ID =
        SynchedEntityData.m_135353_(MobDebrisEntity.class, EntityDataSerializers.f_135028_);

    private UUID ownerUuid;
    private double orbitRadius = 2.5D;
    private float orbitSpeed = 0.035F;
    private double orbitPhase;
    private double orbitHeight;
    private double hoverX;
    private double hoverY;
    private double hoverZ;
    private long spawnGameTime;
    /**
     * A value of zero or below disables the timeout in isTimedOut.
     */
    private int timeoutTicks = 600;
    private boolean removalNotified;
    private float impactDamage;
    private int entityHitsRemaining;

    /**
     * Sets the same two flags that applyModeState gives kinematic modes, because defining the
     * synced mode as ORBIT in m_8097_ does not call applyModeState.
     */
    public MobDebrisEntity(EntityType<? extends MobDebrisEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(BLOCK_STATE_ID, 0);
        this.f_19804_.m_135372_(MODE_ID, MobDebrisMode.ORBIT.getId());
    }

    public void setOwnerUuid(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    public UUID getOwnerUuid() {
        return this.ownerUuid;
    }

    public void setStoredBlockState(BlockState state) {
        this.f_19804_.m_135381_(BLOCK_STATE_ID, Block.m_49956_(state));
    }

    public BlockState getStoredBlockState() {
        return Block.m_49803_(this.f_19804_.m_135370_(BLOCK_STATE_ID));
    }

    /**
     * Writing the synced id and then calling applyModeState keeps the data and the local flags in
     * step, so mode changes should go through here.
     */
    public void setDebrisMode(MobDebrisMode mode) {
        this.f_19804_.m_135381_(MODE_ID, mode.getId());
        applyModeState(mode);
    }

    public MobDebrisMode getDebrisMode() {
        return MobDebrisMode.byId(this.f_19804_.m_135370_(MODE_ID));
    }

    public void configureOrbit(double radius, float speed, double phase, double height) {
        this.orbitRadius = radius;
        this.orbitSpeed = speed;
        this.orbitPhase = phase;
        this.orbitHeight = height;
        setDebrisMode(MobDebrisMode.ORBIT);
    }

    public void suspendAtCurrentPosition() {
        this.hoverX = this.m_20185_();
        this.hoverY = this.m_20186_();
        this.hoverZ = this.m_20189_();
        setDebrisMode(MobDebrisMode.SUSPEND);
    }

    /**
     * The mode is switched first because applyModeState zeroes velocity for kinematic modes;
     * setting the velocity afterwards guarantees it survives.
     */
    public void launch(Vec3 velocity) {
        setDebrisMode(MobDebrisMode.LAUNCH);
        this.m_20256_(velocity);
        this.f_19864_ = true;
    }

    public void dropToFall() {
        setDebrisMode(MobDebrisMode.FALL);
    }

    public void setTimeoutTicks(int timeoutTicks) {
        this.timeoutTicks = timeoutTicks;
    }

    public void setSpawnGameTime(long spawnGameTime) {
        this.spawnGameTime = spawnGameTime;
    }

    /**
     * Negative values are raised to zero, and zero hits means tickBallistic never searches for
     * targets.
     */
    public void configureImpactFragment(float impactDamage, int entityHitsRemaining) {
        this.impactDamage = Math.max(0.0F, impactDamage);
        this.entityHitsRemaining = Math.max(0, entityHitsRemaining);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All movement, timeout and impact logic runs server side; the client stops after the base
        // tick.
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (isTimedOut()) {
            this.m_146870_();
            return;
        }

        Player owner = resolveOwner();
        if (!isOwnerValid(owner)) {
            this.m_146870_();
            return;
        }

        switch (getDebrisMode()) {
            case ORBIT -> tickOrbit(owner);
            case SUSPEND -> tickSuspend();
            case LAUNCH -> tickBallistic(owner, true);
            case FALL -> tickBallistic(owner, false);
        }
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Server side only. The flag stops a second onDebrisRemoved call if removal runs again for
        // the same entity.
        if (!this.m_9236_().f_46443_ && !this.removalNotified) {
            this.removalNotified = true;
            MobDebrisController.onDebrisRemoved(this);
        }
        super.m_142687_(reason);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            this.ownerUuid = tag.m_128342_("Owner");
        }
        // Block state and mode go through their setters so the synced data and the mode flags are
        // restored. The hover fields read afterwards replace the anchor that applyModeState
        // captured for SUSPEND.
        setStoredBlockState(Block.m_49803_(tag.m_128451_("BlockStateId")));
        setDebrisMode(MobDebrisMode.byId(tag.m_128451_("Mode")));
        this.orbitRadius = tag.m_128459_("OrbitRadius");
        this.orbitSpeed = tag.m_128457_("OrbitSpeed");
        this.orbitPhase = tag.m_128459_("OrbitPhase");
        this.orbitHeight = tag.m_128459_("OrbitHeight");
        this.hoverX = tag.m_128459_("HoverX");
        this.hoverY = tag.m_128459_("HoverY");
        this.hoverZ = tag.m_128459_("HoverZ");
        this.spawnGameTime = tag.m_128454_("SpawnGameTime");
        this.timeoutTicks = tag.m_128451_("TimeoutTicks");
        this.impactDamage = tag.m_128457_("ImpactDamage");
        this.entityHitsRemaining = tag.m_128451_("EntityHitsRemaining");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Without an owner, the next server tick's resolveOwner yields null and the fragment calls
        // m_146870_.
        if (this.ownerUuid != null) {
            tag.m_128362_("Owner", this.ownerUuid);
        }
        tag.m_128405_("BlockStateId", this.f_19804_.m_135370_(BLOCK_STATE_ID));
        tag.m_128405_("Mode", this.f_19804_.m_135370_(MODE_ID));
        tag.m_128347_("OrbitRadius", this.orbitRadius);
        tag.m_128350_("OrbitSpeed", this.orbitSpeed);
        tag.m_128347_("OrbitPhase", this.orbitPhase);
        tag.m_128347_("OrbitHeight", this.orbitHeight);
        tag.m_128347_("HoverX", this.hoverX);
        tag.m_128347_("HoverY", this.hoverY);
        tag.m_128347_("HoverZ", this.hoverZ);
        tag.m_128356_("SpawnGameTime", this.spawnGameTime);
        tag.m_128405_("TimeoutTicks", this.timeoutTicks);
        tag.m_128350_("ImpactDamage", this.impactDamage);
        tag.m_128405_("EntityHitsRemaining", this.entityHitsRemaining);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * The target circles a centre 0.75·m_20206_ plus orbitHeight above the owner. Its angle is the
     * owner's m_146908_ in radians plus orbitPhase plus age·orbitSpeed·(1 + 0.35·intensity), and
     * the radius, bob and weave offsets oscillate with age and phase, each amplitude growing with
     * intensity. Example: QUESTION gives intensity 1, so the angle advances 1.35×orbitSpeed per
     * tick, the radius swings by up to 0.24, bob reaches 0.17, and the m_165921_ factor is 0.43.
     * Velocity is zeroed because the position is set directly.
     */
    private void tickOrbit(Player owner) {
        long age = this.m_9236_().m_46467_() - this.spawnGameTime;
        double intensity = getPresenceIntensity(owner);
        double baseYaw = Math.toRadians(owner.m_146908_());
        double angle = baseYaw + this.orbitPhase + age * this.orbitSpeed * (1.0D + intensity * 0.35D);
        double radiusNoise = (0.12D + intensity * 0.12D) * Math.sin(age * (0.11D + intensity * 0.03D) + this.orbitPhase * 1.7D);
        double bob = (0.08D + intensity * 0.09D) * Math.sin(age * (0.09D + intensity * 0.04D) + this.orbitPhase);
        double weave = intensity * 0.10D * Math.cos(age * 0.07D + this.orbitPhase * 0.9D);
        Vec3 center = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.75D + this.orbitHeight, 0.0D);
        Vec3 desired = new Vec3(
            center.f_82479_ + Math.cos(angle) * (this.orbitRadius + radiusNoise),
            center.f_82480_ + bob + weave,
            center.f_82481_ + Math.sin(angle) * (this.orbitRadius + radiusNoise)
        );
        Vec3 next = this.m_20182_().m_165921_(desired, Mth.m_14008_(0.35D + intensity * 0.08D, 0.35D, 0.48D));
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.f_19864_ = true;
    }

    /**
     * Uses the same scheme around the fixed hover anchor but with smaller amplitudes. Sway is
     * added to x and subtracted from z, so the drift runs diagonally. The owner is looked up again
     * here, and a null owner gives intensity 0, leaving only a 0.04 bob. Example at percent 50:
     * intensity 0.5, bob 0.065, sway 0.03, factor 0.33.
     */
    private void tickSuspend() {
        long age = this.m_9236_().m_46467_() - this.spawnGameTime;
        Player owner = resolveOwner();
        double intensity = owner == null ? 0.0D : getPresenceIntensity(owner);
        double bob = (0.04D + intensity * 0.05D) * Math.sin(age * 0.08D + this.orbitPhase);
        double sway = intensity * 0.06D * Math.cos(age * 0.05D + this.orbitPhase * 1.2D);
        Vec3 desired = new Vec3(this.hoverX + sway, this.hoverY + bob, this.hoverZ - sway);
        Vec3 next = this.m_20182_().m_165921_(desired, Mth.m_14008_(0.30D + intensity * 0.06D, 0.30D, 0.40D));
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.f_19864_ = true;
    }

    private void tickBallistic(Player owner, boolean launchMode) {
        Vec3 motion = this.m_20184_();
        // Movement via m_6478_ comes first. Then 0.04 is subtracted from vertical motion while
        // m_20096_ is false, and all motion is scaled by 0.98, or by 0.7 when m_20096_ is true.
        this.m_6478_(MoverType.SELF, motion);
        if (!this.m_20096_()) {
            motion = motion.m_82520_(0.0D, -0.04D, 0.0D);
        }
        motion = motion.m_82490_(this.m_20096_() ? 0.7D : 0.98D);
        this.m_20256_(motion);
        this.f_19864_ = true;

        // A hit takes priority: applyEntityImpact has already switched to FALL, so returning skips
        // the collision and ground checks for this tick.
        if (this.entityHitsRemaining > 0) {
            LivingEntity hitTarget = findImpactTarget(owner);
            if (hitTarget != null) {
                applyEntityImpact(owner, hitTarget, motion);
                return;
            }
        }

        // Only LAUNCH turns into FALL on f_19862_ or f_19863_; FALL keeps its path.
        if (launchMode && (this.f_19862_ || this.f_19863_)) {
            setDebrisMode(MobDebrisMode.FALL);
            return;
        }
        // On ground, horizontal motion is cut by 0.6 on top of the earlier 0.7, which leaves 0.42
        // per tick. The removal test reads the motion from before that 0.6 cut, comparing
        // m_165925_ against 0.0004.
        if (this.m_20096_()) {
            this.m_20334_(motion.f_82479_ * 0.6D, 0.0D, motion.f_82481_ * 0.6D);
            if (motion.m_165925_() < 0.0004D) {
                this.m_146870_();
            }
        }
    }

    /**
     * Example: with spawnGameTime 1000 and timeoutTicks 600, this first returns true at game time
     * 1600.
     */
    private boolean isTimedOut() {
        return this.timeoutTicks > 0 && this.m_9236_().m_46467_() - this.spawnGameTime >= this.timeoutTicks;
    }

    /**
     * Takes the first entity that passes canImpactEntity in list order, searching the box from
     * m_20191_ grown by 0.18; only one entity is hit per tick.
     */
    private LivingEntity findImpactTarget(Player owner) {
        return this.m_9236_().m_6443_(
            LivingEntity.class,
            this.m_20191_().m_82400_(0.18D),
            target -> canImpactEntity(owner, target)
        ).stream().findFirst().orElse(null);
    }

    private boolean canImpactEntity(Player owner, LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            return false;
        }
        if (target == owner) {
            return false;
        }
        // The owner is excluded both by reference and by UUID.
        if (this.ownerUuid != null && this.ownerUuid.equals(target.m_20148_())) {
            return false;
        }
        if (target instanceof Player player && (player.m_5833_() || player.m_7500_())) {
            return false;
        }
        return !target.m_213877_();
    }

    private void applyEntityImpact(Player owner, LivingEntity target, Vec3 motion) {
        // Falls back to a small upward direction when the squared motion length is 0.0001 or less.
        // Damage is credited to the owner when there is one.
        Vec3 direction = motion.m_82556_() > 0.0001D ? motion.m_82541_() : new Vec3(0.0D, 0.15D, 0.0D);
        float damage = this.impactDamage;
        if (damage > 0.0F) {
            target.f_19802_ = 0;
            if (owner != null) {
                target.m_6469_(owner.m_269291_().m_269075_(owner), damage);
            } else {
                target.m_6469_(this.m_269291_().m_269264_(), damage);
            }
        }

        // Push strength is 0.30 + 0.08·damage along the direction, plus 0.10 upward, added to a
        // quarter of the target's velocity; damage 5 gives 0.70.
        Vec3 push = direction.m_82490_(0.30D + damage * 0.08D).m_82520_(0.0D, 0.10D, 0.0D);
        target.m_20256_(target.m_20184_().m_82490_(0.25D).m_82549_(push));
        target.f_19789_ = 0.0F;
        target.f_19864_ = true;

        // Each hit spends one charge, keeps 65% of the damage (5 → 3.25 → about 2.11), and drops
        // the fragment into FALL with 42% of its motion plus 0.04 upward.
        this.entityHitsRemaining = Math.max(0, this.entityHitsRemaining - 1);
        this.impactDamage *= 0.65F;
        setDebrisMode(MobDebrisMode.FALL);
        this.m_20256_(motion.m_82490_(0.42D).m_82520_(0.0D, 0.04D, 0.0D));
        this.f_19864_ = true;
    }

    /**
     * Returns null when there is no UUID or when the level is not a ServerLevel.
     */
    private Player resolveOwner() {
        if (this.ownerUuid == null) {
            return null;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_46003_(this.ownerUuid);
        }
        return null;
    }

    /**
     * The owner counts only when non-null, passing m_6084_, in this same level, and holding mob
     * state whose isMobActive is true; missing state counts as inactive.
     */
    private boolean isOwnerValid(Player owner) {
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != this.m_9236_()) {
            return false;
        }
        return MobStateAccess.get(owner).map(data -> data.isMobActive()).orElse(false);
    }

    /**
     * Maps mob state to an intensity: QUESTION gives 1.0 and HUNDRED gives 0.72. Otherwise
     * percent/100 goes through m_14008_ with bounds 0 and 0.58, so percent 50 gives 0.5. Without
     * state the result is 0.
     */
    private double getPresenceIntensity(Player owner) {
        if (owner == null) {
            return 0.0D;
        }
        return MobStateAccess.get(owner).map(data -> {
            if (data.getMode() == MobPowerMode.QUESTION) {
                return 1.0D;
            }
            if (data.getMode() == MobPowerMode.HUNDRED) {
                return 0.72D;
            }
            return Mth.m_14008_(data.getPercent() / 100.0D, 0.0D, 0.58D);
        }).orElse(0.0D);
    }

    private void applyModeState(MobDebrisMode mode) {
        // ORBIT and SUSPEND are kinematic: their ticks place the fragment directly, so both flags
        // are set and velocity is zeroed. LAUNCH and FALL clear the flags for ballistic motion.
        // Entering SUSPEND also anchors hover at the coordinates held at that moment.
        boolean kinematic = mode == MobDebrisMode.ORBIT || mode == MobDebrisMode.SUSPEND;
        this.f_19794_ = kinematic;
        this.m_20242_(kinematic);
        if (kinematic) {
            this.m_20256_(Vec3.f_82478_);
        }
        if (mode == MobDebrisMode.SUSPEND) {
            this.hoverX = this.m_20185_();
            this.hoverY = this.m_20186_();
            this.hoverZ = this.m_20189_();
        }
    }
}
