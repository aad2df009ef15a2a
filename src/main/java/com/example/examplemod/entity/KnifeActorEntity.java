/*
 * Short-lived GeckoLib entity that plays a stab animation at its owner's hand, hits a chosen
 * target once on tick 9, and discards itself after tick 25. Owner and target live in synced entity
 * data (UUID text and entity id), so clients can place the model too. Damage, knockback,
 * particles, the impact packet and the sound happen on the server only. Each tick it either
 * follows the owner's hand via computeAttachPos or, once latched, sits on the target's body.
 */
package com.example.examplemod.entity;

import com.example.examplemod.network.ModNetworking;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class KnifeActorEntity extends Entity implements GeoEntity{

    /**
     * An empty string means no owner. getOwnerUUID turns blank or malformed text into null, and
     * the knife then discards itself.
     */
    private static final EntityDataAccessor<String> OWNER_UUID =
            SynchedEntityData.m_135353_(KnifeActorEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Holds an entity id, -1 for none, which getTarget resolves in the current level.
     */
    private static final EntityDataAccessor<Integer> TARGET_ID =
            SynchedEntityData.m_135353_(KnifeActorEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation STAB_SOUL = RawAnimation.begin().thenPlay("stab_soul");

    // tweak these until it looks right
    private static final double RIGHT = 0.20;
    /**
     * Offsets used by computeAttachPos. The negative FORWARD moves the knife backward along the
     * facing.
     */
    private static final double FORWARD = -0.38;

    /**
     * Added to the owner's or the target's yaw in both tick branches.
     */
    private static final float MODEL_YAW_OFFSET = -90.0f;

    /**
     * Discard happens once the tick count exceeds 25, that is on tick 26. The hit can land only on
     * tick 9 exactly.
     */
    private static final int MAX_TICKS = 25;
    private static final int IMPACT_TICK = 9;

    private boolean didImpact = false;
    private boolean latchedToTarget = false;

    public KnifeActorEntity(EntityType<? extends KnifeActorEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public void setOwner(Player owner) {
        this.f_19804_.m_135381_(OWNER_UUID, owner.m_20148_().toString());
    }

    @Nullable
    public UUID getOwnerUUID() {
        String s = this.f_19804_.m_135370_(OWNER_UUID);
        if (s == null || s.isBlank()) return null;
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setTarget(@Nullable Entity e) {
        this.f_19804_.m_135381_(TARGET_ID, e == null ? -1 : e.m_19879_());
    }

    @Nullable
    public Entity getTarget() {
        int id = this.f_19804_.m_135370_(TARGET_ID);
        if (id < 0) return null;
        // Null when no entity with this id is loaded in this level.
        return this.m_9236_().m_6815_(id);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER_UUID, "");
        this.f_19804_.m_135372_(TARGET_ID, -1);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("OwnerUUID")) this.f_19804_.m_135381_(OWNER_UUID, tag.m_128461_("OwnerUUID"));
        if (tag.m_128441_("TargetId")) this.f_19804_.m_135381_(TARGET_ID, tag.m_128451_("TargetId"));
        // A loaded knife never hits: the tick counter restarts and a saved TargetId is from an earlier load.
        this.didImpact = true;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Writes the raw values, including an empty owner string and a -1 target.
        tag.m_128359_("OwnerUUID", this.f_19804_.m_135370_(OWNER_UUID));
        tag.m_128405_("TargetId", this.f_19804_.m_135370_(TARGET_ID));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Looked up every tick. Without an owner, the server discards the knife and the client
        // just skips the tick.
        Player owner = findOwner();
        if (owner == null) {
            if (!this.m_9236_().f_46443_) this.m_146870_();
            return;
        }

        Entity t = getTarget();
        // Recomputed every tick. Because latchedToTarget alone does not pick the branch, a target
        // that dies or unloads sends the knife back to the hand until discard.
        boolean canLatch = (t instanceof LivingEntity le) && le.m_6084_(); // alive

        // Latch starts at impact and STAYS latched until discard
        if (this.f_19797_ >= IMPACT_TICK && canLatch) {
            this.latchedToTarget = true;
        }

        if (this.latchedToTarget && canLatch) {
            LivingEntity target = (LivingEntity) t;

            // "WITH THE MODEL" LOCK:
            // - Stick to target body/spine center (not feet)
            // - Push slightly in front of target body to avoid burial
            Vec3 p = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.65, 0.0);

            float yawDeg = target.m_146908_();
            float yawRad = yawDeg * (float)(Math.PI / 180.0);
            // Horizontal facing from yaw only: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
            Vec3 forward = new Vec3(-Mth.m_14031_(yawRad), 0.0, Mth.m_14089_(yawRad)).m_82541_();

            p = p.m_82549_(forward.m_82490_(0.15));

            this.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);

            // Visual orientation: follow target yaw (+ offset)
            float yaw = target.m_146908_() + MODEL_YAW_OFFSET;
            this.m_146922_(yaw);
            this.m_146926_(0.0f);

            // Head, body and previous-rotation fields get the same yaw and pitch just set, so all
            // of them agree.
            this.m_5616_(yaw);
            this.m_5618_(yaw);
            this.f_19859_ = yaw;
            this.f_19860_ = 0.0f;

        } else {
            // Follow hand until impact
            Vec3 pos = computeAttachPos(owner);
            this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

            float yaw = owner.m_146908_() + MODEL_YAW_OFFSET;

            float pitch = owner.m_146909_();
            this.m_146922_(yaw);
            this.m_146926_(pitch);

            this.m_5616_(yaw);
            this.m_5618_(yaw);
            this.f_19859_ = yaw;
            this.f_19860_ = pitch;
        }

        // Impact once
        if (!this.m_9236_().f_46443_ && !didImpact && this.f_19797_ == IMPACT_TICK) {
            didImpact = true;

            Player currentOwner = findOwner();
            // didImpact is already true, so a missing owner or a dead target on tick 9 cancels the
            // hit for good. The early return also skips this tick's discard check.
            if (currentOwner == null) return;

            Entity targetEntity = getTarget();
            if (!(targetEntity instanceof LivingEntity target) || !target.m_6084_()) return;

            float dmg = 18.0f;
            // Deals 18 damage through a damage source built from currentOwner.
            target.m_6469_(this.m_9236_().m_269111_().m_269075_(currentOwner), dmg);

            Vec3 dir = target.m_20182_().m_82546_(currentOwner.m_20182_()).m_82541_();
            // Pushes the target horizontally away from the owner: x and z of the normalized offset
            // are scaled by 1.6 and y is fixed at 0.55. A target due east gets (1.6, 0.55, 0).
            target.m_5997_(dir.f_82479_ * 1.6, 0.55, dir.f_82481_ * 1.6);

            // The cast holds because this block runs only when the level is not client-side.
            ServerLevel sl = (ServerLevel) this.m_9236_();
            Vec3 p = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);

            sl.m_8767_(ParticleTypes.f_123745_, p.f_82479_, p.f_82480_, p.f_82481_, 28, 0.25, 0.25, 0.25, 0.02);
            sl.m_8767_(ParticleTypes.f_123759_, p.f_82479_, p.f_82480_, p.f_82481_, 18, 0.35, 0.20, 0.35, 0.01);
            sl.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 20, 0.25, 0.25, 0.25, 0.25);

            ModNetworking.sendImpactFxToTracking(sl, p, 1.2f, 10, 3);
            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_,
                    SoundEvents.f_12514_, SoundSource.PLAYERS, 1.0f, 0.7f);
        }

        if (!this.m_9236_().f_46443_ && this.f_19797_ > MAX_TICKS) {
            this.m_146870_();
        }
    }

    @Nullable
    private Player findOwner() {
        UUID id = getOwnerUUID();
        if (id == null) return null;

        // The server resolves the UUID directly, while a client scans its player list.
        if (this.m_9236_() instanceof ServerLevel sl) {
            return sl.m_46003_(id);
        }
        for (Player p : this.m_9236_().m_6907_()) {
            if (id.equals(p.m_20148_())) return p;
        }
        return null;
    }

    private Vec3 computeAttachPos(Player owner) {
        float yawRad = owner.m_146908_() * (float)(Math.PI / 180.0);
        Vec3 forward = new Vec3(-Mth.m_14031_(yawRad), 0.0, Mth.m_14089_(yawRad)).m_82541_();
        // (z, 0, -x) is perpendicular to forward in the horizontal plane. At yaw 0, forward is (0,
        // 0, 1) and this is (1, 0, 0), so the result is the eye lowered 0.65 plus (0.2, 0, -0.38).
        Vec3 right = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_).m_82541_();
        Vec3 base = owner.m_146892_().m_82520_(0.0, -0.65, 0.0);

        return base.m_82549_(right.m_82490_(RIGHT)).m_82549_(forward.m_82490_(FORWARD));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named main with zero transition ticks that always requests stab_soul.
        controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(STAB_SOUL)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
