/*
 * Each server tick of a player runs three independent countdowns in a fixed order: the look lock
 * kept in persistent data, the death-refusal sequence tracked by DeathRefusalHandler, and the
 * aftermath counter. The sequence counter advances by one per tick from whatever value the handler
 * holds. It fires one-off steps when the counter equals 55, 70, 192, 195 and 220. At 280 or beyond
 * it sends reset packets and asks the handler to finish instead of advancing.
 */
package com.example.examplemod.common.tick;

import com.example.examplemod.common.combat.DeathRefusalHandler;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tick-обработчик для эксплозии "Отрицание смерти".
 *
 * <p>Каждый серверный тик игрока отсчитывает блокировку взгляда,
 * ведёт серверную часть цинематика и отсчитывает аффтершок.
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RefusalExplosionTicker {

	private static final String TAG_LOOK_LOCK = "death_refusal_look_lock";

	private RefusalExplosionTicker() {}

	@SubscribeEvent
	public static void onTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		if (!(event.player instanceof ServerPlayer player)) return;
		if (!(player.m_9236_() instanceof ServerLevel level)) return;

		// 1. Контроль взгляда (сервер → клиент через пакет)
		tickLookLock(player);

		// 2. Серверная часть цинематика эксплозии
		tickDeathRefusalSequence(level, player);

		// 3. Серверный тик аффтершока
		tickAftermath(player);
	}

	// ════════════════════════════════════════════════════════════════════════
	//  Контроль взгляда
	// ════════════════════════════════════════════════════════════════════════

	private static void tickLookLock(ServerPlayer player) {
		// The lock holds remaining ticks, and only the step from 1 to 0 sends the release packet
		// and removes the key, so a value of 3 releases on the third tick.
		int lookLock = player.getPersistentData().m_128451_(TAG_LOOK_LOCK);
		if (lookLock <= 0) return;

		lookLock--;
		if (lookLock == 0) {
			// Время вышло — снимаем блокировку на клиенте
			ModNetworking.sendForceLook(player, false, 0, 0);
			player.getPersistentData().m_128473_(TAG_LOOK_LOCK);
		} else {
			// Сервер только отсчитывает тайминг.
			player.getPersistentData().m_128405_(TAG_LOOK_LOCK, lookLock);
		}
	}

	private static void tickDeathRefusalSequence(ServerLevel level, ServerPlayer player) {
		if (!DeathRefusalHandler.isSequenceActive(player)) return;
		int t = DeathRefusalHandler.getSequenceTick(player);

		// Замораживаем игрока
		player.m_20334_(0, 0, 0);
		player.f_19864_ = true;
		player.f_19789_ = 0f;
		// The invulnerability counter is raised to at least 20 but never lowered, and the two
		// 8-tick effects are reapplied each tick, so the freeze holds only while the sequence
		// keeps ticking.
		player.f_19802_ = Math.max(player.f_19802_, 20);

		player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 8, 4, false, false));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 8, 0, false, false));

		// ── t=70: VFX ──────────────────────────────────────────────────────
		if (t == 70) {
			DeathRefusalHandler.sendCinematicVfx(player);
		}
		// ── t=55: Возвращаем здоровье
		else if (t == 55) {
			// Health is raised to 40% of m_21233_ only when it is below that and is capped at
			// m_21233_: with 20 max, 3 becomes 8 while 12 stays 12.
			float targetHealth = Math.max(player.m_21223_(), player.m_21233_() * 0.4f);
			player.m_21153_(Math.min(player.m_21233_(), targetHealth));
		}
		// ── t=192: Геймплейная эксплозия (серверная часть) ────────────────
		else if (t == 192) {
			DeathRefusalHandler.applyGameplayDetonation(player);
		}
			// ── t=195: Запуск override ─────────────────────────────────────────
		else if (t == 195) {
			DeathRefusalHandler.startOverride(player);
		}
		// ── t=220: Очистить субтитры ──────────────────────────────────────
		else if (t == 220) {
			ModNetworking.sendCinematicSubtitle(player, "", 1, 0);
		}
		// ── t=280: Конец ──────────────────────────────────────────────────
		else if (t >= 280) {
			// Any value at or past 280 ends the sequence, so a counter that starts beyond 280
			// still finishes, and the return skips the increment below.
			ModNetworking.sendForceLook(player, false, 0, 0);
			ModNetworking.sendCinematicInputLock(player, 0);
			ModNetworking.sendCinematicBars(player, 0);
			ModNetworking.sendCinematicSubtitle(player, "", 1, 0);
			ModNetworking.sendCutscene(player, "", 0);
			DeathRefusalHandler.finishSequence(player);
			return;
		}

		// The steps above match exact values, so they depend on the counter moving by exactly one
		// per tick.
		DeathRefusalHandler.setSequenceTick(player, t + 1);
	}

	// ════════════════════════════════════════════════════════════════════════
	//  Серверный тик аффтершока
	// ════════════════════════════════════════════════════════════════════════

	private static void tickAftermath(ServerPlayer player) {
		// Counts down by one per tick and stops at zero, with no action of its own when zero is
		// reached.
		int after = DeathRefusalHandler.getAfter(player);
		if (after <= 0) return;
		after--;
		DeathRefusalHandler.setAfter(player, after);
	}
}
