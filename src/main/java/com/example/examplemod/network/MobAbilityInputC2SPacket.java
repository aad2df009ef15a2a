/*
 * Client-to-server request to use a mob ability, carrying an ability type and a charge time in
 * ticks. The type goes out as its numeric id and is rebuilt with MobAbilityType.byId on decode. On
 * the server game thread, both values and the sending player are passed to
 * MobAbilityRouter.handleRequest.
 */
package com.example.examplemod.network;

import com.example.examplemod.mob.ability.MobAbilityType;
import com.example.examplemod.mob.server.ability.MobAbilityRouter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class MobAbilityInputC2SPacket {
    private final MobAbilityType abilityType;
    private final int chargeTicks;

    public MobAbilityInputC2SPacket(MobAbilityType abilityType, int chargeTicks) {
        this.abilityType = abilityType;
        // Negative charge is floored at zero. Decode also goes through this constructor, so the
        // floor applies to values read off the wire too: -5 becomes 0.
        this.chargeTicks = Math.max(0, chargeTicks);
    }

    public MobAbilityType getAbilityType() {
        return abilityType;
    }

    public int getChargeTicks() {
        return chargeTicks;
    }

    public static void encode(MobAbilityInputC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.abilityType.getId());
        buf.m_130130_(msg.chargeTicks);
    }

    public static MobAbilityInputC2SPacket decode(FriendlyByteBuf buf) {
        return new MobAbilityInputC2SPacket(
                MobAbilityType.byId(buf.m_130242_()),
                buf.m_130242_()
        );
    }

    public static void handle(MobAbilityInputC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A missing sender leaves no player to act for, so the request is dropped instead of
            // routed.
            if (player == null) {
                return;
            }
            MobAbilityRouter.handleRequest(player, msg.getAbilityType(), msg.getChargeTicks());
        });
        context.setPacketHandled(true);
    }
}
