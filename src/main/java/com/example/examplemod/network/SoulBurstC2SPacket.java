package com.example.examplemod.network;

import com.example.examplemod.AbilityHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.NetworkEvent;

/**
 * Empty request sent for a main-hand right click on nothing, which only the client sees; the
 * server runs the Soul Burst checks for the sender.
 */
public record SoulBurstC2SPacket() {
    public static void encode(SoulBurstC2SPacket msg, FriendlyByteBuf buf) {
    }

    public static SoulBurstC2SPacket decode(FriendlyByteBuf buf) {
        return new SoulBurstC2SPacket();
    }

    public static void handle(SoulBurstC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                AbilityHandler.onRightClickEmpty(new PlayerInteractEvent.RightClickEmpty(player, InteractionHand.MAIN_HAND));
            }
        });
        context.setPacketHandled(true);
    }
}
