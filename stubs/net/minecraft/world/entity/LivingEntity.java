// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** An entity with health, effects, stats, hands and plain walking physics. */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private float absorption;
    private float lastHurt;
    private int hurtTime;
    private int fireTicks;
    private boolean jumping;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private ItemStack mainHand = ItemStack.standinEmpty();
    private ItemStack offHand = ItemStack.standinEmpty();

    /** yBodyRotO: body yaw at the start of this tick. */
    public float f_20884_;
    /** yHeadRotO: head yaw at the start of this tick. */
    public float f_20886_;
    /** xxa: sideways input (-1..1, positive to the left). */
    public float f_20900_;
    /** zza: forward input (-1..1). */
    public float f_20902_;
    /** swinging: the arm swing is playing. */
    public boolean f_20911_;
    /** Stand-in: ticks since the swing started. */
    private int swingTicks;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Attribute a : new Attribute[]{Attributes.f_22276_, Attributes.f_22279_, Attributes.f_22281_, Attributes.f_22286_}) {
            attributes.put(a, new AttributeInstance(a, standinBaseAttribute(a)));
        }
        this.health = m_21233_();
    }

    /** The base value this kind of entity starts with for a stat. */
    protected double standinBaseAttribute(Attribute attribute) {
        return attribute == Attributes.f_22279_ ? 0.25D : attribute.standinDefault();
    }

    /** defineSynchedData(): defines this entity's synced values with their defaults. */
    @Override
    protected void m_8097_() {
    }

    /** readAdditionalSaveData(tag): reads the subclass's own saved fields. */
    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            health = tag.m_128457_("Health");
        }
        absorption = tag.m_128457_("AbsorptionAmount");
    }

    /** addAdditionalSaveData(tag): writes the subclass's own fields. */
    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
    }

    // ---------------------------------------------------------------- health

    /** getHealth(): current health. */
    public float m_21223_() {
        return health;
    }

    /** setHealth(value): sets health, kept between 0 and max health. */
    public void m_21153_(float value) {
        this.health = Math.max(0.0F, Math.min(m_21233_(), value));
    }

    /** getMaxHealth(): the max-health stat. */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** heal(amount): adds health while alive. */
    public void m_5634_(float amount) {
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    /** getAbsorptionAmount(): extra hearts used up before health. */
    public float m_6103_() {
        return absorption;
    }

    /** isAlive(): not removed and health above 0. */
    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    /** Whether it has died (health 0 and no listener kept it alive). */
    public boolean standinIsDead() {
        return dead;
    }

    /** getArmorValue(): armour points; the stand-in has no armour items, so 0. */
    public int m_21230_() {
        return 0;
    }

    /** setRemainingFireTicks(ticks): ticks left burning (the stand-in has no fire; it is only kept). */
    public void m_7311_(int ticks) {
        this.fireTicks = ticks;
    }

    /** setLastHurtByMob(entity): remembers (or with null forgets) who last hurt it. */
    public void m_6703_(LivingEntity entity) {
        this.lastHurtByMob = entity;
    }

    // ---------------------------------------------------------------- damage

    /**
     * hurt(source, amount): posts LivingAttackEvent (cancelled: false), honours invulnerable time,
     * posts LivingHurtEvent (amount may change; cancelled: false), applies resistance, takes
     * absorption then health; at 0 health posts LivingDeathEvent (cancelled: it lives on) or dies.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || health <= 0.0F) {
            return false;
        }
        boolean bypass = source.standinType().standinBypassesInvulnerability();
        if (!bypass && (standinInvulnerable() || standinIgnoresDamage(source))) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        float dealt = amount;
        if (f_19802_ > 10 && !bypass) {
            if (amount <= lastHurt) {
                return false;
            }
            dealt = amount - lastHurt;
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            hurtTime = 10;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, dealt);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return false;
        }
        dealt = hurt.getAmount();
        MobEffectInstance resistance = effects.get(MobEffects.f_19606_);
        if (resistance != null && !bypass) {
            dealt *= Math.max(0.0F, 1.0F - 0.2F * (resistance.standinAmplifier() + 1));
        }
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) {
            lastHurtByMob = attacker;
        }
        if (dealt <= 0.0F) {
            return true;
        }
        float fromAbsorption = Math.min(absorption, dealt);
        absorption -= fromAbsorption;
        dealt -= fromAbsorption;
        health = Math.max(0.0F, health - dealt);
        if (health <= 0.0F) {
            if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
                return true;
            }
            standinDie(source);
        }
        return true;
    }

    /** Whether this entity shrugs off the damage (players in creative or spectator). */
    protected boolean standinIgnoresDamage(DamageSource source) {
        return false;
    }

    /** Death after LivingDeathEvent was not cancelled: a non-player leaves the level, a player stays dead for the host to respawn. */
    /** Stand-in: starts an arm swing (an attack click), playing for 6 ticks. */
    public void standinSwing() {
        f_20911_ = true;
        swingTicks = 0;
    }

    protected void standinDie(DamageSource source) {
        dead = true;
        health = 0.0F;
        if (!(this instanceof net.minecraft.world.entity.player.Player)) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    /** kill(): deals out-of-world damage that gets through every protection but the event listeners. */
    @Override
    public void m_6074_() {
        m_6469_(m_269291_().standinOutOfWorld(), Float.MAX_VALUE);
    }

    @Override
    protected void standinLanded(float fallDistance) {
        if (fallDistance > 3.0F && !m_9236_().f_46443_) {
            m_6469_(m_269291_().standinFall(), (float) Math.ceil(fallDistance - 3.0F));
        }
    }

    // ---------------------------------------------------------------- stats and effects

    /** getAttribute(stat): this entity's instance of the stat, or null when it has none. */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** getAttributeValue(stat): the stat's value with modifiers (slowness and weakness included). */
    public double m_21133_(Attribute attribute) {
        AttributeInstance inst = attributes.get(attribute);
        double v = inst == null ? 0.0D : inst.standinValue();
        if (attribute == Attributes.f_22279_ && effects.containsKey(MobEffects.f_19597_)) {
            v *= Math.max(0.0D, 1.0D - 0.15D * (effects.get(MobEffects.f_19597_).standinAmplifier() + 1));
        }
        if (attribute == Attributes.f_22281_ && effects.containsKey(MobEffects.f_19613_)) {
            v = Math.max(0.0D, v - 4.0D * (effects.get(MobEffects.f_19613_).standinAmplifier() + 1));
        }
        return v;
    }

    /** addEffect(instance): adds the effect, or replaces one of the same kind that is weaker or shorter. */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.standinEffect());
        if (old != null && old.standinAmplifier() > instance.standinAmplifier()) {
            return false;
        }
        if (old != null && old.standinAmplifier() == instance.standinAmplifier()
                && old.standinDuration() >= instance.standinDuration()) {
            return false;
        }
        effects.put(instance.standinEffect(), instance);
        return true;
    }

    /** hasEffect(effect): the effect is active. */
    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    // ---------------------------------------------------------------- hands

    /** getItemInHand(hand): the stack held in that hand. */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    /** getMainHandItem(): the stack in the main hand. */
    public ItemStack m_21205_() {
        return mainHand;
    }

    /** getOffhandItem(): the stack in the off hand. */
    public ItemStack m_21206_() {
        return offHand;
    }

    /** Puts a stack in a hand. */
    public void standinSetItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    // ---------------------------------------------------------------- sight and movement

    /** hasLineOfSight(entity): no non-air block between the two eye points. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    /** setJumping(flag): jump on the next tick while on ground. */
    public void m_6862_(boolean jumping) {
        this.jumping = jumping;
    }

    /** tick(): base tick, then effects, timers and walking physics. */
    @Override
    public void m_8119_() {
        f_20884_ = standinBodyYaw();
        f_20886_ = standinHeadYaw();
        super.m_8119_();
        if (f_19802_ > 0) {
            f_19802_--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (fireTicks > 0) {
            fireTicks--;
        }
        if (f_20911_ && ++swingTicks >= 6) {
            f_20911_ = false;
        }
        for (MobEffect effect : new ArrayList<>(effects.keySet())) {
            if (!effects.get(effect).standinTick()) {
                effects.remove(effect);
            }
        }
        if (m_213877_() || health <= 0.0F) {
            return;
        }
        standinAiStep();
        if (standinVehicle() == null) {
            standinTravel();
        }
    }

    /** What the entity decides each tick before moving (mobs walk and look here). */
    protected void standinAiStep() {
    }

    /** Walking physics: input, jump, move with collision, then gravity and friction. */
    protected void standinTravel() {
        Vec3 m = m_20184_();
        float strafe = f_20900_, forward = f_20902_;
        if (strafe != 0.0F || forward != 0.0F) {
            double len = Math.max(1.0D, Math.sqrt(strafe * strafe + forward * forward));
            double accel = (m_20096_() ? m_21133_(Attributes.f_22279_) * 0.98D : 0.02D) / len;
            double yaw = Math.toRadians(m_146908_());
            double sin = Math.sin(yaw), cos = Math.cos(yaw);
            m = m.m_82520_((strafe * cos - forward * sin) * accel, 0.0D, (forward * cos + strafe * sin) * accel);
        }
        if (jumping && m_20096_()) {
            m = new Vec3(m.f_82479_, 0.42D, m.f_82481_);
        }
        m_20256_(m);
        m_6478_(MoverType.SELF, m);
        m = m_20184_();
        double y = m.f_82480_;
        if (!m_20068_()) {
            y -= 0.08D;
        }
        double friction = m_20096_() ? 0.546D : 0.91D;
        m_20334_(m.f_82479_ * friction, y * 0.98D, m.f_82481_ * friction);
    }

    /** The client copy also takes health, stats, effects and hands. */
    @Override
    public void standinMirrorFrom(Entity server) {
        super.standinMirrorFrom(server);
        if (server instanceof LivingEntity le) {
            for (Map.Entry<Attribute, AttributeInstance> e : le.attributes.entrySet()) {
                attributes.get(e.getKey()).standinCopyFrom(e.getValue());
            }
            this.health = le.health;
            this.absorption = le.absorption;
            this.dead = le.dead;
            this.hurtTime = le.hurtTime;
            this.f_19802_ = le.f_19802_;
            this.f_20884_ = le.f_20884_;
            this.f_20886_ = le.f_20886_;
            this.f_20911_ = le.f_20911_;
            this.effects.clear();
            for (Map.Entry<MobEffect, MobEffectInstance> e : le.effects.entrySet()) {
                this.effects.put(e.getKey(), e.getValue().standinCopy());
            }
            this.mainHand = le.mainHand.standinCopy();
            this.offHand = le.offHand.standinCopy();
        }
    }
}
