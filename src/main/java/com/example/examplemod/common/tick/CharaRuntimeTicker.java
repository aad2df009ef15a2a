/*
 * Runs per-player server logic for players whose state marks them as Chara, once per player tick
 * at the END phase. Each tick it advances the style, absolute-mode and presence handlers in that
 * fixed order and reports movement or idleness to the presence arbiter. It then tries dialogue
 * triggers gated by f_19797_ modulo fixed periods, some also gated by a random roll or a world
 * condition. When the server stops, the presence arbiter is told the world is unloading.
 */
package com.example.examplemod.common.tick;

import com.example.examplemod.common.chara.CharaAbsoluteMode;
import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.chara.CharaStyleHandler;
import com.example.examplemod.common.chara.presence.CharaPresenceArbiter;
import com.example.examplemod.common.character.PlayerCharacterState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CharaRuntimeTicker {

	private CharaRuntimeTicker() {}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		if (!(event.player instanceof ServerPlayer player)) return;
		if (!PlayerCharacterState.isChara(player)) return;

		CharaStyleHandler.tick(player);
		CharaAbsoluteMode.tick(player);
		CharaPresenceArbiter.tick(player);
		// Movement is reported on every tick the value exceeds 0.0025, but idle is reported only
		// when f_19797_ is a multiple of 20, so a still player is sampled at a twentieth of the
		// rate.
		if (player.m_20184_().m_82556_() > 0.0025) {
			CharaPresenceArbiter.noteMovementActive(player);
		} else if ((player.f_19797_ % 20) == 0) {
			CharaPresenceArbiter.noteIdle(player);
		}

		// Checked every 80 ticks against the larger of 4 and a fifth of m_21233_, so 20 gives a
		// threshold of 4 and 40 gives 8.
		if ((player.f_19797_ % 80) == 0 && player.m_21223_() <= Math.max(4.0F, player.m_21233_() * 0.2F)) {
			CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.LOW_HEALTH);
		}

		if ((player.f_19797_ % 600) == 0 && player.m_217043_().m_188501_() < 0.16F) {
			CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.IDLE);
		}
		if ((player.f_19797_ % 1200) == 0 && player.m_284548_().m_46471_()) {
			CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.WEATHER);
		}
		// Offset 300 in the 1200 cycle keeps this check off the tick where the weather check at
		// offset 0 runs.
		if ((player.f_19797_ % 1200) == 300 && !player.m_284548_().m_6042_().m_63967_() && player.m_284548_().m_46462_()) {
			CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.NIGHT);
		}
		// 900 is not a multiple of 600 or 1200, so this roll never shares a tick with the idle or
		// weather checks.
		if ((player.f_19797_ % 3600) == 900 && player.m_217043_().m_188501_() < 0.12F) {
			CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.RARE_META);
		}
	}

	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		CharaPresenceArbiter.onWorldUnload();
	}
}
