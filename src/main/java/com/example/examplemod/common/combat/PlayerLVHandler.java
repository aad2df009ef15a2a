/*
 * Keeps a Chara player's LV (1 to 20) and kill XP in the player's persistent data, and turns LV
 * into attribute values and a damage multiplier. addKillXP adds XP, steps LV up while the stored
 * XP covers the next requirement, and calls updateStats after each step. setLV and addLV clamp the
 * level and apply it in one go. Non-Chara players read as LV 0 and XP 0, and setLV zeroes both for
 * them.
 */
package com.example.examplemod.common.combat;

import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.common.worldresponse.MercyAuraHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.fml.common.Mod;

/**
 * 恶魔玩家 LV 系统：
 * - LV 范围：1-20
 * - 每级提升生命、攻击力、移动速度
 * - 通过击杀生物获得经验，升级
 * - LV 提供伤害倍率
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlayerLVHandler {

    public static final String TAG_LV = "determinant_lv";
    public static final String TAG_XP = "determinant_lv_xp";
    public static final int MIN_LV = 1;
    public static final int MAX_LV = 20;

    /**
     * 获取玩家 LV（1-20）
     */
    public static int getLV(ServerPlayer player) {
        if (!PlayerCharacterState.isChara(player)) {
            return 0;
        }

        CompoundTag tag = player.getPersistentData();
        int lv = tag.m_128451_(TAG_LV);
        // A stored value of 0 or below is raised to 1 and written back, and one above 20 is
        // lowered to 20, so reading LV can also repair the tag.
        if (lv < MIN_LV) {
            lv = MIN_LV;
            tag.m_128405_(TAG_LV, lv);
        }
        if (lv > MAX_LV) {
            lv = MAX_LV;
            tag.m_128405_(TAG_LV, lv);
        }
        return lv;
    }

    /**
     * 获取当前 XP
     */
    public static int getXP(ServerPlayer player) {
        if (!PlayerCharacterState.isChara(player)) {
            return 0;
        }
        return player.getPersistentData().m_128451_(TAG_XP);
    }

    /**
     * 设置 LV（1-20），并更新属性
     */
    public static void setLV(ServerPlayer player, int level) {
        // For non-Chara players the requested level is ignored: LV and XP are set to 0, and stats
        // are rebuilt by PlayerCharacterState instead of updateStats.
        if (!PlayerCharacterState.isChara(player)) {
            player.getPersistentData().m_128405_(TAG_LV, 0);
            player.getPersistentData().m_128405_(TAG_XP, 0);
            PlayerCharacterState.reapplyCharacterStats(player);
            return;
        }

        // Clamps the level, e.g. 25 becomes 20 and -3 becomes 1; stored XP is left unchanged.
        level = Math.max(MIN_LV, Math.min(MAX_LV, level));
        CompoundTag tag = player.getPersistentData();
        tag.m_128405_(TAG_LV, level);
        updateStats(player, level);
    }

    /**
     * 增加 LV
     */
    public static void addLV(ServerPlayer player, int amount) {
        // Overshoot is clamped by setLV: LV 18 plus 5 gives 20, and a negative amount lowers LV.
        setLV(player, getLV(player) + amount);
    }

    /**
     * 增加 XP
     */
    public static void addKillXP(ServerPlayer player, int xpAmount) {
        if (!PlayerCharacterState.isChara(player)) {
            return;
        }

        int currentLV = getLV(player);
        // At LV 20 incoming XP is discarded without being stored, so XP does not pile up at the
        // cap.
        if (currentLV >= MAX_LV) {
            return; // 已达最高 LV
        }

        CompoundTag tag = player.getPersistentData();
        int currentXP = tag.m_128451_(TAG_XP);
        currentXP += xpAmount;

        // 检查是否可以升级
        while (currentLV < MAX_LV) {
            int requiredXP = getRequiredXPForNextLevel(currentLV);
            if (currentXP >= requiredXP) {
                currentXP -= requiredXP;
                currentLV += 1;
                tag.m_128405_(TAG_LV, currentLV);
                updateStats(player, currentLV); // 立即更新属性
            } else {
                break;
            }
        }

        tag.m_128405_(TAG_XP, currentXP);
    }

    /**
     * 获取升级所需的 XP
     */
    public static int getRequiredXPForNextLevel(int currentLV) {
        // At LV 20 the requirement becomes unreachable, which also ends the loop in addKillXP.
        // Summed over LV 1 to 19, 950 XP take a player from LV 1 to 20.
        if (currentLV >= MAX_LV) {
            return Integer.MAX_VALUE;
        }

        // 升级曲线：初期快、中期中、后期慢
        // XP 需求 = 5 + (LV-1) * 5
        // LV1→2: 5 xp
        // LV10→11: 50 xp
        // LV15→16: 75 xp
        // LV20: 无需求（已满）
        return 5 + (currentLV - 1) * 5;
    }

    /**
     * 根据 LV 计算伤害倍率
     * LV1: 1.0x
     * LV10: 1.9x
     * LV20: 2.9x
     */
    public static float getLoveDamageMultiplier(int LV) {
        // Out-of-range input is clamped, so the LV 0 that getLV returns for a non-Chara player
        // yields 1.0x through the overload below.
        LV = Math.max(MIN_LV, Math.min(MAX_LV, LV));
        return 1.0f + (LV - 1) * 0.10f; // 每级 +10% 伤害
    }

    public static float getLoveDamageMultiplier(ServerPlayer player) {
        int LV = getLV(player);
        return getLoveDamageMultiplier(LV);
    }

    /**
     * 更新生命值、攻击力、移动速度
     */
    public static void updateStats(ServerPlayer player, int LV) {
        if (!PlayerCharacterState.isChara(player)) {
            return;
        }

        // With these formulas LV 1 gives max health 22, attack 4.3 and speed 0.102; LV 20 gives
        // 60, 10.0 and 0.14. Even LV 1 is therefore above the stated bases.
        LV = Math.max(MIN_LV, Math.min(MAX_LV, LV));

        // 生命值増加：基础 20 + 每级 +2
        double maxHealth = 20.0 + (LV * 2.0);
        // Each attribute is skipped when its lookup returns null, so a missing attribute does not
        // abort the remaining updates.
        if (player.m_21051_(Attributes.f_22276_) != null) {
            player.m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
        }

        // 攻击伤害增加：基础 4.0 + 每级 +0.3
        if (player.m_21051_(Attributes.f_22281_) != null) {
            double baseDamage = 4.0 + (LV * 0.3);
            player.m_21051_(Attributes.f_22281_).m_22100_(baseDamage);
        }

        // 移动速度增加：基础 0.1 + 每级 +0.002（加性）
        if (player.m_21051_(Attributes.f_22279_) != null) {
            double baseSpeed = 0.1 + (LV * 0.002);
            player.m_21051_(Attributes.f_22279_).m_22100_(baseSpeed);
        }

        // The luck bonus also scales with LV and is handled by MercyAuraHandler.
        MercyAuraHandler.applyLuckBonus(player, LV);
        
        // 确保当前生命值不超过最大值
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }
}
