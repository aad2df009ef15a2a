/*
 * Implements a netherite-tier sword with a GeckoLib model whose power scales with an LV value kept
 * in the player's persistent data. A melee hit from a player for whom PlayerCharacterState.isChara
 * holds advances a per-stack combo counter, sends the step to that player, and adds LV-based bonus
 * damage with lifesteal. Using the item runs the selected ability out of up to four, unlocked at
 * LV 5, 10, 15 and 20, behind one shared cooldown tick also stored in persistent data. The
 * abilities move the player, spawn entities, damage along segments, and write grab and void-line
 * keys into player data for later ticks. An inventory tick draws aura particles, and the client
 * renderer is built by reflection on first request.
 */
package com.example.examplemod.common.item;

import com.example.examplemod.Determinant;
import com.example.examplemod.abilities.KnifeFinishers;
import com.example.examplemod.abilities.SpecialHellAbility;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.common.combat.ImpactFlashRules;
import com.example.examplemod.entity.GrabAnchorEntity;
import com.example.examplemod.entity.KnifeActorEntity;
import com.example.examplemod.entity.RiftSeamEntity;
import com.example.examplemod.network.ModNetworking;
import com.example.examplemod.registry.ModEntities;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class RealKnifeItem extends SwordItem implements GeoItem {

    /**
     * Per-item GeckoLib cache; returned unchanged by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Public so other classes can read the same LV key. It lives in the player's persistent data,
     * not in the item stack.
     */
    public static final String TAG_LV = "determinant_lv";
    /**
     * Holds an absolute game-time tick. use() refuses abilities until the level time reaches it.
     */
    private static final String TAG_ABILITY_CD = "real_knife_ability_cd";
    public static final String TAG_SELECTED_ABILITY = "real_knife_selected_ability";
    /**
     * Grab keys are written into player persistent data by Soul Reaver, and only when its anchor
     * entity was created.
     */
    private static final String TAG_GRAB_TICKS = "det_grab_ticks";
    private static final String TAG_GRAB_ANCHOR = "det_grab_anchor_uuid";
    private static final String TAG_GRAB_TARGET = "det_grab_target_uuid";
    /**
     * Combo keys are stored in the stack's own tag, so each knife keeps its own combo.
     */
    private static final String TAG_COMBO_STEP = "det_combo_step";
    private static final String TAG_COMBO_TIME = "det_combo_time";

    private static final int COMBO_MAX = 4;
    /**
     * Largest allowed gap in game ticks between hits that still continues the combo; the check is
     * strictly greater than.
     */
    private static final int COMBO_WINDOW_TICKS = 14;

    private static int getComboStep(ItemStack stack) {
        return stack.m_41784_().m_128451_(TAG_COMBO_STEP);
    }

    private static void setComboStep(ItemStack stack, int step) {
        stack.m_41784_().m_128405_(TAG_COMBO_STEP, step);
    }

    private static long getComboTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_COMBO_TIME);
    }

    private static void setComboTime(ItemStack stack, long time) {
        stack.m_41784_().m_128356_(TAG_COMBO_TIME, time);
    }

    /**
     * Returns the new step, from 1 to COMBO_MAX. Example: step 2 last hit at tick 100, hit at 110,
     * gap 10 ≤ 14, so the result is 3. Step 4 with a gap of 5 gives 5, which wraps to 1. Any gap
     * over 14 restarts at 1.
     */
    private static int advanceCombo(ItemStack stack, long gameTime) {
        long last = getComboTime(stack);
        int step = getComboStep(stack);
        // Guards against a negative stored value. A missing tag reads as 0, so a new stack starts
        // at step 1.
        if (step < 0) step = 0;
        if (gameTime - last > COMBO_WINDOW_TICKS) {
            step = 0;
        }
        step++;
        if (step > COMBO_MAX) {
            step = 1;
        }
        setComboStep(stack, step);
        // Time is stored on every hit, so the window always counts from the latest hit, not from
        // the start of the combo.
        setComboTime(stack, gameTime);
        return step;
    }

    /**
     * Ability indices match the selected-ability tag, the switch in use(), and the names arrays in
     * the action-bar methods.
     */
    public static final int ABILITY_DASH = 0;
    public static final int ABILITY_SOUL_REAVER = 1;
    public static final int ABILITY_VOID_LINE = 2;
    public static final int ABILITY_SPECIAL_HELL = 3;

    public RealKnifeItem(Item.Properties props) {
        super(Tiers.NETHERITE, 3, -2.4F, props);
    }

    /**
     * Always returns the superclass result. The extra effects run only when the f_46443_ flag of
     * the attacker's level is clear, the attacker is a ServerPlayer, and the target passes
     * m_6084_.
     */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        boolean base = super.m_7579_(stack, target, attacker);
        if (!attacker.m_9236_().f_46443_
                && attacker instanceof ServerPlayer player
                && target.m_6084_()) {
            if (!PlayerCharacterState.isChara(player)) {
                return base;
            }
            ServerLevel sl = player.m_284548_();
            // The combo advances only for Chara players, because the early return above skips it
            // for everyone else.
            int comboStep = advanceCombo(stack, attacker.m_9236_().m_46467_());
            com.example.examplemod.network.ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new com.example.examplemod.network.KnifeSlashComboS2CPacket(comboStep));
            // Step 4 counts as a finisher worth 8 style. Steps 1 to 3 give 3 each.
            com.example.examplemod.common.chara.CharaStyleHandler.addStyle(player, comboStep >= COMBO_MAX ? 8 : 3, comboStep >= COMBO_MAX ? "FINISHER" : "HIT");
            com.example.examplemod.common.chara.CharaDialogueHandler.trySpeak(player, com.example.examplemod.common.chara.CharaDialogueTrigger.COMBAT_HIT);
            int lv = player.getPersistentData().m_128451_(TAG_LV);
            if (lv > 0) {
                // Worked values: LV 9 gives 9; LV 12 gives 12 + 5 = 17; LV 15 gives 15 + 5 + 8 =
                // 28.
                float extra = lv; // +1 damage per LV
                if (lv >= 10) extra += 5f;
                if (lv >= 15) extra += 8f;
                DamageSource src = sl.m_269111_().m_269075_(player);
                // Zeroed right before a second damage call is made on the same target within this
                // hit.
                target.f_19802_ = 0;
                boolean bonusHit = target.m_6469_(src, extra);
                ImpactFlashRules.maybeSend(player, target, extra, comboStep);
                // Heals a quarter of the bonus, and only if the bonus call returned true. At LV 12
                // that is 17 × 0.25 = 4.25.
                if (bonusHit) player.m_5634_(extra * 0.25f); // lifesteal
                if (lv >= 10) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, true)); // Slowness II for 2s
                }
            }
        }
        return base;
    }

    /**
     * Particle aura. It runs only when the level's f_46443_ flag is set, the opposite of the
     * server-side branches elsewhere in this class, and only while the stack is selected or is the
     * m_21206_ stack.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (!level.f_46443_) return;
        if (entity instanceof Player player) {
            boolean holdingThis = selected || player.m_21206_() == stack;
            if (!holdingThis) return;
            // This level comes from the m_21233_ value, not from TAG_LV. Example: 40 gives
            // round(20 / 2) = 10. Values below 20 clamp to 0.
            int lv = (int) Math.max(0, Math.round((player.m_21233_() - 20.0) / 2.0));
            if (lv < 10) return;
            double x = player.m_20185_();
            double y = player.m_20186_();
            double z = player.m_20189_();

            // Ring particle count grows with level and caps at 20. Level 10 gives 11; level 28 and
            // up give 20.
            int count = Math.min(6 + (lv / 2), 20);
            for (int i = 0; i < count; i++) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
                double radius = 0.6 + level.f_46441_.m_188500_() * 0.2;
                double px = x + Math.cos(angle) * radius;
                double pz = z + Math.sin(angle) * radius;
                double py = y + 0.9 + (level.f_46441_.m_188500_() * 0.4 - 0.2);
                level.m_7106_(ParticleTypes.f_123744_, px, py, pz, 0.0, 0.01, 0.0);
            }

            // Four small particles sit 0.6 blocks ahead horizontally at height 1.2. Only the x and
            // z parts of the look vector are used.
            Vec3 look = player.m_20154_();
            double kx = x + look.f_82479_ * 0.6;
            double ky = y + 1.2;
            double kz = z + look.f_82481_ * 0.6;
            for (int i = 0; i < 4; i++) {
                double s = 0.08;
                level.m_7106_(ParticleTypes.f_123797_, kx + (level.f_46441_.m_188500_() - 0.5) * s, ky + (level.f_46441_.m_188500_() - 0.5) * s, kz + (level.f_46441_.m_188500_() - 0.5) * s, 0.0, 0.02, 0.0);
            }
        }
    }

    /**
     * Ability activation. All real work requires a ServerPlayer in a ServerLevel; the client
     * branch returns at once.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19098_(stack);
        if (player instanceof ServerPlayer sPlayer && level instanceof ServerLevel sLevel) {
            // A non-Chara player only gets a message. Selection is requested only if none has been
            // made yet.
            if (!PlayerCharacterState.isChara(sPlayer)) {
                sPlayer.m_5661_(Component.m_237113_("Choose first.").m_130940_(ChatFormatting.DARK_RED), true);
                if (!PlayerCharacterState.hasSelected(sPlayer)) {
                    PlayerCharacterState.requestSelection(sPlayer);
                }
                return InteractionResultHolder.m_19092_(stack, false);
            }
            CompoundTag data = sPlayer.getPersistentData();
            int lv = data.m_128451_(TAG_LV);
            // Below LV 5 nothing unlocks, so this return comes before getMaxUnlockedAbility could
            // return -1.
            if (lv < 5) return InteractionResultHolder.m_19098_(stack);
            int maxUnlocked = getMaxUnlockedAbility(lv);
            if (maxUnlocked < 0) return InteractionResultHolder.m_19098_(stack);

            long now = sLevel.m_46467_();
            long cdUntil = data.m_128454_(TAG_ABILITY_CD);
            // One cooldown covers all four abilities, so using any of them blocks the others.
            if (now < cdUntil) {
                long ticksLeft = cdUntil - now;
                // Shown only when the remaining ticks are a whole number of seconds. With 60 left
                // the bar shows 3s; with 59 nothing is shown, but the use is still refused.
                if (ticksLeft % 20 == 0) {
                    sPlayer.m_5661_(Component.m_237113_("Ability on cooldown (" + (ticksLeft / 20) + "s)").m_130940_(ChatFormatting.GRAY), true);
                }
                return InteractionResultHolder.m_19098_(stack);
            }

            int selectedAbility = data.m_128451_(TAG_SELECTED_ABILITY);
            // Out-of-range or not-yet-unlocked choices fall back to the dash. Example: index 3
            // stored at LV 15, where maxUnlocked is 2, runs ability 0.
            if (selectedAbility < 0 || selectedAbility > maxUnlocked) selectedAbility = 0;

            switch (selectedAbility) {
                case 0 -> {
                    // The finisher gets the nearest aimed target within 3.3, which may be null.
                    // The dash start runs only when no finisher fired.
                    LivingEntity target = findBestTarget(sLevel, sPlayer, 3.3);
                    boolean didFinisher = KnifeFinishers.tryExecute(sLevel, sPlayer, target, lv);
                    if (!didFinisher) {
                        doDashSlashStart(sLevel, sPlayer, lv);
                    }
                    // Base cooldown 80 ticks. scaledCooldown can shorten it.
                    data.m_128356_(TAG_ABILITY_CD, now + scaledCooldown(sPlayer, 80));
                    com.example.examplemod.common.chara.CharaStyleHandler.addStyle(sPlayer, 8, "ERASURE");
                    com.example.examplemod.common.chara.CharaDialogueHandler.trySpeak(sPlayer, com.example.examplemod.common.chara.CharaDialogueTrigger.ERASURE_STEP);
                }
                case 1 -> {
                    // Soul Reaver needs a target within 2.2. A miss returns before any cooldown is
                    // set, so it can be retried at once.
                    LivingEntity target = findBestTarget(sLevel, sPlayer, 2.2);
                    if (target == null) {
                        sPlayer.m_5661_(Component.m_237113_("Get closer.").m_130940_(ChatFormatting.DARK_RED), true);
                        com.example.examplemod.common.chara.CharaDialogueHandler.trySpeak(sPlayer, com.example.examplemod.common.chara.CharaDialogueTrigger.SOUL_REAVER_FAIL);
                        return InteractionResultHolder.m_19092_(stack, false);
                    }
                    // Hidden left arm, invulnerability frames and the lock key all share the same
                    // 25-tick span, measured from now.
                    com.example.examplemod.network.ModNetworking.sendHideLeftArm(sPlayer, 25);
                    com.example.examplemod.common.combat.DeterminantIFrames.grant(sPlayer, 25);
                    data.m_128356_("det_soulreaver_lock_until", now + 25L);
                    // If the anchor cannot be created, the target is not grabbed and no grab keys
                    // are written. The knife actor below is still spawned and the cooldown still
                    // applies.
                    GrabAnchorEntity anchor = ModEntities.GRAB_ANCHOR.get().m_20615_(sLevel);
                    if (anchor != null) {
                        anchor.setOwner(sPlayer);
                        anchor.m_6034_(sPlayer.m_20185_(), sPlayer.m_20186_(), sPlayer.m_20189_());
                        sLevel.m_7967_(anchor);
                        // The target goes through these calls in this order and is then tied to
                        // the anchor with the force flag set.
                        target.m_8127_();
                        com.example.examplemod.common.combat.UndertaleRuntimeCleanup.markGrabbed(target);
                        target.m_20242_(true);
                        target.m_7998_(anchor, true);
                        ServerLevel sl = sLevel;
                        Vec3 tp = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
                        sl.m_8767_(ParticleTypes.f_123745_, tp.f_82479_, tp.f_82480_, tp.f_82481_, 25, 0.25, 0.25, 0.25, 0.02);
                        sl.m_8767_(ParticleTypes.f_123762_, tp.f_82479_, tp.f_82480_, tp.f_82481_, 12, 0.20, 0.20, 0.20, 0.01);
                        sl.m_8767_(ParticleTypes.f_123797_, tp.f_82479_, tp.f_82480_, tp.f_82481_, 14, 0.20, 0.20, 0.20, 0.25);
                        sl.m_6263_(null, tp.f_82479_, tp.f_82480_, tp.f_82481_, SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.8f);
                        com.example.examplemod.network.ModNetworking.sendImpactFxToTracking(sl, tp, 0.6f, 6, 2);
                        // 18 grab ticks, plus both UUIDs, so later ticks can find the anchor and
                        // the target again by id.
                        data.m_128405_(TAG_GRAB_TICKS, 18);
                        data.m_128362_(TAG_GRAB_ANCHOR, anchor.m_20148_());
                        data.m_128362_(TAG_GRAB_TARGET, target.m_20148_());
                    }
                    KnifeActorEntity actor = ModEntities.KNIFE_ACTOR.get().m_20615_(sLevel);
                    if (actor != null) {
                        actor.setOwner(sPlayer);
                        actor.setTarget(target);
                        sLevel.m_7967_(actor);
                    }
                    // Base cooldown 160 ticks.
                    data.m_128356_(TAG_ABILITY_CD, now + scaledCooldown(sPlayer, 160));
                    com.example.examplemod.common.chara.CharaStyleHandler.addStyle(sPlayer, 12, "REAVER");
                    com.example.examplemod.common.chara.CharaDialogueHandler.trySpeak(sPlayer, com.example.examplemod.common.chara.CharaDialogueTrigger.SOUL_REAVER);
                }
                case 2 -> {
                    // Void Line has no target requirement and always sets a 200-tick base
                    // cooldown.
                    doVoidLineSlash(sLevel, sPlayer, lv);
                    data.m_128356_(TAG_ABILITY_CD, now + scaledCooldown(sPlayer, 200));
                    com.example.examplemod.common.chara.CharaStyleHandler.addStyle(sPlayer, 12, "VOID LINE");
                    com.example.examplemod.common.chara.CharaDialogueHandler.trySpeak(sPlayer, com.example.examplemod.common.chara.CharaDialogueTrigger.VOID_LINE_CAST);
                }
                case 3 -> {
                    // Only this case sets no cooldown if its inner check fails.
                    if (lv >= 20) {
                        SpecialHellAbility.start(sLevel, sPlayer, lv);
                        data.m_128356_(TAG_ABILITY_CD, now + scaledCooldown(sPlayer, 500));
                        com.example.examplemod.common.chara.CharaStyleHandler.addStyle(sPlayer, 25, "SPECIAL HELL");
                    }
                }
            }
            // Runs after every branch except the Soul Reaver miss, reminding the player which
            // ability is selected.
            showAbilityActionBar(sPlayer, selectedAbility, lv);
            return InteractionResultHolder.m_19092_(stack, false);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Returns the highest unlocked index for the LV, or -1 below 5. Each threshold unlocks
     * everything below it.
     */
    private int getMaxUnlockedAbility(int lv) {
        if (lv >= 20) return ABILITY_SPECIAL_HELL;
        if (lv >= 15) return ABILITY_VOID_LINE;
        if (lv >= 10) return ABILITY_SOUL_REAVER;
        if (lv >= 5) return ABILITY_DASH;
        return -1;
    }

    /**
     * The index must be 0 to 3, or the names lookup throws. The unlocked flag repeats the LV
     * thresholds of getMaxUnlockedAbility.
     */
    private void showAbilityActionBar(ServerPlayer player, int index, int lv) {
        String[] names = {"LV 5 - ERASURE STEP", "LV 10 - SOUL REAVER", "LV 15 - VOID LINE", "LV 20 - SPECIAL HELL"};
        boolean unlocked = (index == 0 && lv >= 5) || (index == 1 && lv >= 10) || (index == 2 && lv >= 15) || (index == 3 && lv >= 20);
        Component msg = unlocked
                ? Component.m_237113_("Selected: " + names[index]).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)
                : Component.m_237113_("Locked: " + names[index]).m_130940_(ChatFormatting.DARK_GRAY);
        player.m_5661_(msg, true);
    }

    /**
     * Static copy with the same text and colours, callable without an item instance.
     */
    public static void showAbilityActionBarStatic(ServerPlayer player, int index, int lv) {
        String[] names = {"LV 5 - ERASURE STEP", "LV 10 - SOUL REAVER", "LV 15 - VOID LINE", "LV 20 - SPECIAL HELL"};
        boolean unlocked = (index == 0 && lv >= 5) || (index == 1 && lv >= 10) || (index == 2 && lv >= 15) || (index == 3 && lv >= 20);
        Component msg = unlocked
                ? Component.m_237113_("Selected: " + names[index]).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)
                : Component.m_237113_("Locked: " + names[index]).m_130940_(ChatFormatting.DARK_GRAY);
        player.m_5661_(msg, true);
    }

    /**
     * Candidates come from the player's bounding box grown by range on each side. They are then
     * kept only if they are within a cone of about 69.5° from the look direction (dot ≥ 0.35). The
     * nearest by eye-to-eye distance wins, or null if none qualify.
     */
    private static LivingEntity findBestTarget(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        AABB box = player.m_20191_().m_82400_(range);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, e -> e.m_6084_() && e != player)) {
            Vec3 to = e.m_146892_().m_82546_(eye);
            double dist = to.m_82553_();
            // Skips entities whose eyes coincide with the player's, where the direction would
            // divide by almost zero.
            if (dist < 0.001) continue;
            Vec3 dir = to.m_82490_(1.0 / dist);
            double dot = dir.m_82526_(look);
            // Example: a target straight to the side has dot 0 and is rejected; one 45° off has
            // about 0.71 and is kept.
            if (dot < 0.35) continue;
            if (dist < bestDist) { bestDist = dist; best = e; }
        }
        return best;
    }

    private void doDashSlashStart(ServerLevel level, ServerPlayer player, int lv) {
        if (level.f_46443_) return;
        Vec3 look = player.m_20154_().m_82541_();
        // Horizontal dash speed. LV 5 gives 1.75 and LV 10 gives 2.0. Vertical velocity is set to
        // 0.
        double speed = 1.5 + 0.05 * lv;
        player.m_20334_(look.f_82479_ * speed, 0.0, look.f_82481_ * speed);
        player.f_19864_ = true;
        double px = player.m_20185_();
        double py = player.m_20186_() + 1.0;
        double pz = player.m_20189_();
        level.m_8767_(ParticleTypes.f_123797_, px, py, pz, 80, 1.0, 0.6, 1.0, 0.35);
        level.m_8767_(ParticleTypes.f_123744_, px, py, pz, 120, 1.0, 0.6, 1.0, 0.02);
        level.m_6263_(null, px, player.m_20186_(), pz, SoundEvents.f_12317_, net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 1.6f);
    }

    /**
     * Fires an instant line hit, clears blocks along it, spawns a seam entity, and stores a
     * delayed detonation in player data. Nothing here waits for the delay.
     */
    private void doVoidLineSlash(ServerLevel level, ServerPlayer player, int lv) {
        if (level.f_46443_) return;

        Vec3 look = player.m_20154_().m_82541_();

        // --- Instant line hit ---
        Vec3 start = player.m_20182_().m_82520_(0, player.m_20192_(), 0).m_82549_(look.m_82490_(0.5));
        // At LV 15 the line reaches 40.5 blocks and does 32.5 line damage.
        double maxLength = 18.0 + lv * 1.5;
        Vec3 end = start.m_82549_(look.m_82490_(maxLength));

        double lineRadius = 1.2;
        float lineDamage = 10.0f + 1.5f * lv;
        applyLineDamage(level, player, start, end, lineRadius, lineDamage);

        // Clear blocks along the line, except the player's own block
        BlockPos playerBlock = player.m_20183_();
        // Samples every 0.5 blocks from distance 1.0 up to maxLength, so a block on the line can
        // be sampled more than once.
        double step = 0.5;
        for (double d = 1.0; d <= maxLength; d += step) {
            Vec3 pos = start.m_82549_(look.m_82490_(d));
            BlockPos bPos = BlockPos.m_274446_(pos);
            // The block containing the player's feet is never cleared, even if the line passes
            // through it.
            if (bPos.equals(playerBlock)) continue;
            if (!level.m_46859_(bPos)) {
                level.m_46961_(bPos, false);
            }
        }

        // --- Rift seam trail entity ---
        RiftSeamEntity seam = ModEntities.RIFT_SEAM.get().m_20615_(level);
        if (seam != null) {
            int life = 16;
            // Seam width grows 0.01 per LV, capped at +0.25. LV 15 gives 0.5; LV 25 and up give
            // 0.6.
            double seamWidth = 0.35 + Math.min(0.25, lv * 0.01);
            seam.init(start, end, life, seamWidth);
            level.m_7967_(seam);
        }

        // --- Charged Void Line (delayed detonation anchored at A/B) ---
        CompoundTag data = player.getPersistentData();
        // The detonation parameters are only written here. The delayed blast is driven from these
        // stored values, not from this call.
        int delayTicks = 40; // ~2s before detonation
        data.m_128347_("det_voidline_ax", start.f_82479_);
        data.m_128347_("det_voidline_ay", start.f_82480_);
        data.m_128347_("det_voidline_az", start.f_82481_);
        data.m_128347_("det_voidline_bx", end.f_82479_);
        data.m_128347_("det_voidline_by", end.f_82480_);
        data.m_128347_("det_voidline_bz", end.f_82481_);
        // Charged-line width, capped at +0.35. LV 15 gives 0.4. Detonation damage at LV 15 is 45 +
        // 90 = 135.
        double width = 0.25 + Math.min(0.35, lv * 0.01);
        data.m_128347_("det_voidline_width", width);
        // The trail outlasts the delay by 18 ticks: 58 in total. The same 18 is sent with the FX
        // packet.
        data.m_128405_("det_voidline_trail_ticks", delayTicks + 18);
        data.m_128405_("det_voidline_detonate_delay", delayTicks);
        data.m_128405_("det_voidline_detonate_fired", 0);
        data.m_128347_("det_voidline_detonate_radius", 13.5);
        data.m_128350_("det_voidline_detonate_damage", 45.0f + 6.0f * lv);
        data.m_128350_("det_voidline_detonate_power", 2.8f);
        // Reset the line-damage flag
        data.m_128405_("det_voidline_damage_done", 0);

        // Send the line FX to tracking clients
        ModNetworking.sendCharaVoidLineFxToTracking(level, start, end, (float) width, delayTicks, 18, 2.8f);

        // --- Sound ---
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12558_, net.minecraft.sounds.SoundSource.PLAYERS, 1.6f, 0.65f);
    }

    /**
     * Places the given number of dust points evenly on a circle perpendicular to forward. With 8
     * points they sit 45° apart.
     */
    private static void spawnRedShockRing(ServerLevel level, Vec3 center, Vec3 forward, double radius, int points, DustParticleOptions dust) {
        Vec3 dir = forward.m_82541_();
        Vec3 up = new Vec3(0, 1, 0);
        // When forward is nearly vertical, world up is swapped for the x axis, so the cross
        // product below does not collapse to zero.
        if (Math.abs(dir.m_82526_(up)) > 0.95) up = new Vec3(1, 0, 0);
        Vec3 right = dir.m_82537_(up).m_82541_();
        // right and realUp form a unit basis across forward, so the ring keeps its radius
        // whichever way forward points.
        Vec3 realUp = right.m_82537_(dir).m_82541_();
        for (int i = 0; i < points; i++) {
            double ang = Math.PI * 2.0 * (i / (double) points);
            Vec3 offset = right.m_82490_(Math.cos(ang) * radius).m_82549_(realUp.m_82490_(Math.sin(ang) * radius));
            Vec3 p = center.m_82549_(offset);
            level.m_8767_(dust, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * Scatters sparks in a flat patch across forward: ±0.6 along right and ±0.175 along realUp.
     */
    private static void spawnDirectionalSparks(ServerLevel level, Vec3 center, Vec3 forward, int count, DustParticleOptions core, DustParticleOptions soft) {
        Vec3 dir = forward.m_82541_();
        Vec3 up = new Vec3(0, 1, 0);
        if (Math.abs(dir.m_82526_(up)) > 0.95) up = new Vec3(1, 0, 0);
        Vec3 right = dir.m_82537_(up).m_82541_();
        Vec3 realUp = right.m_82537_(dir).m_82541_();
        for (int i = 0; i < count; i++) {
            double r1 = (level.f_46441_.m_188500_() - 0.5) * 1.2;
            double r2 = (level.f_46441_.m_188500_() - 0.5) * 0.35;
            Vec3 p = center.m_82549_(right.m_82490_(r1)).m_82549_(realUp.m_82490_(r2));
            // About 65% of sparks use the core dust; the rest use the soft dust.
            DustParticleOptions d = (level.f_46441_.m_188501_() < 0.65f) ? core : soft;
            level.m_8767_(d, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * Damages and pushes every living entity except the owner whose mid-height point is within
     * radius of segment a to b.
     */
    private static void applyLineDamage(ServerLevel level, ServerPlayer owner, Vec3 a, Vec3 b, double radius, float damage) {
        // This wide box is only a cheap prefilter. The exact distance test below decides who is
        // hit.
        AABB box = new AABB(a, b).m_82400_(radius + 1.0);
        DamageSource src = level.m_269111_().m_269075_(owner);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, ent -> ent != owner && ent.m_6084_())) {
            // Compares squared distances. For radius 1.2 the limit is 1.44.
            double distSq = distanceSqPointToSegment(e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0), a, b);
            if (distSq > radius * radius) continue;
            e.m_6469_(src, damage);
            // The push uses the entity's feet position. If that lies on the line, the push points
            // away from the owner instead.
            Vec3 closest = closestPointOnSegment(e.m_20182_(), a, b);
            Vec3 pushDir = e.m_20182_().m_82546_(closest);
            if (pushDir.m_82556_() < 1.0e-6) pushDir = e.m_20182_().m_82546_(owner.m_20182_());
            pushDir = pushDir.m_82541_();
            // The push is 0.25 horizontally plus a fixed 0.1 upward. The vertical part of the
            // direction is ignored.
            e.m_5997_(pushDir.f_82479_ * 0.25, 0.1, pushDir.f_82481_ * 0.25);
        }
    }

    /**
     * Projects p onto the segment and clamps the parameter to 0 to 1. Example: a = (0,0,0), b =
     * (10,0,0), p = (12,1,0) gives t = 1.2, clamped to 1, so the result is 4 + 1 = 5.
     */
    private static double distanceSqPointToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double abLenSq = ab.m_82556_();
        // A segment of near-zero length is treated as the point a.
        if (abLenSq < 1.0e-9) return p.m_82557_(a);
        double t = p.m_82546_(a).m_82526_(ab) / abLenSq;
        if (t < 0) t = 0; if (t > 1) t = 1;
        Vec3 proj = a.m_82549_(ab.m_82490_(t));
        return p.m_82557_(proj);
    }

    /**
     * Same clamped projection as distanceSqPointToSegment, but returns the point itself.
     */
    private static Vec3 closestPointOnSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double abLenSq = ab.m_82556_();
        if (abLenSq < 1.0e-9) return a;
        double t = p.m_82546_(a).m_82526_(ab) / abLenSq;
        if (t < 0) t = 0; if (t > 1) t = 1;
        return a.m_82549_(ab.m_82490_(t));
    }

    /**
     * The box is a cube of side 2 × radius around center. Every entity that passes m_6084_ inside
     * it, the caster included, gets the effect.
     */
    private static void playImpactFrame(ServerLevel level, Vec3 center, double radius) {
        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        List<LivingEntity> affected = level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_);
        for (LivingEntity e : affected) {
            // Same effect type as the LV-10 hit, but lasting 4 ticks at amplifier 4, with both
            // boolean flags false.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 4, 4, false, false));
        }
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    /**
     * In absolute mode cooldowns drop to 35%, with a floor of 10 ticks. Examples: 80 → 28, 500 →
     * 175, 20 → 7, raised to 10.
     */
    private static long scaledCooldown(ServerPlayer player, int ticks) {
        if (com.example.examplemod.common.chara.CharaAbsoluteMode.isActive(player)) {
            return Math.max(10, Math.round(ticks * 0.35f));
        }
        return ticks;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * No animation controllers are registered.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and reused afterwards. If building
                // fails, the field stays null and the next request tries again.
                if (renderer == null) {
                    renderer = createRenderer();
                }
                return renderer;
            }

            private BlockEntityWithoutLevelRenderer createRenderer() {
                // Loads the renderer class by name through its no-argument constructor, so this
                // item class has no compile-time reference to it.
                try {
                    return (BlockEntityWithoutLevelRenderer) Class
                            .forName("com.example.examplemod.client.render.RealKnifeItemRenderer")
                            .getDeclaredConstructor()
                            .newInstance();
                } catch (ReflectiveOperationException e) {
                    Determinant.LOGGER.error("Failed to construct RealKnifeItemRenderer", e);
                    // On failure the error is logged and null is returned as the custom renderer.
                    return null;
                }
            }
        });
    }
}
