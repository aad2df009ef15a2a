/*
 * Grants the rewards of a mercy aura and raises the mercy score from gentle actions. tick advances
 * MercyTracker and then re-applies a luck modifier. Hurt events register damaged neutral mobs as
 * spare candidates and may calm the mob once per player-mob pair. Interact events award mercy for
 * feeding animals, caring for pets and approaching villagers, and at love 16 or more they block
 * villager interaction entirely. Whether the aura holds is always decided by
 * MercyTracker.hasMercyAura, from love together with the stored score.
 */
package com.example.examplemod.common.worldresponse;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class MercyAuraHandler {
    /**
     * A fixed UUID lets the same modifier be found and removed on each call, so the bonus never
     * stacks.
     */
    private static final UUID MERCY_LUCK_MODIFIER_ID = UUID.fromString("91114f33-2b58-4b60-9824-8c9f04129b41");
    private static final String MERCY_LUCK_MODIFIER_NAME = "Determinant mercy aura luck";

    private MercyAuraHandler() {
    }

    public static void tick(ServerPlayer player, int love) {
        MercyTracker.tick(player);
        applyLuckBonus(player, love);
    }

    public static void applyLuckBonus(ServerPlayer player, int love) {
        AttributeInstance luck = player.m_21051_(Attributes.f_22286_);
        if (luck == null) {
            return;
        }

        // The modifier is removed first and re-added only while the aura still holds. The bonus
        // therefore follows the current love and score on every tick and vanishes once the aura is
        // lost or the bonus is not positive.
        luck.m_22120_(MERCY_LUCK_MODIFIER_ID);
        if (!MercyTracker.hasMercyAura(player, love)) {
            return;
        }

        double amount = WorldResponseProfile.mercyLuckBonus(love);
        if (amount <= 0) {
            return;
        }

        luck.m_22118_(new AttributeModifier(
                MERCY_LUCK_MODIFIER_ID,
                MERCY_LUCK_MODIFIER_NAME,
                amount,
                AttributeModifier.Operation.ADDITION
        ));
    }

    public static void clearLuckBonus(ServerPlayer player) {
        AttributeInstance luck = player.m_21051_(Attributes.f_22286_);
        if (luck != null) {
            luck.m_22120_(MERCY_LUCK_MODIFIER_ID);
        }
    }

    public static void onLivingHurt(LivingHurtEvent event, ServerPlayer attacker, int love) {
        LivingEntity victim = event.getEntity();
        if (victim == attacker) {
            return;
        }

        if (victim instanceof NeutralMob) {
            // The victim is recorded as a spare candidate before the forgiveness check, so it is
            // registered even when forgiveness is skipped.
            MercyTracker.noteDamagedNeutral(attacker, victim);
            tryNeutralForgiveness(attacker, love, victim);
        }
    }

    private static void tryNeutralForgiveness(ServerPlayer player, int love, LivingEntity victim) {
        if (!(victim instanceof Mob mob)) {
            return;
        }

        // This passes when the player has the aura or when love is 3 or lower. For example, love 2
        // without the aura proceeds, while love 5 without the aura stops here.
        if (!MercyTracker.hasMercyAura(player, love) && love > 3) {
            return;
        }

        if (WorldResponseUtil.isOwnedByPlayer(victim, player)) {
            return;
        }

        // The marker is stored on the victim and keyed by the attacker's UUID, so each player gets
        // one forgiveness roll per mob. It is set before the roll, so a failed roll is never
        // retried.
        String marker = "determinant_mercy_used_" + player.m_20148_();
        if (victim.getPersistentData().m_128471_(marker)) {
            return;
        }

        victim.getPersistentData().m_128379_(marker, true);

        if (player.m_217043_().m_188500_() <= WorldResponseProfile.NEUTRAL_FORGIVENESS_CHANCE) {
            WorldResponseUtil.clearAnger(victim);
            mob.m_6710_(null);
        }
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event, ServerPlayer player, int love) {
        if (player.m_9236_().f_46443_) {
            return;
        }

        if (!(event.getTarget() instanceof LivingEntity target)) {
            return;
        }

        ItemStack held = event.getItemStack();

        // A tamed Animal can earn both the feeding and the pet-care award from one interaction.
        // Each award uses its own reason, so each has its own cooldown key.
        if (target instanceof Animal animal) {
            if (!held.m_41619_() && animal.m_6898_(held)) {
                MercyTracker.addMercy(player, 2, animal, "fed_animal");
            }
        }

        if (target instanceof TamableAnimal pet) {
            if (pet.m_21824_() && pet.m_21830_(player) && !held.m_41619_()) {
                MercyTracker.addMercy(player, 2, pet, "cared_for_pet");
            }
        }

        if (target instanceof AbstractVillager villager) {
            // At love 16 or more the interaction is cancelled with FAIL, the villager is sent
            // fleeing and no mercy is awarded.
            if (love >= 16) {
                DreadAuraHandler.forceVillagerRefusal(villager, player);
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                player.m_5661_(Component.m_237113_("They will not trade with you."), true);
                return;
            }

            // Every villager interaction that is not refused awards 1 mercy, limited by
            // MercyTracker's per-villager cooldown.
            MercyTracker.addMercy(player, 1, villager, "peaceful_trade_attempt");

            if (MercyTracker.hasMercyAura(player, love)) {
                applySafeTradeDiscount(villager, love);
            }
        }
    }

    private static void applySafeTradeDiscount(AbstractVillager villager, int love) {
        if (!(villager instanceof Villager)) {
            return;
        }

        int discount = WorldResponseProfile.mercyTradeDiscount(love);
        // Only a negative discount is applied; zero or positive leaves offers unchanged.
        if (discount >= 0) {
            return;
        }

        for (MerchantOffer offer : villager.m_6616_()) {
            int current = offer.m_45377_();
            // An offer is lowered to the discount only when its current value is higher. With a
            // discount of -3, a value of 0 becomes -3, while -5 stays as it is.
            if (current > discount) {
                offer.m_45359_(discount);
            }
        }
    }
}
