// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Anything that lives in a level: position, rotation, motion, box, flags, synced data, riders,
 * tags, Forge persistent data and attached capabilities.
 */
public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER
    }

    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot, yHeadRot, yBodyRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private EntityDimensions dimensions;
    private boolean onGround;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private boolean capsValid = true;

    /** xo: x at the start of this tick. */
    public double f_19854_;
    /** yo: y at the start of this tick. */
    public double f_19855_;
    /** zo: z at the start of this tick. */
    public double f_19856_;
    /** yRotO: yaw at the start of this tick. */
    public float f_19859_;
    /** xRotO: pitch at the start of this tick. */
    public float f_19860_;
    /** horizontalCollision: the last move was stopped sideways by a block. */
    public boolean f_19862_;
    /** verticalCollision: the last move was stopped up or down by a block. */
    public boolean f_19863_;
    /** hasImpulse: the motion was changed from outside and should be sent to clients. */
    public boolean f_19864_;
    /** fallDistance: blocks fallen since last standing on ground. */
    public float f_19789_;
    /** noPhysics: moves straight through blocks. */
    public boolean f_19794_;
    /** random: this entity's random source. */
    public final RandomSource f_19796_ = RandomSource.m_216327_();
    /** tickCount: ticks this entity has lived. */
    public int f_19797_;
    /** invulnerableTime: ticks left in which new damage is mostly ignored. */
    public int f_19802_;
    /** entityData: the values synced to clients. */
    protected final SynchedEntityData f_19804_;
    /** noCulling: drawn even when its box is out of view. */
    public boolean f_19850_;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.dimensions = type != null ? type.standinDimensions() : EntityDimensions.m_20395_(0.6F, 1.8F);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0D, 0.0D, 0.0D);
        this.gatherCapabilities();
    }

    // ---------------------------------------------------------------- hooks the subclasses fill

    /** defineSynchedData(): defines this entity's synced values with their defaults. */
    protected abstract void m_8097_();

    /** readAdditionalSaveData(tag): reads the subclass's own saved fields. */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData(tag): writes the subclass's own fields. */
    protected abstract void m_7380_(CompoundTag tag);

    /** onSyncedDataUpdated(accessor): called after a synced value changed. */
    public void m_7350_(EntityDataAccessor<?> accessor) {
    }

    // ---------------------------------------------------------------- identity

    /** getId(): the session-wide numeric id. */
    public int m_19879_() {
        return id;
    }

    /** setId(id): replaces the numeric id. */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** getUUID(): the persistent unique id. */
    public UUID m_20148_() {
        return uuid;
    }

    /** Replaces the UUID (players take their profile's id). */
    protected void standinSetUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** getType(): the entity type. */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level(): the level this entity is in. */
    public Level m_9236_() {
        return level;
    }

    /** Moves the entity into another level object (the host's dimension change). */
    public void standinSetLevel(Level level) {
        this.level = level;
    }

    /** getServer(): the server of this entity's level, or null on the client. */
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel sl ? sl.m_7654_() : null;
    }

    /** damageSources(): the level's damage source factory. */
    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    /** getRandom(): this entity's random source. */
    public RandomSource m_217043_() {
        return f_19796_;
    }

    /** getTags(): the scoreboard-style tags on this entity (live set). */
    public Set<String> m_19880_() {
        return tags;
    }

    /** Forge: the mod-writable data saved with the entity under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** The permission level this entity runs commands with (0 for non-players). */
    protected int standinPermissionLevel() {
        return 0;
    }

    /** hasPermissions(level): whether this entity's permission level reaches the given one. */
    public boolean m_20310_(int level) {
        return standinPermissionLevel() >= level;
    }

    /** A command source acting as this entity at its position, with its permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, m_20182_(), m_9236_() instanceof ServerLevel sl ? sl : null,
                standinPermissionLevel());
    }

    /** getName(): the entity's name as text (for non-players the type's path, e.g. "villager"). */
    public Component m_7755_() {
        String id = type != null ? type.standinId() : getClass().getSimpleName();
        return Component.m_237113_(id.substring(id.indexOf(':') + 1));
    }

    /** Forge: makes the attached capabilities answer again after invalidateCaps. */
    public void reviveCaps() {
        capsValid = true;
    }

    /** Forge: makes every attached capability answer empty (the entity is gone or replaced). */
    public void invalidateCaps() {
        capsValid = false;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return capsValid ? super.getCapability(cap, side) : LazyOptional.empty();
    }

    /** getScoreboardName(): the name used in commands (the UUID for non-players). */
    public String m_6302_() {
        return uuid.toString();
    }

    // ---------------------------------------------------------------- position and box

    /** getX(): x coordinate. */
    public double m_20185_() {
        return x;
    }

    /** getY(): y coordinate (feet). */
    public double m_20186_() {
        return y;
    }

    /** getZ(): z coordinate. */
    public double m_20189_() {
        return z;
    }

    /** position(): the entity's position. */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** blockPosition(): the block the entity's feet are in. */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** setPos(x, y, z): moves the entity there and rebuilds its box. */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = boxAt(x, y, z);
    }

    /** moveTo(x, y, z, yaw, pitch): places the entity with a rotation, with no in-between step. */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.f_19859_ = yaw;
        this.f_19860_ = pitch;
    }

    /** getBoundingBox(): the collision box. */
    public AABB m_20191_() {
        return bb;
    }

    /** setBoundingBox(box): replaces the box until the next position change. */
    public void m_20011_(AABB box) {
        this.bb = box;
    }

    /** getBoundingBoxForCulling(): the box the renderer tests against the view. */
    public AABB m_6921_() {
        return m_20191_();
    }

    /** getDimensions(pose): width and height for a pose. */
    public EntityDimensions m_6972_(Pose pose) {
        return type != null ? type.standinDimensions() : dimensions;
    }

    /** The pose the dimensions are asked for. */
    protected Pose standinPose() {
        return Pose.STANDING;
    }

    /** refreshDimensions(): asks m_6972_ again and rebuilds the box. */
    public void m_6210_() {
        this.dimensions = m_6972_(standinPose());
        this.bb = boxAt(x, y, z);
    }

    /** The box width. */
    public float standinWidth() {
        return dimensions.width;
    }

    /** getBbHeight(): box height. */
    public float m_20206_() {
        return dimensions.height;
    }

    /** getEyeHeight(): eye height above the feet. */
    public float m_20192_() {
        return dimensions.height * 0.85F;
    }

    /** getEyePosition(): the eye point. */
    public Vec3 m_146892_() {
        return new Vec3(x, y + m_20192_(), z);
    }

    private AABB boxAt(double x, double y, double z) {
        double hw = dimensions.width / 2.0D;
        return new AABB(x - hw, y, z - hw, x + hw, y + dimensions.height, z + hw);
    }

    /** distanceToSqr(point): squared distance from the position to a point. */
    public double m_20238_(Vec3 p) {
        return m_20275_(p.f_82479_, p.f_82480_, p.f_82481_);
    }

    /** distanceToSqr(x, y, z): squared distance from the position to a point. */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceToSqr(entity): squared distance between the two positions. */
    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    // ---------------------------------------------------------------- rotation

    /** getYRot(): yaw in degrees (0 faces +z, 90 faces -x). */
    public float m_146908_() {
        return yRot;
    }

    /** setYRot(yaw): sets the yaw. */
    public void m_146922_(float yaw) {
        this.yRot = yaw;
    }

    /** getXRot(): pitch in degrees (positive looks down). */
    public float m_146909_() {
        return xRot;
    }

    /** setXRot(pitch): sets the pitch. */
    public void m_146926_(float pitch) {
        this.xRot = pitch;
    }

    /** setYHeadRot(yaw): sets the head yaw. */
    public void m_5616_(float yaw) {
        this.yHeadRot = yaw;
    }

    /** The head yaw. */
    public float standinHeadYaw() {
        return yHeadRot;
    }

    /** setYBodyRot(yaw): sets the body yaw. */
    public void m_5618_(float yaw) {
        this.yBodyRot = yaw;
    }

    /** The body yaw. */
    public float standinBodyYaw() {
        return yBodyRot;
    }

    /** getLookAngle(): unit vector of the view direction from yaw and pitch. */
    public Vec3 m_20154_() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        double c = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * c, -Math.sin(pitch), Math.cos(yaw) * c);
    }

    /** pick(range, partialTick, fluids): the first block hit along the view within range. */
    public HitResult m_19907_(double range, float partialTick, boolean fluids) {
        Vec3 eye = m_146892_();
        Vec3 end = eye.m_82549_(m_20154_().m_82490_(range));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
    }

    // ---------------------------------------------------------------- motion

    /** getDeltaMovement(): motion per tick. */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement(motion): sets the motion per tick. */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** setDeltaMovement(x, y, z): sets the motion per tick. */
    public void m_20334_(double mx, double my, double mz) {
        this.deltaMovement = new Vec3(mx, my, mz);
    }

    /** push(x, y, z): adds to the motion. */
    public void m_5997_(double mx, double my, double mz) {
        this.deltaMovement = deltaMovement.m_82520_(mx, my, mz);
        this.f_19864_ = true;
    }

    /** onGround(): standing on a block after the last move. */
    public boolean m_20096_() {
        return onGround;
    }

    /** isNoGravity(): gravity is off. */
    public boolean m_20068_() {
        return noGravity;
    }

    /** setNoGravity(flag): turns gravity off or on. */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /**
     * move(type, motion): moves by the motion, stopped by non-air blocks unless noPhysics; sets
     * the collision and on-ground flags and the fall distance.
     */
    public void m_6478_(MoverType type, Vec3 motion) {
        if (f_19794_) {
            m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_);
            f_19862_ = false;
            f_19863_ = false;
            onGround = false;
            return;
        }
        double hw = dimensions.width / 2.0D;
        double[] box = {x - hw, y, z - hw, x + hw, y + dimensions.height, z + hw};
        double dy = clipAxis(1, motion.f_82480_, box);
        box[1] += dy;
        box[4] += dy;
        double dx = clipAxis(0, motion.f_82479_, box);
        box[0] += dx;
        box[3] += dx;
        double dz = clipAxis(2, motion.f_82481_, box);
        box[2] += dz;
        box[5] += dz;
        boolean hitX = dx != motion.f_82479_;
        boolean hitZ = dz != motion.f_82481_;
        f_19862_ = hitX || hitZ;
        f_19863_ = dy != motion.f_82480_;
        onGround = f_19863_ && motion.f_82480_ < 0.0D;
        m_6034_(x + dx, y + dy, z + dz);
        if (hitX || hitZ || f_19863_) {
            deltaMovement = new Vec3(hitX ? 0.0D : deltaMovement.f_82479_,
                    f_19863_ ? 0.0D : deltaMovement.f_82480_, hitZ ? 0.0D : deltaMovement.f_82481_);
        }
        if (onGround) {
            standinLanded(f_19789_);
            f_19789_ = 0.0F;
        } else if (dy < 0.0D) {
            f_19789_ -= (float) dy;
        }
    }

    /** Called when a move ends on the ground after falling the given distance. */
    protected void standinLanded(float fallDistance) {
    }

    /** How far the box can go along one axis (0 x, 1 y, 2 z) before entering a non-air block. */
    private double clipAxis(int axis, double amount, double[] box) {
        if (amount == 0.0D) {
            return 0.0D;
        }
        final double eps = 1.0E-7D;
        int a = axis, b = (axis + 1) % 3, c = (axis + 2) % 3;
        int bMin = (int) Math.floor(box[b] + eps), bMax = (int) Math.floor(box[b + 3] - eps);
        int cMin = (int) Math.floor(box[c] + eps), cMax = (int) Math.floor(box[c + 3] - eps);
        if (amount > 0.0D) {
            int from = (int) Math.floor(box[a + 3] - eps) + 1;
            int to = (int) Math.floor(box[a + 3] + amount - eps);
            for (int layer = from; layer <= to; layer++) {
                if (layerSolid(a, layer, b, bMin, bMax, c, cMin, cMax)) {
                    return Math.max(0.0D, layer - box[a + 3]);
                }
            }
        } else {
            int from = (int) Math.floor(box[a] + eps) - 1;
            int to = (int) Math.floor(box[a] + amount + eps);
            for (int layer = from; layer >= to; layer--) {
                if (layerSolid(a, layer, b, bMin, bMax, c, cMin, cMax)) {
                    return Math.min(0.0D, (layer + 1) - box[a]);
                }
            }
        }
        return amount;
    }

    private boolean layerSolid(int a, int layer, int b, int bMin, int bMax, int c, int cMin, int cMax) {
        int[] p = new int[3];
        p[a] = layer;
        for (int i = bMin; i <= bMax; i++) {
            for (int j = cMin; j <= cMax; j++) {
                p[b] = i;
                p[c] = j;
                if (!level.m_8055_(new BlockPos(p[0], p[1], p[2])).m_60795_()) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- flags

    /** isInvisible(): not drawn. */
    public boolean m_20145_() {
        return invisible;
    }

    /** setInvisible(flag): hides or shows the entity. */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** setInvulnerable(flag): refuses all damage but out-of-world damage. */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Whether the invulnerable flag is set. */
    public boolean standinInvulnerable() {
        return invulnerable;
    }

    /** isShiftKeyDown(): sneaking. */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown(flag): starts or stops sneaking. */
    public void m_20260_(boolean down) {
        if (this.shiftKeyDown != down) {
            this.shiftKeyDown = down;
            m_6210_();
        }
    }

    /** isPickable(): can be hit by the crosshair. */
    public boolean m_6087_() {
        return false;
    }

    /** shouldRenderAtSqrDistance(distSqr): near enough to be drawn at this squared distance. */
    public boolean m_6783_(double distSqr) {
        double d = Math.max(1.0D, (dimensions.width + dimensions.height) / 2.0D) * 64.0D;
        return distSqr < d * d;
    }

    /** m_142391_(): whether the entity is written with the world; the mod's debris masses answer false. */
    public boolean m_142391_() {
        return true;
    }

    /** getAddEntityPacket(): the packet that makes clients create this entity (the host mirrors instead). */
    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }

    // ---------------------------------------------------------------- life

    /** isAlive(): not removed. */
    public boolean m_6084_() {
        return removalReason == null;
    }

    /** isRemoved(): has left its level. */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** remove(reason): takes the entity out of its level, dropping riders and vehicle. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) {
            return;
        }
        this.removalReason = reason;
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.m_8127_();
        }
        if (vehicle != null) {
            m_8127_();
        }
        level.standinEntities().remove(this);
    }

    /** discard(): removes the entity without a death. */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** hurt(source, amount): plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** kill(): removes the entity (living ones die of out-of-world damage). */
    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    // ---------------------------------------------------------------- riding

    /** isVehicle(): has riders. */
    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    /** getFirstPassenger(): the first rider, or null. */
    public Entity m_146895_() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    /** The vehicle, or null. */
    public Entity standinVehicle() {
        return vehicle;
    }

    /** startRiding(vehicle, force): mounts the vehicle, leaving any other first. */
    public boolean m_7998_(Entity newVehicle, boolean force) {
        if (newVehicle == this || newVehicle == null) {
            return false;
        }
        if (vehicle != null) {
            m_8127_();
        }
        this.vehicle = newVehicle;
        newVehicle.passengers.add(this);
        standinFollowVehicle();
        return true;
    }

    /** stopRiding(): leaves the vehicle. */
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** Puts a rider on top of its vehicle. */
    protected void standinFollowVehicle() {
        if (vehicle != null) {
            m_6034_(vehicle.x, vehicle.y + vehicle.m_20206_(), vehicle.z);
            deltaMovement = Vec3.f_82478_;
            f_19789_ = 0.0F;
        }
    }

    // ---------------------------------------------------------------- tick

    /** tick(): one game tick; saves the previous position and rotation and counts the tick. */
    public void m_8119_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (vehicle != null) {
            if (vehicle.m_213877_()) {
                m_8127_();
            } else {
                standinFollowVehicle();
            }
        }
    }

    // ---------------------------------------------------------------- save and load

    /** saveWithoutId(tag): writes position, motion, rotation, flags, tags, Forge data, caps and the subclass data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        CompoundTag tagSet = new CompoundTag();
        for (String t : tags) {
            tagSet.m_128379_(t, true);
        }
        tag.m_128365_("Tags", tagSet);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.copyTag());
        }
        tag.m_128365_("ForgeCaps", serializeCaps());
        m_7380_(tag);
        return tag;
    }

    /** load(tag): reads what m_20240_ wrote. */
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        yRot = tag.m_128457_("Yaw");
        xRot = tag.m_128457_("Pitch");
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        tags.clear();
        if (tag.m_128441_("Tags")) {
            tags.addAll(tag.m_128469_("Tags").keys());
        }
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData");
        }
        if (tag.m_128441_("ForgeCaps")) {
            deserializeCaps(tag.m_128469_("ForgeCaps"));
        }
        m_7378_(tag);
    }

    // ---------------------------------------------------------------- client mirror

    /**
     * Host hook: makes this client copy match its server entity (id, UUID, position, previous
     * position, rotation, motion, synced values, tick count, flags, removal).
     */
    public void standinMirrorFrom(Entity server) {
        this.id = server.id;
        this.uuid = server.uuid;
        this.x = server.x;
        this.y = server.y;
        this.z = server.z;
        this.bb = server.bb;
        this.dimensions = server.dimensions;
        this.f_19854_ = server.f_19854_;
        this.f_19855_ = server.f_19855_;
        this.f_19856_ = server.f_19856_;
        this.yRot = server.yRot;
        this.xRot = server.xRot;
        this.f_19859_ = server.f_19859_;
        this.f_19860_ = server.f_19860_;
        this.yHeadRot = server.yHeadRot;
        this.yBodyRot = server.yBodyRot;
        this.deltaMovement = server.deltaMovement;
        this.f_19804_.standinCopyFrom(server.f_19804_);
        this.f_19797_ = server.f_19797_;
        this.onGround = server.onGround;
        this.f_19862_ = server.f_19862_;
        this.f_19863_ = server.f_19863_;
        this.f_19789_ = server.f_19789_;
        this.f_19794_ = server.f_19794_;
        this.f_19850_ = server.f_19850_;
        this.noGravity = server.noGravity;
        this.invisible = server.invisible;
        this.invulnerable = server.invulnerable;
        this.shiftKeyDown = server.shiftKeyDown;
        this.removalReason = server.removalReason;
        this.tags.clear();
        this.tags.addAll(server.tags);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
