/*
 * Runs a floating mass of blocks tied to an owning player through a server-side state machine: it
 * rises toward a hold point, hovers there, is launched, strikes, and then removes itself. Block
 * states, sizes, block count, mode, world pattern and owner sit in synced entity data so clients
 * can size and draw it, while flight tuning lives in plain fields that are written to and read
 * from save data. Each server tick checks the timeout and owner first, then runs the handler for
 * the current mode. Hold points follow either the owner's gaze or one of the world pattern paths,
 * and the impact pushes, hurts and slows nearby entities before calling the controller, audio and
 * effect senders.
 */
package com.example.examplemod.mob.entity;

import com.example.examplemod.Determinant;
import com.example.examplemod.mob.audio.MobAudioCue;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.server.MobStateAccess;
import com.example.examplemod.mob.server.audio.MobAudioSyncController;
import com.example.examplemod.mob.server.macro.MobMacroChunkController;
import com.example.examplemod.network.ModNetworking;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class MobMacroChunkEntity extends Entity {
	/**
	 * When true, autonomous chunks that are discarded early log a warning and show the reason to
	 * the owning player.
	 */
	private static final boolean DEBUG_DIAGNOSTICS = true;

	/**
	 * Block states are stored as numeric state ids so they can travel in synced data; the getters
	 * below turn them back into states.
	 */
	private static final EntityDataAccessor<Integer> PRIMARY_BLOCK_STATE_ID =
			SynchedEntityData.m_135353_(MobMacroChunkEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> SECONDARY_BLOCK_STATE_ID =
			SynchedEntityData.m_135353_(MobMacroChunkEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> ACCENT_BLOCK_STATE_ID =
			SynchedEntityData.m_135353_(MobMacroChunkEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> MODE_ID =
			SynchedEntityData.m_135353_(MobMacroChunkEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Logical size in blocks on each axis, kept at least 1 by configureMass; changes trigger a
	 * dimension refresh in m_7350_.
	 */
	private static final EntityDataAccessor<Integer> SIZE_X =
			SynchedEntityData.m_135353_(MobMacroChunkEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> SIZE_Y =
			SynchedEntityData.m_135353_(MobMacroChunkEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> SIZE_Z =
			SynchedEntityData.m_135353_(MobMacroChunkEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> BLOCK_COUNT =
			SynchedEntityData.m_135353_(MobMacroChunkEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> WORLD_PATTERN_ID =
			SynchedEntityData.m_135353_(MobMacroChunkEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Empty until setOwnerUuid is called; an ownerless chunk resolves no player and is discarded
	 * on its first server tick.
	 */
	private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
			SynchedEntityData.m_135353_(MobMacroChunkEntity.class, EntityDataSerializers.f_135041_);

	/**
	 * True for chunks that hover on a world pattern path and settle in SUSPEND, false for chunks
	 * held in front of the owner that settle in AIMED.
	 */
	private boolean autonomous;
	private double holdDistance = 4.0D;
	private double holdVerticalOffset = 1.5D;
	private double suspensionAngle;
	private float impactStrength = 1.0F;
	private long spawnGameTime;
	/**
	 * Ticks of game time after spawnGameTime before the chunk discards itself; zero or below turns
	 * the timeout off.
	 */
	private int timeoutTicks = 360;
	/**
	 * Ticks spent in the current mode, reset by setMacroMode and used for the flight limit in
	 * LAUNCH and the delay in RELEASE.
	 */
	private int modeTicks;
	/**
	 * Guards the controller's removal callback so it fires once even if removal runs more than
	 * once.
	 */
	private boolean removalNotified;
	private boolean impactApplied;
	private double verticalSpan;
	private double verticalRate;
	private double driftScale;

	/**
	 * Starts with physics off and gravity off, matching the RISE mode that synced data begins in.
	 */
	public MobMacroChunkEntity(EntityType<? extends MobMacroChunkEntity> entityType, Level level) {
		super(entityType, level);
		this.f_19850_ = true;
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(PRIMARY_BLOCK_STATE_ID, 0);
		this.f_19804_.m_135372_(SECONDARY_BLOCK_STATE_ID, 0);
		this.f_19804_.m_135372_(ACCENT_BLOCK_STATE_ID, 0);
		this.f_19804_.m_135372_(MODE_ID, MobMacroChunkMode.RISE.getId());
		this.f_19804_.m_135372_(SIZE_X, 1);
		this.f_19804_.m_135372_(SIZE_Y, 1);
		this.f_19804_.m_135372_(SIZE_Z, 1);
		this.f_19804_.m_135372_(BLOCK_COUNT, 1);
		this.f_19804_.m_135372_(WORLD_PATTERN_ID, MobMacroWorldPattern.ORBIT.getId());
		this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
	}

	/**
	 * A null id is stored as an empty Optional, which clears the owner.
	 */
	public void setOwnerUuid(UUID ownerUuid) {
		this.f_19804_.m_135381_(OWNER_UUID, Optional.ofNullable(ownerUuid));
	}

	public UUID getOwnerUuid() {
		return this.f_19804_.m_135370_(OWNER_UUID).orElse(null);
	}

	/**
	 * Sizes and count below 1 are raised to 1, so later cube roots and dimension math never see
	 * zero. The server refreshes its box here; clients refresh when the size values arrive through
	 * m_7350_.
	 */
	public void configureMass(BlockState primary,
	                          BlockState secondary,
	                          BlockState accent,
	                          int sizeX,
	                          int sizeY,
	                          int sizeZ,
	                          int blockCount) {
		this.f_19804_.m_135381_(PRIMARY_BLOCK_STATE_ID, Block.m_49956_(primary));
		this.f_19804_.m_135381_(SECONDARY_BLOCK_STATE_ID, Block.m_49956_(secondary));
		this.f_19804_.m_135381_(ACCENT_BLOCK_STATE_ID, Block.m_49956_(accent));
		this.f_19804_.m_135381_(SIZE_X, Math.max(1, sizeX));
		this.f_19804_.m_135381_(SIZE_Y, Math.max(1, sizeY));
		this.f_19804_.m_135381_(SIZE_Z, Math.max(1, sizeZ));
		this.f_19804_.m_135381_(BLOCK_COUNT, Math.max(1, blockCount));
		this.m_6210_();
	}

	public BlockState getPrimaryBlockState() {
		return Block.m_49803_(this.f_19804_.m_135370_(PRIMARY_BLOCK_STATE_ID));
	}

	public BlockState getSecondaryBlockState() {
		return Block.m_49803_(this.f_19804_.m_135370_(SECONDARY_BLOCK_STATE_ID));
	}

	public BlockState getAccentBlockState() {
		return Block.m_49803_(this.f_19804_.m_135370_(ACCENT_BLOCK_STATE_ID));
	}

	public int getLogicalSizeX() {
		return this.f_19804_.m_135370_(SIZE_X);
	}

	public int getLogicalSizeY() {
		return this.f_19804_.m_135370_(SIZE_Y);
	}

	public int getLogicalSizeZ() {
		return this.f_19804_.m_135370_(SIZE_Z);
	}

	public int getMassBlockCount() {
		return this.f_19804_.m_135370_(BLOCK_COUNT);
	}

	/**
	 * Largest of the three axis sizes, used for render range, orbit radius and impact radius.
	 */
	public int getLogicalMaxSpan() {
		return Math.max(this.getLogicalSizeX(), Math.max(this.getLogicalSizeY(), this.getLogicalSizeZ()));
	}

	public void setAutonomous(boolean autonomous) {
		this.autonomous = autonomous;
	}

	public boolean isAutonomous() {
		return this.autonomous;
	}

	public float getImpactStrength() {
		return this.impactStrength;
	}

	public void setSpawnGameTime(long spawnGameTime) {
		this.spawnGameTime = spawnGameTime;
	}

	public void setTimeoutTicks(int timeoutTicks) {
		this.timeoutTicks = timeoutTicks;
	}

	public MobMacroWorldPattern getWorldPattern() {
		return MobMacroWorldPattern.byId(this.f_19804_.m_135370_(WORLD_PATTERN_ID));
	}

	/**
	 * Every pattern except ORBIT counts as a storm, which widens render range, slows launch decay
	 * and strengthens impact effects.
	 */
	public boolean isStormPattern() {
		return this.getWorldPattern() != MobMacroWorldPattern.ORBIT;
	}

	/**
	 * Shorthand for a plain orbit with no vertical span, vertical rate or drift; it does not
	 * change the autonomous flag.
	 */
	public void beginRise(double holdDistance, double holdVerticalOffset, double suspensionAngle, float impactStrength) {
		this.beginRise(
				holdDistance,
				holdVerticalOffset,
				suspensionAngle,
				impactStrength,
				MobMacroWorldPattern.ORBIT,
				0.0D,
				0.0D,
				0.0D
		);
	}

	/**
	 * Negative span and drift are raised to zero; the rate keeps its sign so helix and calamity
	 * paths can climb or sink over time.
	 */
	public void beginRise(double holdDistance,
	                      double holdVerticalOffset,
	                      double suspensionAngle,
	                      float impactStrength,
	                      MobMacroWorldPattern worldPattern,
	                      double verticalSpan,
	                      double verticalRate,
	                      double driftScale) {
		this.holdDistance = holdDistance;
		this.holdVerticalOffset = holdVerticalOffset;
		this.suspensionAngle = suspensionAngle;
		this.impactStrength = impactStrength;
		this.verticalSpan = Math.max(0.0D, verticalSpan);
		this.verticalRate = verticalRate;
		this.driftScale = Math.max(0.0D, driftScale);
		this.f_19804_.m_135381_(WORLD_PATTERN_ID, worldPattern.getId());
		this.setMacroMode(MobMacroChunkMode.RISE);
	}

	/**
	 * Every mode change restarts the mode tick counter and resets physics and gravity through
	 * applyModeState. The impact flag is cleared for all other modes so a later IMPACT can apply
	 * again.
	 */
	public void setMacroMode(MobMacroChunkMode mode) {
		this.f_19804_.m_135381_(MODE_ID, mode.getId());
		this.modeTicks = 0;
		if (mode != MobMacroChunkMode.IMPACT) {
			this.impactApplied = false;
		}
		this.applyModeState(mode);
	}

	public MobMacroChunkMode getMacroMode() {
		return MobMacroChunkMode.byId(this.f_19804_.m_135370_(MODE_ID));
	}

	/**
	 * The same three modes that applyModeState treats as kinematic.
	 */
	public boolean isHeldState() {
		MobMacroChunkMode mode = this.getMacroMode();
		return mode == MobMacroChunkMode.RISE
				|| mode == MobMacroChunkMode.SUSPEND
				|| mode == MobMacroChunkMode.AIMED;
	}

	/**
	 * Velocity is set after the mode change because applyModeState would zero it only for held
	 * modes; LAUNCH is not one of them, so the velocity survives.
	 */
	public void launch(Vec3 velocity, float impactStrength) {
		this.impactStrength = impactStrength;
		this.setMacroMode(MobMacroChunkMode.LAUNCH);
		this.m_20256_(velocity);
		this.f_19864_ = true;
	}

	public void release() {
		this.setMacroMode(MobMacroChunkMode.RELEASE);
	}

	/**
	 * The mode tick counter advances on both sides, but only the server runs the state machine.
	 * Timeout is checked before owner validity, so both checks can end the chunk before any mode
	 * logic runs.
	 */
	@Override
	public void m_8119_() {
		super.m_8119_();
		this.modeTicks++;
		if (this.m_9236_().f_46443_) {
			return;
		}

		Player owner = this.resolveOwner();
		if (this.isTimedOut()) {
			this.discardWithReason(owner, "timeout");
			return;
		}
		if (!this.isOwnerValid(owner)) {
			this.discardWithReason(owner, "owner-invalid-or-inactive");
			return;
		}

		switch (this.getMacroMode()) {
			case RISE -> tickRise(owner);
			case SUSPEND -> tickSuspend(owner);
			case AIMED -> tickAimed(owner);
			case LAUNCH -> tickLaunch(owner);
			case IMPACT -> tickImpact(owner);
			case RELEASE -> tickRelease();
			default -> {
			}
		}
	}

	/**
	 * Only the server notifies the controller, before the base removal runs.
	 */
	@Override
	public void m_142687_(RemovalReason reason) {
		if (!this.m_9236_().f_46443_ && !this.removalNotified) {
			this.removalNotified = true;
			MobMacroChunkController.onChunkRemoved(this);
		}
		super.m_142687_(reason);
	}

	/**
	 * Size values can change after spawn, so the bounding box is rebuilt whenever one of them
	 * updates, including on clients.
	 */
	@Override
	public void m_7350_(EntityDataAccessor<?> data) {
		super.m_7350_(data);
		if (SIZE_X.equals(data) || SIZE_Y.equals(data) || SIZE_Z.equals(data)) {
			this.m_6210_();
		}
	}

	/**
	 * Synced values are written directly, so sizes read here are not clamped the way configureMass
	 * clamps them. Physics and gravity flags are not saved, so they are derived again from the
	 * loaded mode at the end.
	 */
	@Override
	protected void m_7378_(CompoundTag tag) {
		if (tag.m_128403_("Owner")) {
			this.setOwnerUuid(tag.m_128342_("Owner"));
		}
		this.f_19804_.m_135381_(PRIMARY_BLOCK_STATE_ID, tag.m_128451_("PrimaryBlockStateId"));
		this.f_19804_.m_135381_(SECONDARY_BLOCK_STATE_ID, tag.m_128451_("SecondaryBlockStateId"));
		this.f_19804_.m_135381_(ACCENT_BLOCK_STATE_ID, tag.m_128451_("AccentBlockStateId"));
		this.f_19804_.m_135381_(MODE_ID, tag.m_128451_("Mode"));
		this.f_19804_.m_135381_(SIZE_X, tag.m_128451_("SizeX"));
		this.f_19804_.m_135381_(SIZE_Y, tag.m_128451_("SizeY"));
		this.f_19804_.m_135381_(SIZE_Z, tag.m_128451_("SizeZ"));
		this.f_19804_.m_135381_(BLOCK_COUNT, tag.m_128451_("BlockCount"));
		this.f_19804_.m_135381_(WORLD_PATTERN_ID, tag.m_128451_("WorldPattern"));
		this.autonomous = tag.m_128471_("Autonomous");
		this.holdDistance = tag.m_128459_("HoldDistance");
		this.holdVerticalOffset = tag.m_128459_("HoldVerticalOffset");
		this.suspensionAngle = tag.m_128459_("SuspensionAngle");
		this.impactStrength = tag.m_128457_("ImpactStrength");
		this.spawnGameTime = tag.m_128454_("SpawnGameTime");
		this.timeoutTicks = tag.m_128451_("TimeoutTicks");
		this.verticalSpan = tag.m_128459_("VerticalSpan");
		this.verticalRate = tag.m_128459_("VerticalRate");
		this.driftScale = tag.m_128459_("DriftScale");
		this.m_6210_();
		this.applyModeState(this.getMacroMode());
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		if (this.getOwnerUuid() != null) {
			tag.m_128362_("Owner", this.getOwnerUuid());
		}
		tag.m_128405_("PrimaryBlockStateId", this.f_19804_.m_135370_(PRIMARY_BLOCK_STATE_ID));
		tag.m_128405_("SecondaryBlockStateId", this.f_19804_.m_135370_(SECONDARY_BLOCK_STATE_ID));
		tag.m_128405_("AccentBlockStateId", this.f_19804_.m_135370_(ACCENT_BLOCK_STATE_ID));
		tag.m_128405_("Mode", this.f_19804_.m_135370_(MODE_ID));
		tag.m_128405_("SizeX", this.getLogicalSizeX());
		tag.m_128405_("SizeY", this.getLogicalSizeY());
		tag.m_128405_("SizeZ", this.getLogicalSizeZ());
		tag.m_128405_("BlockCount", this.getMassBlockCount());
		tag.m_128405_("WorldPattern", this.f_19804_.m_135370_(WORLD_PATTERN_ID));
		tag.m_128379_("Autonomous", this.autonomous);
		tag.m_128347_("HoldDistance", this.holdDistance);
		tag.m_128347_("HoldVerticalOffset", this.holdVerticalOffset);
		tag.m_128347_("SuspensionAngle", this.suspensionAngle);
		tag.m_128350_("ImpactStrength", this.impactStrength);
		tag.m_128356_("SpawnGameTime", this.spawnGameTime);
		tag.m_128405_("TimeoutTicks", this.timeoutTicks);
		tag.m_128347_("VerticalSpan", this.verticalSpan);
		tag.m_128347_("VerticalRate", this.verticalRate);
		tag.m_128347_("DriftScale", this.driftScale);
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
	 * The range grows with the largest span. For example, an ORBIT chunk with max span 3 gives 196
	 * + 3 × 8 = 220, and a storm chunk gives 960 + 3 × 24 = 1032; the squared distance is compared
	 * against that value squared.
	 */
	@Override
	public boolean m_6783_(double distanceSqr) {
		double baseRange = this.isStormPattern() ? 960.0D : 196.0D;
		double scaledRange = baseRange + this.getLogicalMaxSpan() * (this.isStormPattern() ? 24.0D : 8.0D);
		return distanceSqr < scaledRange * scaledRange;
	}

	/**
	 * The box uses 85% of the logical size with a floor of 1. A 3×2×5 chunk gives a width of
	 * max(1, 5 × 0.85) = 4.25 and a height of max(1, 2 × 0.85) = 1.7.
	 */
	@Override
	public EntityDimensions m_6972_(Pose pose) {
		float width = Math.max(1.0F, Math.max(this.getLogicalSizeX(), this.getLogicalSizeZ()) * 0.85F);
		float height = Math.max(1.0F, this.getLogicalSizeY() * 0.85F);
		return EntityDimensions.m_20395_(width, height);
	}

	/**
	 * Moves a fraction of the way toward the hold point each tick and switches modes once close
	 * enough. The arrival test compares squared distance with 0.14 plus a mass term capped at
	 * 0.42. With 27 blocks (cube root 3) the limit is 0.14 + 0.105 = 0.245, which is about 0.49
	 * blocks.
	 */
	private void tickRise(Player owner) {
		Vec3 desired = this.autonomous ? this.getAutonomousHoldAnchor(owner) : this.getControlledHoldAnchor(owner);
		double response = this.autonomous ? this.getApproachStrength(this.isStormPattern() ? 0.14D : 0.28D) : this.getApproachStrength(0.32D);
		this.moveKinematicallyToward(desired, response);
		if (this.m_20182_().m_82557_(desired) <= 0.14D + Math.min(0.42D, this.getMassRoot() * 0.035D)) {
			this.setMacroMode(this.autonomous ? MobMacroChunkMode.SUSPEND : MobMacroChunkMode.AIMED);
		}
	}

	private void tickSuspend(Player owner) {
		this.moveKinematicallyToward(this.getAutonomousHoldAnchor(owner), this.getApproachStrength(this.isStormPattern() ? 0.12D : 0.22D));
	}

	private void tickAimed(Player owner) {
		this.moveKinematicallyToward(this.getControlledHoldAnchor(owner), this.getApproachStrength(0.24D));
	}

	/**
	 * Terrain contact is predicted by testing the box shifted by this tick's motion before moving.
	 * Living targets are tested against the box after the move, grown by 0.15.
	 */
	private void tickLaunch(Player owner) {
		Vec3 motion = this.m_20184_();
		AABB nextBox = this.m_20191_().m_82383_(motion);
		boolean terrainCollision = !this.m_9236_().m_45756_(this, nextBox);
		this.m_6478_(MoverType.SELF, motion);
		this.f_19864_ = true;

		boolean entityCollision = !this.m_9236_().m_6443_(
				LivingEntity.class,
				this.m_20191_().m_82400_(0.15D),
				this::canImpactLiving
		).isEmpty();

		// Flight ends on terrain, collision flags, ground contact, a living target or 70 ticks
		// (110 for storm patterns), whichever comes first.
		int maxFlightTicks = this.isStormPattern() ? 110 : 70;
		if (terrainCollision || this.f_19862_ || this.f_19863_ || this.m_20096_() || entityCollision || this.modeTicks >= maxFlightTicks) {
			this.setMacroMode(MobMacroChunkMode.IMPACT);
			return;
		}

		// Each tick, ORBIT chunks keep 99.2% of their motion and drop 0.012; storm chunks keep
		// 99.6% and drop 0.008, so they fly farther.
		Vec3 nextMotion = motion.m_82490_(this.isStormPattern() ? 0.996D : 0.992D)
				.m_82520_(0.0D, this.isStormPattern() ? -0.008D : -0.012D, 0.0D);
		this.m_20256_(nextMotion);
	}

	/**
	 * The flag keeps the blast to one application even if IMPACT is re-entered before the mode
	 * leaves it; the switch to RELEASE happens on the same tick.
	 */
	private void tickImpact(Player owner) {
		if (!this.impactApplied) {
			this.impactApplied = true;
			this.applyImpact(owner);
		}
		this.setMacroMode(MobMacroChunkMode.RELEASE);
	}

	/**
	 * A short delay of 4 ticks (6 for storms) after impact before the chunk discards itself.
	 */
	private void tickRelease() {
		if (this.modeTicks >= (this.isStormPattern() ? 6 : 4)) {
			this.m_146870_();
		}
	}

	/**
	 * Needs a server player owner for the damage source, cascade, audio cue and effect packet;
	 * without one, nothing is applied.
	 */
	private void applyImpact(Player owner) {
		if (!(owner instanceof ServerPlayer serverPlayer)) {
			return;
		}

		double eventScale = switch (this.getWorldPattern()) {
			case CALAMITY -> 1.42D;
			case HELIX_LEFT, HELIX_RIGHT -> 1.22D;
			case ORBIT -> 1.0D;
		};

		Vec3 impactMotion = this.m_20184_();
		// For span 3, 27 blocks, strength 1 and ORBIT: radius = max(1.75, 1.35 + 0.54 + 1.1) =
		// 2.99, and damage = 4 + 7.2 + 4.5 = 15.7.
		double radius = Math.max(1.75D, (this.getLogicalMaxSpan() * 0.45D + Math.cbrt(this.getMassBlockCount()) * 0.18D + this.impactStrength * 1.1D) * eventScale);
		float damage = (float) ((4.0D + Math.cbrt(this.getMassBlockCount()) * 2.4D + this.impactStrength * 4.5D) * eventScale);
		Vec3 origin = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.35D, 0.0D);
		AABB box = this.m_20191_().m_82400_(radius);

		// Falloff is linear in distance from the origin. A target 1.5 blocks away in the example
		// above gets a strength of 1 − 1.5/2.99 ≈ 0.50, damage of 15.7 × 0.50 ≈ 7.8 (never below
		// 40% of full damage), and slowness for 10 + floor(8 × 0.50) = 14 ticks.
		for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, box, this::canImpactLiving)) {
			Vec3 away = target.m_20182_().m_82546_(origin);
			double distanceSq = Math.max(0.01D, away.m_82556_());
			double strength = 1.0D - Math.min(1.0D, Math.sqrt(distanceSq) / radius);
			// A target sitting on the origin cannot be normalized, so it is pushed straight up
			// instead.
			Vec3 direction = away.m_82556_() < 0.0001D ? new Vec3(0.0D, 0.1D, 0.0D) : away.m_82541_();
			Vec3 knockback = direction.m_82490_((0.55D + this.impactStrength * 0.45D) * strength * eventScale)
					.m_82520_(0.0D, 0.18D + 0.18D * strength + (eventScale - 1.0D) * 0.1D, 0.0D);
			// Most of the target's existing motion is damped (to 25%, or 12% for storms) before
			// knockback is added. Fall distance and the invulnerability timer are cleared so the
			// landing does not hurt and the hit is not ignored.
			target.m_20256_(target.m_20184_().m_82490_(this.isStormPattern() ? 0.12D : 0.25D).m_82549_(knockback));
			target.f_19789_ = 0.0F;
			target.f_19864_ = true;
			target.f_19802_ = 0;
			target.m_6469_(owner.m_269291_().m_269075_(owner), damage * (float) Math.max(0.4D, strength));
			int slowDuration = 10 + Mth.m_14143_((float) (this.impactStrength * 8.0D * Math.max(0.35D, strength) * eventScale));
			// A higher amplifier needs both a close hit (strength above 0.65) and impact strength
			// of at least 2; storm patterns add one level in either case.
			int slowAmplifier = strength > 0.65D && this.impactStrength >= 2.0F
					? (this.isStormPattern() ? 2 : 1)
					: (this.isStormPattern() ? 1 : 0);
			target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slowDuration, slowAmplifier, false, false, true));
			// Storm patterns add a second effect that lasts 20 ticks longer than the slowness, at
			// the same amplifier.
			if (this.isStormPattern()) {
				target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, slowDuration + 20, Math.max(0, slowAmplifier), false, false, true));
			}
		}

		// Projectiles fired by the owner are left alone; any other live projectile in range is
		// thrown outward from the origin.
		for (Projectile projectile : this.m_9236_().m_6443_(Projectile.class, box, candidate -> candidate.m_6084_() && candidate.m_19749_() != owner)) {
			Vec3 away = projectile.m_20182_().m_82546_(origin);
			if (away.m_82556_() < 0.001D) {
				away = new Vec3(0.0D, 0.1D, 0.0D);
			}
			projectile.m_20256_(away.m_82541_().m_82490_((0.9D + this.impactStrength * 0.55D) * eventScale)
					.m_82520_(0.0D, 0.08D, 0.0D));
			projectile.f_19864_ = true;
		}

		for (ItemEntity item : this.m_9236_().m_6443_(ItemEntity.class, box, candidate -> candidate.m_6084_())) {
			Vec3 away = item.m_20182_().m_82546_(origin);
			if (away.m_82556_() < 0.0001D) {
				away = new Vec3(0.0D, 0.12D, 0.0D);
			}
			item.m_20256_(away.m_82541_().m_82490_((0.45D + this.impactStrength * 0.22D) * eventScale)
					.m_82520_(0.0D, 0.12D, 0.0D));
			item.f_19864_ = true;
		}

		// The velocity captured before the push loops goes to the controller's cascade along with
		// the origin.
		MobMacroChunkController.handleImpactCascade(serverPlayer, this, origin, impactMotion);
		MobAudioSyncController.playCue(serverPlayer, MobAudioCue.PSYCHIC_SHOCKWAVE);
		ModNetworking.sendImpactFxToTracking(
				(ServerLevel) this.m_9236_(),
				origin,
				(float) (1.8F + this.impactStrength * 0.8F * eventScale),
				this.isStormPattern() ? 12 : 8,
				this.isStormPattern() ? 3 : 2
		);
	}

	/**
	 * Skips dead entities, the owner (matched by UUID), spectators and creative players; it is
	 * used for both launch contact and the impact blast.
	 */
	private boolean canImpactLiving(LivingEntity entity) {
		if (entity == null || !entity.m_6084_()) {
			return false;
		}
		if (this.getOwnerUuid() != null && this.getOwnerUuid().equals(entity.m_20148_())) {
			return false;
		}
		if (entity instanceof Player player && (player.m_5833_() || player.m_7500_())) {
			return false;
		}
		return true;
	}

	/**
	 * Places the chunk in front of the owner's eyes along the look direction, raised by the
	 * vertical offset plus 11% of its height, with a slow side-to-side and up-down sway. The
	 * right-hand axis is the cross product of look and up; when looking straight up or down it
	 * falls back to the X axis. Holding distance grows with mass: holdDistance 4 with 27 blocks
	 * gives 4 + 3 × 0.18 = 4.54.
	 */
	private Vec3 getControlledHoldAnchor(Player owner) {
		double age = this.m_9236_().m_46467_() - this.spawnGameTime;
		double massRoot = this.getMassRoot();
		Vec3 look = owner.m_20154_();
		if (look.m_82556_() < 0.0001D) {
			look = new Vec3(0.0D, 0.0D, 1.0D);
		}
		look = look.m_82541_();
		Vec3 right = look.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
		if (right.m_82556_() < 0.0001D) {
			right = new Vec3(1.0D, 0.0D, 0.0D);
		} else {
			right = right.m_82541_();
		}
		double distance = this.holdDistance + massRoot * 0.18D;
		double lift = this.holdVerticalOffset + this.getLogicalSizeY() * 0.11D;
		double sway = (0.05D + massRoot * 0.015D) * (this.autonomous ? 0.8D : 1.0D);
		double heave = 0.04D + massRoot * 0.008D;
		Vec3 pressureOffset = right.m_82490_(Math.sin(age * 0.05D + this.suspensionAngle) * sway)
				.m_82520_(0.0D, Math.cos(age * 0.035D + this.suspensionAngle) * heave, 0.0D);
		return owner.m_146892_()
				.m_82549_(look.m_82490_(distance))
				.m_82520_(0.0D, lift, 0.0D)
				.m_82549_(pressureOffset);
	}

	private Vec3 getAutonomousHoldAnchor(Player owner) {
		return switch (this.getWorldPattern()) {
			case ORBIT -> this.getOrbitHoldAnchor(owner);
			case HELIX_LEFT, HELIX_RIGHT -> this.getHelixHoldAnchor(owner);
			case CALAMITY -> this.getCalamityHoldAnchor(owner);
		};
	}

	/**
	 * Circles the owner just above head height. Heavier chunks get a wider and slower circle: with
	 * span 3 and 27 blocks, radius = max(3.2, 2.6 + 1.02 + 0.66) = 4.28 and the rate is
	 * clamp(0.026 − 0.0054) = 0.0206 radians per tick. The instability term adds extra vertical
	 * jitter that depends on the owner's power mode.
	 */
	private Vec3 getOrbitHoldAnchor(Player owner) {
		double age = this.m_9236_().m_46467_() - this.spawnGameTime;
		double massRoot = this.getMassRoot();
		double radius = Math.max(3.2D, 2.6D + this.getLogicalMaxSpan() * 0.34D + massRoot * 0.22D);
		double angularRate = Mth.m_14008_(0.026D - massRoot * 0.0018D, 0.009D, 0.024D);
		double angle = this.suspensionAngle + age * angularRate;
		double radialPulse = 0.1D + massRoot * 0.02D;
		double verticalWave = 0.06D + massRoot * 0.012D;
		double instability = this.getInstabilityScale(owner);
		Vec3 center = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.95D + this.holdVerticalOffset, 0.0D);
		double dynamicRadius = radius + Math.sin(age * 0.024D + this.suspensionAngle) * radialPulse;
		return new Vec3(
				center.f_82479_ + Math.cos(angle) * dynamicRadius,
				center.f_82480_
						+ Math.sin(age * 0.045D + this.suspensionAngle) * verticalWave
						+ Math.cos(age * 0.11D + this.suspensionAngle * 0.7D) * instability,
				center.f_82481_ + Math.sin(angle) * dynamicRadius
		);
	}

	/**
	 * A wide spiral of at least 18 blocks around the owner, turning one way for HELIX_LEFT and the
	 * other for HELIX_RIGHT. A per-entity seed from the entity id spreads chunks across the
	 * vertical span. Height also drifts by verticalRate each tick, so a nonzero rate keeps
	 * climbing or sinking until timeout.
	 */
	private Vec3 getHelixHoldAnchor(Player owner) {
		double age = this.m_9236_().m_46467_() - this.spawnGameTime;
		double massRoot = this.getMassRoot();
		double seed = 0.5D + 0.5D * Math.sin(this.suspensionAngle * 0.71D + this.m_19879_() * 0.13D);
		double radius = Math.max(18.0D, this.holdDistance + massRoot * 0.75D + Math.sin(age * 0.010D + this.suspensionAngle) * this.driftScale * 0.32D);
		double angularRate = Mth.m_14008_(0.028D / (1.0D + massRoot * 0.18D), 0.004D, 0.024D);
		double direction = this.getWorldPattern() == MobMacroWorldPattern.HELIX_LEFT ? 1.0D : -1.0D;
		double angle = this.suspensionAngle + age * angularRate * direction;
		double rise = seed * this.verticalSpan + age * this.verticalRate;
		double yWave = Math.sin(age * 0.018D + this.suspensionAngle * 1.4D) * (0.45D + this.driftScale * 0.20D);
		Vec3 center = owner.m_20182_();
		return new Vec3(
				center.f_82479_ + Math.cos(angle) * radius,
				center.f_82480_ + this.holdVerticalOffset + rise + yWave,
				center.f_82481_ + Math.sin(angle) * radius
		);
	}

	/**
	 * Bits of the entity id split chunks into groups. Bit 0 sets the orbit direction, bit 1
	 * whether surges push outward or pull inward, bit 2 whether vertical jolts go up or down, and
	 * bit 3 the sign and size of the steady vertical drift. Raising sine and cosine to the 6th and
	 * 8th power keeps surges and jolts near zero most of the time, with brief sharp peaks.
	 */
	private Vec3 getCalamityHoldAnchor(Player owner) {
		double age = this.m_9236_().m_46467_() - this.spawnGameTime;
		double massRoot = this.getMassRoot();
		double seedA = 0.5D + 0.5D * Math.sin(this.suspensionAngle * 0.53D + this.m_19879_() * 0.17D);
		double seedB = 0.5D + 0.5D * Math.cos(this.suspensionAngle * 0.91D + this.m_19879_() * 0.11D);
		double baseRadius = Math.max(16.0D, this.holdDistance + seedA * this.driftScale * 1.4D + massRoot * 0.65D);
		// For 27 blocks the rate is 0.016 / (1 + 0.48) ≈ 0.0108, inside the clamp range of 0.0025
		// to 0.014.
		double orbitalRate = Mth.m_14008_(0.016D / (1.0D + massRoot * 0.16D), 0.0025D, 0.014D);
		double direction = ((this.m_19879_() & 1) == 0) ? 1.0D : -1.0D;
		double angle = this.suspensionAngle
				+ age * orbitalRate * direction
				+ Math.sin(age * 0.013D + this.suspensionAngle * 1.7D) * 0.85D;
		double surgePulse = Math.pow(Math.max(0.0D, Math.sin(age * 0.037D + this.suspensionAngle * 2.1D)), 6.0D);
		double rearrange = surgePulse * (6.0D + this.driftScale * 0.9D);
		double radial = baseRadius
				+ Math.sin(age * 0.009D + this.suspensionAngle * 0.8D) * this.driftScale * 0.85D
				+ Math.cos(age * 0.016D + this.suspensionAngle * 1.3D) * this.driftScale * 0.40D
				+ (((this.m_19879_() & 2) == 0) ? 1.0D : -0.65D) * rearrange;
		double swirlX = Math.sin(age * 0.011D + this.suspensionAngle * 0.6D) * this.driftScale * 0.60D;
		double swirlZ = Math.cos(age * 0.010D + this.suspensionAngle * 0.9D) * this.driftScale * 0.60D;
		double verticalJolt = Math.pow(Math.max(0.0D, Math.cos(age * 0.031D + this.suspensionAngle * 1.4D)), 8.0D)
				* (3.5D + this.driftScale * 0.30D);
		double y = owner.m_20186_()
				+ this.holdVerticalOffset
				+ seedB * this.verticalSpan
				+ Math.sin(age * 0.014D + this.suspensionAngle * 1.2D) * this.driftScale * 0.55D
				+ (((this.m_19879_() & 4) == 0) ? 1.0D : -0.35D) * verticalJolt
				+ age * this.verticalRate * (((this.m_19879_() & 8) == 0) ? 0.10D : -0.05D);
		return new Vec3(
				owner.m_20185_() + Math.cos(angle) * radial + swirlX,
				y,
				owner.m_20189_() + Math.sin(angle) * radial + swirlZ
		);
	}

	/**
	 * Heavier masses follow more slowly. With 27 blocks and a base of 0.32, the result is 0.32 /
	 * 1.16 ≈ 0.276, inside the clamp range of 0.05 to 0.30.
	 */
	private double getApproachStrength(double baseResponse) {
		return Mth.m_14008_(baseResponse / (0.86D + this.getMassRoot() * 0.10D), 0.05D, 0.30D);
	}

	/**
	 * The count is raised to at least 1 so values loaded from save data never produce a cube root
	 * of zero.
	 */
	private double getMassRoot() {
		return Math.cbrt(Math.max(1, this.getMassBlockCount()));
	}

	/**
	 * With 27 blocks, QUESTION mode gives 0.05 + 0.03 = 0.08, HUNDRED gives 0.032 + 0.024 = 0.056,
	 * other modes give 0.014 + 0.015 = 0.029, and a player with no state gives 0.02.
	 */
	private double getInstabilityScale(Player owner) {
		return MobStateAccess.get(owner)
				.map(data -> {
					if (data.getMode() == MobPowerMode.QUESTION) {
						return 0.05D + Math.min(0.10D, this.getMassRoot() * 0.01D);
					}
					if (data.getMode() == MobPowerMode.HUNDRED) {
						return 0.032D + Math.min(0.06D, this.getMassRoot() * 0.008D);
					}
					return 0.014D + Math.min(0.03D, this.getMassRoot() * 0.005D);
				})
				.orElse(0.02D);
	}

	/**
	 * Closes a fixed fraction of the remaining gap each tick: a 2-block gap at a response of 0.276
	 * moves 0.55 blocks. Velocity is zeroed so the base tick adds no drift of its own, and the
	 * hurt-marked flag pushes the new position to clients.
	 */
	private void moveKinematicallyToward(Vec3 desired, double response) {
		Vec3 delta = desired.m_82546_(this.m_20182_());
		Vec3 next = this.m_20182_().m_82549_(delta.m_82490_(Mth.m_14008_(response, 0.05D, 0.32D)));
		this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
		this.m_20256_(Vec3.f_82478_);
		this.f_19864_ = true;
	}

	private boolean isTimedOut() {
		return this.timeoutTicks > 0 && this.m_9236_().m_46467_() - this.spawnGameTime >= this.timeoutTicks;
	}

	/**
	 * Looks the owner up by UUID in this level only, so a player in another dimension resolves to
	 * null.
	 */
	private Player resolveOwner() {
		if (this.getOwnerUuid() == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
			return null;
		}
		return serverLevel.m_46003_(this.getOwnerUuid());
	}

	/**
	 * The owner must be alive, in this chunk's level, and have an active state; a missing state
	 * counts as inactive.
	 */
	private boolean isOwnerValid(Player owner) {
		if (owner == null || !owner.m_6084_() || owner.m_9236_() != this.m_9236_()) {
			return false;
		}
		return MobStateAccess.get(owner).map(data -> data.isMobActive()).orElse(false);
	}

	/**
	 * Only autonomous chunks on the server are logged; the player sees the message on the action
	 * bar. The chunk is discarded in every case.
	 */
	private void discardWithReason(Player owner, String reason) {
		if (DEBUG_DIAGNOSTICS && !this.m_9236_().f_46443_ && this.autonomous) {
			String ownerName = owner instanceof ServerPlayer serverPlayer
					? serverPlayer.m_6302_()
					: (this.getOwnerUuid() != null ? this.getOwnerUuid().toString() : "unknown");
			Determinant.LOGGER.warn(
					"[MobMacro] {} autonomous discard pattern={} reason={} mode={} blocks={}",
					ownerName,
					this.getWorldPattern().name(),
					reason,
					this.getMacroMode().name(),
					this.getMassBlockCount()
			);
			if (owner instanceof ServerPlayer serverPlayer) {
				serverPlayer.m_5661_(Component.m_237113_("[MobDbg] discard " + this.getWorldPattern().name() + ": " + reason), true);
			}
		}
		this.m_146870_();
	}

	/**
	 * Held modes pass through blocks and ignore gravity because the hold anchor positions them
	 * directly. Other modes turn physics and gravity back on so launch flight and collisions work.
	 */
	private void applyModeState(MobMacroChunkMode mode) {
		boolean kinematic = mode == MobMacroChunkMode.RISE
				|| mode == MobMacroChunkMode.SUSPEND
				|| mode == MobMacroChunkMode.AIMED;
		this.f_19794_ = kinematic;
		this.m_20242_(kinematic);
		if (kinematic) {
			this.m_20256_(Vec3.f_82478_);
		}
	}
}
