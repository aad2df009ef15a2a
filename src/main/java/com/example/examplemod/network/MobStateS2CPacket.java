/*
 * Carries a snapshot of mob state from server to client: an active flag, a percent value, a power
 * mode and a quality preset. Encode and decode keep the order boolean, int, mode, preset, passing
 * both enums through m_130068_ and m_130066_. The handler does not apply the state here; it queues
 * a ClientPacketBridge dispatch named handleMobState carrying the whole packet, whose getters
 * expose the four values.
 */
package com.example.examplemod.network;

import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.quality.MobQualityPreset;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class MobStateS2CPacket {
    private final boolean mobActive;
    private final int percent;
    private final MobPowerMode mode;
    private final MobQualityPreset qualityPreset;

    public MobStateS2CPacket(boolean mobActive, int percent, MobPowerMode mode, MobQualityPreset qualityPreset) {
        this.mobActive = mobActive;
        this.percent = percent;
        this.mode = mode;
        this.qualityPreset = qualityPreset;
    }

    public boolean isMobActive() {
        return mobActive;
    }

    /**
     * percent is not clamped at construction, encode or decode, so a value outside 0..100 passes
     * through unchanged.
     */
    public int getPercent() {
        return percent;
    }

    public MobPowerMode getMode() {
        return mode;
    }

    public MobQualityPreset getQualityPreset() {
        return qualityPreset;
    }

    public static void encode(MobStateS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.mobActive);
        buf.m_130130_(msg.percent);
        buf.m_130068_(msg.mode);
        buf.m_130068_(msg.qualityPreset);
    }

    public static MobStateS2CPacket decode(FriendlyByteBuf buf) {
        return new MobStateS2CPacket(
                buf.readBoolean(),
                buf.m_130242_(),
                buf.m_130066_(MobPowerMode.class),
                buf.m_130066_(MobQualityPreset.class)
        );
    }

    public static void handle(MobStateS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The dispatch runs inside enqueueWork, so whatever it calls executes on the client game
        // thread, not the network thread.
        context.enqueueWork(() -> ClientPacketBridge.dispatch("handleMobState", msg));
        context.setPacketHandled(true);
    }
}
