package com.example.examplemod.entity;

import com.example.examplemod.common.combat.UndertaleRuntimeCleanup;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible anchor that follows its owner's left-hand position and carries a
 * grabbed entity as its passenger, drawing a particle line between the two.
 * It discards itself when the owner is gone or after 60 ticks, releasing the
 * passenger on removal.
 */
public class GrabAnchorEntity extends Entity {

    /**
     * Null until setOwner is called or an Owner tag is loaded. Without an owner, the anchor
     * discards itself on its first server tick.
     */
    private UUID ownerId;
    private int lifeTicks = 0;

    public GrabAnchorEntity(EntityType<? extends GrabAnchorEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override protected void m_8097_() { }

    public void setOwner(Player owner) { this.ownerId = owner.m_20148_(); }

    /**
     * On the server, looks up by UUID. On the client, scans the level's player list. Returns null
     * when no player matches.
     */
    public Player getOwner() {
        if (ownerId == null) return null;
        if (m_9236_() instanceof ServerLevel sl) return (Player) sl.m_46003_(ownerId);
        for (Player p : m_9236_().m_6907_()) if (ownerId.equals(p.m_20148_())) return p;
        return null;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) ownerId = tag.m_128342_("Owner");
        // Restored so a reload does not restart the 60-tick lifetime.
        lifeTicks = tag.m_128451_("LifeTicks");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
        tag.m_128405_("LifeTicks", lifeTicks);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Incremented before the check, so the anchor ticks 60 times and is discarded on the 61st.
        lifeTicks++;
        Player owner = getOwner();
        if (owner == null || !owner.m_6084_() || lifeTicks > 60) {
            // Only the server discards. The client just returns and stops moving the anchor.
            if (!m_9236_().f_46443_) m_146870_();
            return;
        }
        // Move the anchor to the owner's left-hand position.
        Vec3 handPos = computeLeftHandPos(owner);
        m_6034_(handPos.f_82479_, handPos.f_82480_, handPos.f_82481_);

        // Simple particle line from hand to passenger's body (forearm visual).
        if (!m_9236_().f_46443_ && m_20160_() && m_146895_() != null) {
            Entity passenger = m_146895_();
            Vec3 a = m_20182_();
            Vec3 b = passenger.m_20182_().m_82520_(0, passenger.m_20206_() * 0.6, 0);
            ServerLevel sl = (ServerLevel) m_9236_();
            sl.m_8767_(ParticleTypes.f_123745_, a.f_82479_, a.f_82480_, a.f_82481_, 2, 0.05, 0.05, 0.05, 0.01);
            sl.m_8767_(ParticleTypes.f_123762_, b.f_82479_, b.f_82480_, b.f_82481_, 1, 0.08, 0.08, 0.08, 0.002);
            // Four intermediate samples between hand and passenger so the forearm
            // reads as a continuous link instead of only two endpoints.
            Vec3 d = b.m_82546_(a);
            int steps = 4;
            for (int i = 1; i <= steps; i++) {
                // t runs 0.2, 0.4, 0.6, 0.8. The endpoints are excluded because a and b already
                // get their own particles.
                double t = (double) i / (steps + 1);
                Vec3 p = a.m_82549_(d.m_82490_(t));
                sl.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.05);
            }
        }

        // Keep yaw roughly aligned for client-side arm rendering.
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Runs before the superclass removal, so the passenger is read from this anchor first. The
        // client never releases.
        if (!m_9236_().f_46443_) cleanupPassenger();
        super.m_142687_(reason);
    }

    /**
     * Release any passenger riding the anchor when the anchor leaves the world.
     */
    private void cleanupPassenger() {
        Entity passenger = m_146895_();
        if (passenger == null) return;
        // Delegate to the shared cleanup helper for grabbed entities.
        UndertaleRuntimeCleanup.releaseGrabbed(passenger);
    }

    private static Vec3 computeLeftHandPos(Player owner) {
        // Hand position is 0.6 blocks forward of the eye, 0.4 blocks to the left
        // of the look vector, and 0.45 blocks lower.
        Vec3 eye = owner.m_146892_();
        Vec3 look = owner.m_20154_().m_82541_();
        Vec3 up = new Vec3(0, 1, 0);
        // Looking straight up or down makes look parallel to up, leaving no direction for the
        // sideways offset.
        Vec3 right = look.m_82537_(up).m_82541_();
        Vec3 left = right.m_82490_(-1);
        double forward = 0.6, leftOffset = 0.4, down = 0.45;
        // For a level look of (0, 0, 1), left is (1, 0, 0), so the hand sits at eye + (0.4, -0.45,
        // 0.6).
        return eye.m_82549_(look.m_82490_(forward))
                .m_82549_(left.m_82490_(leftOffset))
                .m_82520_(0, -down, 0);
    }

    @Override public boolean m_6087_() { return false; }
    /**
     * Every damage call is refused by returning false.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
