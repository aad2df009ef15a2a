/*
 * Drives the real-knife dash and the two knife abilities on the server at the END of each player
 * tick. For non-Chara players it clears the dash counter and the holding flag, still ticks
 * SpecialHellAbility and force-stops DeadCalmAbility. For Chara it compares the
 * knife-in-either-hand state with the flag stored on the previous tick and fires held or stowed
 * dialogue on each change. It then replays a stored dash velocity while the counter is positive
 * and the knife is held, and finally ticks both abilities.
 */
package com.example.examplemod.common.tick;

import com.example.examplemod.abilities.DeadCalmAbility;
import com.example.examplemod.abilities.SpecialHellAbility;
import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.common.item.RealKnifeItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RealKnifeAbilityTicker {

	private static final String TAG_CHARA_HOLDING_KNIFE = "det_chara_holding_knife_prev";

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		if (event.player.m_9236_().f_46443_) {
			return;
		}
		if (!(event.player instanceof net.minecraft.server.level.ServerPlayer player)) return;

		net.minecraft.server.level.ServerLevel sl = player.m_284548_();
		CompoundTag data = player.getPersistentData();
		ItemStack main = player.m_21205_();
		ItemStack off = player.m_21206_();

		boolean holdingKnife = main.m_41720_() instanceof RealKnifeItem || off.m_41720_() instanceof RealKnifeItem;
		boolean isChara = PlayerCharacterState.isChara(player);

		if (!isChara) {
			data.m_128405_("real_knife_dash_ticks", 0);
			data.m_128473_(TAG_CHARA_HOLDING_KNIFE);
			SpecialHellAbility.tick(sl, player);
			DeadCalmAbility.forceStop(sl, player);
			return;
		}

		boolean wasHoldingKnife = data.m_128471_(TAG_CHARA_HOLDING_KNIFE);
		// Dialogue fires only on a change, and writing the new flag here is what stops the same
		// line from repeating on every following tick.
		if (holdingKnife != wasHoldingKnife) {
			data.m_128379_(TAG_CHARA_HOLDING_KNIFE, holdingKnife);
			CharaDialogueHandler.trySpeak(player, holdingKnife
					? CharaDialogueTrigger.REAL_KNIFE_HELD
					: CharaDialogueTrigger.REAL_KNIFE_STOWED);
		}

		if (holdingKnife) {
			int dashTicks = data.m_128451_("real_knife_dash_ticks");
			// Each tick with a positive counter reapplies the same stored vector and decrements,
			// so a counter of 5 pushes the player on five ticks in a row, resetting f_19789_ to 0
			// each time.
			if (dashTicks > 0) {
				double vx = data.m_128459_("real_knife_dash_vx");
				double vy = data.m_128459_("real_knife_dash_vy");
				double vz = data.m_128459_("real_knife_dash_vz");
				player.m_20334_(vx, vy, vz);
				player.f_19864_ = true;
				player.f_19789_ = 0f;
				data.m_128405_("real_knife_dash_ticks", dashTicks - 1);
			}
		} else {
			// Letting go of the knife cancels any remaining dash instead of pausing it for the
			// next time the knife is held.
			data.m_128405_("real_knife_dash_ticks", 0);
		}

		SpecialHellAbility.tick(sl, player);
		DeadCalmAbility.tick(sl, player);
	}
}
