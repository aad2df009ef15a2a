/*
 * Sends only a knife-slash combo step number to the client, where
 * ClientKnifeSlashComboHandler.onCombo receives it on the game thread. No attack data or entity
 * travels with it.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.events.ClientKnifeSlashComboHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server >> Client : ナイフ斬撃の「段数」だけ通知。
 */
public class KnifeSlashComboS2CPacket {

    public final int comboStep;

    public KnifeSlashComboS2CPacket(int comboStep) {
        this.comboStep = comboStep;
    }

    public static void encode(KnifeSlashComboS2CPacket msg, FriendlyByteBuf buf) {
        // The step is written with no bounds check, so whatever int the server passes is what
        // onCombo sees.
        buf.m_130130_(msg.comboStep);
    }

    public static KnifeSlashComboS2CPacket decode(FriendlyByteBuf buf) {
        return new KnifeSlashComboS2CPacket(buf.m_130242_());
    }

    public static void handle(KnifeSlashComboS2CPacket msg, java.util.function.Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientKnifeSlashComboHandler.onCombo(msg.comboStep)
        );
        ctx.get().setPacketHandled(true);
    }
}
