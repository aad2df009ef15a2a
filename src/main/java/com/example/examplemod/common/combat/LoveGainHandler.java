/*
 * Turns each kill made by a Chara player into one point of LV experience. The death event is
 * narrowed to kills by a server player who is Chara and is not the victim. PlayerLVHandler then
 * adds the XP and may raise LV, a dialogue line is attempted when LV rose, and the character state
 * is sent to the client.
 */
package com.example.examplemod.common.combat;

import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * LOVE 成长系统：
 * - 击杀生物：+1 XP
 * - 达到经验后升级
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LoveGainHandler {

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        // Deaths whose source does not yield a ServerPlayer are ignored, so they give no XP.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        // 只处理恶魔玩家
        if (!PlayerCharacterState.isChara(player)) {
            return;
        }

        // 玩家自己死亡不计入
        if (event.getEntity() == player) {
            return;
        }

        // LV is read before and after the grant so a level-up shows as a difference. With one XP
        // per kill, at most one level can be gained per call.
        int prevLV = PlayerLVHandler.getLV(player);

        // 增加 XP（每次击杀 1 XP）
        PlayerLVHandler.addKillXP(player, 1);

        int newLV = PlayerLVHandler.getLV(player);

        // 等级提升时触发对话气泡
        if (newLV > prevLV) {
            // The last argument is true only for milestone levels: going from LV 4 to 5 passes
            // true, from 5 to 6 passes false.
            CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.LV_GAIN, newLV == 5 || newLV == 10 || newLV == 15 || newLV == 20);
        }

        // 同步状态到客户端
        ModNetworking.sendCharacterState(player, false);
    }
}
