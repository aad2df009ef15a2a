package com.example.examplemod.common.combat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Short invulnerability windows granted by knife moves. The window is stored as an absolute game
 * time in persistent data; UndertaleRuntimeCleanup removes it on lifecycle events.
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DeterminantIFrames {

    public static final String TAG_IFRAMES_UNTIL = "determinant_iframes_until";

    private DeterminantIFrames() {
    }

    /**
     * A shorter grant never cuts a longer running one short.
     */
    public static void grant(ServerPlayer player, int ticks) {
        CompoundTag data = player.getPersistentData();
        long until = player.m_9236_().m_46467_() + ticks;
        data.m_128356_(TAG_IFRAMES_UNTIL, Math.max(until, data.m_128454_(TAG_IFRAMES_UNTIL)));
    }

    /**
     * Cancelling the attack event stops the damage before it is applied.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(TAG_IFRAMES_UNTIL)) return;

        // The window is over: drop the key so it is not checked again.
        if (player.m_9236_().m_46467_() >= data.m_128454_(TAG_IFRAMES_UNTIL)) {
            data.m_128473_(TAG_IFRAMES_UNTIL);
            return;
        }

        // As with the hell immunity, out_of_world still gets through, so the void can end a fall.
        if ("outOfWorld".equals(event.getSource().m_19385_())) return;

        event.setCanceled(true);
    }
}
