/*
 * For a combo step, spawns a knife slash effect entity ahead of the local player on the client
 * only. It prints a debug line and shows "COMBO: n" as a message. The effect's roll and scale are
 * chosen from the step number. Each entity gets a locally counted id and is inserted through
 * KnifeSlashClientAdd.forceAdd, whose result is not checked.
 */
package com.example.examplemod.client.events;

import com.example.examplemod.entity.KnifeSlashVfxEntity;
import com.example.examplemod.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ClientKnifeSlashComboHandler {

    private ClientKnifeSlashComboHandler() {
    }

    /**
     * Ids start at 2,500,000 and only ever increase within a session, so each spawned effect gets
     * a distinct id.
     */
    private static int localId = 2_500_000;

    public static void onCombo(int step) {
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        if (p == null) {
            return;
        }
        if (!(p.m_9236_() instanceof ClientLevel level)) {
            return;
        }

        System.out.println("[Determinant] onCombo(step=" + step + ")");
        mc.f_91065_.m_93063_(Component.m_237113_("COMBO: " + step), false);

        // The spawn point is 1.4 along the player's m_20154_ vector from m_146892_, lowered by
        // 0.05.
        Vec3 base = p.m_146892_()
                .m_82549_(p.m_20154_().m_82490_(1.4D))
                .m_82520_(0.0D, -0.05D, 0.0D);

        float roll;
        float scale;

        // Steps 1 to 4 each set a roll and scale, with step 4 the largest at 3.6 and no roll. Any
        // other step falls back to roll 0 and scale 2.6.
        switch (step) {
            case 1 -> {
                roll = 25.0F;
                scale = 2.6F;
            }
            case 2 -> {
                roll = -15.0F;
                scale = 2.8F;
            }
            case 3 -> {
                roll = 45.0F;
                scale = 3.0F;
            }
            case 4 -> {
                roll = 0.0F;
                scale = 3.6F;
            }
            default -> {
                roll = 0.0F;
                scale = 2.6F;
            }
        }

        KnifeSlashVfxEntity e = new KnifeSlashVfxEntity(
                ModEntities.KNIFE_SLASH_VFX.get(),
                level,
                base.f_82479_,
                base.f_82480_,
                base.f_82481_,
                roll,
                scale
        );

        e.m_20234_(localId++);

        KnifeSlashClientAdd.forceAdd(level, e.m_19879_(), e);
    }
}
