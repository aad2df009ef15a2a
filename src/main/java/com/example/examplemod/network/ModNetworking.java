/*
 * Sets up the one Forge SimpleChannel that the mod's packets travel on, and gives server code
 * helpers that build a packet and send it to chosen players. register() binds each packet class to
 * an id in call order, together with its encode, decode and main-thread handle methods. Sender and
 * receiver must register the same classes in the same order, since only the number identifies a
 * message on the wire. Every send helper targets players through PacketDistributor.PLAYER. The
 * three ...ToTracking helpers build one packet and loop over the level's m_6907_() players,
 * sending it only to those that pass a distance test.
 */
package com.example.examplemod.network;

import com.example.examplemod.mob.audio.MobAudioCue;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.fx.MobCinematicEvent;
import com.example.examplemod.mob.quality.MobQualityPreset;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetworking {
    /**
     * Version string exchanged at connection time; both acceptance predicates below require exact
     * equality with it, so a peer reporting anything else, including a peer without this channel,
     * is refused. Changing any packet's byte layout or the registration order without changing
     * this string lets mismatched sides connect and misread each other.
     */
    private static final String PROTOCOL = "2";

    /**
     * The channel is named determinant:main. The second argument reports PROTOCOL, and the third
     * and fourth are the client-side and server-side checks on the other side's version.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("determinant", "main"),
            () -> PROTOCOL,
            v -> PROTOCOL.equals(v),
            v -> PROTOCOL.equals(v)
    );

    /**
     * Next id to hand out; only register() touches it, taking the current value and then
     * incrementing, so the order of the builder calls is the numbering.
     */
    private static int id = 0;

    public static void register() {
        // The reset makes every call number the messages from 0 again, so the 29 messages below
        // get ids 0 to 28.
        id = 0;

        // No block gives a NetworkDirection, so the channel decodes any of these messages in
        // either direction, and a handler that cares must check the context, as
        // OverheadDialogueS2CPacket does with getSender(). consumerMainThread runs the handler on
        // the receiving side's game thread.
        CHANNEL.messageBuilder(ImpactFXS2CPacket.class, id++)
                .encoder(ImpactFXS2CPacket::encode)
                .decoder(ImpactFXS2CPacket::decode)
                .consumerMainThread(ImpactFXS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(ImpactFlashS2CPacket.class, id++)
                .encoder(ImpactFlashS2CPacket::encode)
                .decoder(ImpactFlashS2CPacket::decode)
                .consumerMainThread(ImpactFlashS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(KnifeSlashComboS2CPacket.class, id++)
                .encoder(KnifeSlashComboS2CPacket::encode)
                .decoder(KnifeSlashComboS2CPacket::decode)
                .consumerMainThread(KnifeSlashComboS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(RealKnifeStyleS2CPacket.class, id++)
                .encoder(RealKnifeStyleS2CPacket::encode)
                .decoder(RealKnifeStyleS2CPacket::decode)
                .consumerMainThread(RealKnifeStyleS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(RealKnifeKillsS2CPacket.class, id++)
                .encoder(RealKnifeKillsS2CPacket::encode)
                .decoder(RealKnifeKillsS2CPacket::decode)
                .consumerMainThread(RealKnifeKillsS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(ForceLookS2CPacket.class, id++)
                .encoder(ForceLookS2CPacket::encode)
                .decoder(ForceLookS2CPacket::decode)
                .consumerMainThread(ForceLookS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(CutsceneS2CPacket.class, id++)
                .encoder(CutsceneS2CPacket::encode)
                .decoder(CutsceneS2CPacket::decode)
                .consumerMainThread(CutsceneS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(CinematicBarsS2CPacket.class, id++)
                .encoder(CinematicBarsS2CPacket::encode)
                .decoder(CinematicBarsS2CPacket::decode)
                .consumerMainThread(CinematicBarsS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(CinematicInputLockS2CPacket.class, id++)
                .encoder(CinematicInputLockS2CPacket::encode)
                .decoder(CinematicInputLockS2CPacket::decode)
                .consumerMainThread(CinematicInputLockS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(OverheadDialogueS2CPacket.class, id++)
                .encoder(OverheadDialogueS2CPacket::encode)
                .decoder(OverheadDialogueS2CPacket::decode)
                .consumerMainThread(OverheadDialogueS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(CinematicSubtitleS2CPacket.class, id++)
                .encoder(CinematicSubtitleS2CPacket::encode)
                .decoder(CinematicSubtitleS2CPacket::decode)
                .consumerMainThread(CinematicSubtitleS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(HideLeftArmS2CPacket.class, id++)
                .encoder(HideLeftArmS2CPacket::encode)
                .decoder(HideLeftArmS2CPacket::decode)
                .consumerMainThread(HideLeftArmS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(MobStateS2CPacket.class, id++)
                .encoder(MobStateS2CPacket::encode)
                .decoder(MobStateS2CPacket::decode)
                .consumerMainThread(MobStateS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(MobHundredBurstS2CPacket.class, id++)
                .encoder(MobHundredBurstS2CPacket::encode)
                .decoder(MobHundredBurstS2CPacket::decode)
                .consumerMainThread(MobHundredBurstS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(MobQuestionFxS2CPacket.class, id++)
                .encoder(MobQuestionFxS2CPacket::encode)
                .decoder(MobQuestionFxS2CPacket::decode)
                .consumerMainThread(MobQuestionFxS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(MobAudioCueS2CPacket.class, id++)
                .encoder(MobAudioCueS2CPacket::encode)
                .decoder(MobAudioCueS2CPacket::decode)
                .consumerMainThread(MobAudioCueS2CPacket::handle)
                .add();

        // First client-to-server message in the list; its id is 16 because sixteen messages come
        // before it. Inserting a message anywhere above shifts this id and every later one.
        CHANNEL.messageBuilder(MobAbilityInputC2SPacket.class, id++)
                .encoder(MobAbilityInputC2SPacket::encode)
                .decoder(MobAbilityInputC2SPacket::decode)
                .consumerMainThread(MobAbilityInputC2SPacket::handle)
                .add();

        CHANNEL.messageBuilder(CycleKnifeAbilityC2SPacket.class, id++)
                .encoder(CycleKnifeAbilityC2SPacket::encode)
                .decoder(CycleKnifeAbilityC2SPacket::decode)
                .consumerMainThread(CycleKnifeAbilityC2SPacket::handle)
                .add();

        CHANNEL.messageBuilder(MobCinematicEventS2CPacket.class, id++)
                .encoder(MobCinematicEventS2CPacket::encode)
                .decoder(MobCinematicEventS2CPacket::decode)
                .consumerMainThread(MobCinematicEventS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(CharacterSelectC2SPacket.class, id++)
                .encoder(CharacterSelectC2SPacket::encode)
                .decoder(CharacterSelectC2SPacket::decode)
                .consumerMainThread(CharacterSelectC2SPacket::handle)
                .add();

        CHANNEL.messageBuilder(CharacterStateS2CPacket.class, id++)
                .encoder(CharacterStateS2CPacket::encode)
                .decoder(CharacterStateS2CPacket::decode)
                .consumerMainThread(CharacterStateS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(CharaDeterminationS2CPacket.class, id++)
                .encoder(CharaDeterminationS2CPacket::encode)
                .decoder(CharaDeterminationS2CPacket::decode)
                .consumerMainThread(CharaDeterminationS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(CharaDialogueS2CPacket.class, id++)
                .encoder(CharaDialogueS2CPacket::encode)
                .decoder(CharaDialogueS2CPacket::decode)
                .consumerMainThread(CharaDialogueS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(CharaExplosionS2CPacket.class, id++)
                .encoder(CharaExplosionS2CPacket::encode)
                .decoder(CharaExplosionS2CPacket::decode)
                .consumerMainThread(CharaExplosionS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(DeathRefusalSequenceS2CPacket.class, id++)
                .encoder(DeathRefusalSequenceS2CPacket::encode)
                .decoder(DeathRefusalSequenceS2CPacket::decode)
                .consumerMainThread(DeathRefusalSequenceS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(CharaVoidLineFxS2CPacket.class, id++)
                .encoder(CharaVoidLineFxS2CPacket::encode)
                .decoder(CharaVoidLineFxS2CPacket::decode)
                .consumerMainThread(CharaVoidLineFxS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(CharaSpecialHellFxS2CPacket.class, id++)
                .encoder(CharaSpecialHellFxS2CPacket::encode)
                .decoder(CharaSpecialHellFxS2CPacket::decode)
                .consumerMainThread(CharaSpecialHellFxS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(CharaDevExplosionC2SPacket.class, id++)
                .encoder(CharaDevExplosionC2SPacket::encode)
                .decoder(CharaDevExplosionC2SPacket::decode)
                .consumerMainThread(CharaDevExplosionC2SPacket::handle)
                .add();

        // Last entry, id 28; a message appended after it leaves every existing id unchanged.
        CHANNEL.messageBuilder(SoulBurstC2SPacket.class, id++)
                .encoder(SoulBurstC2SPacket::encode)
                .decoder(SoulBurstC2SPacket::decode)
                .consumerMainThread(SoulBurstC2SPacket::handle)
                .add();
    }

    /**
     * Builds the packet once and reuses the same instance for every recipient; pos is not part of
     * the packet and serves only to choose recipients.
     */
    public static void sendImpactFxToTracking(ServerLevel level, Vec3 pos, float strength, int shakeTicks, int flashTicks) {
        ImpactFXS2CPacket pkt = new ImpactFXS2CPacket(strength, shakeTicks, flashTicks);

        for (ServerPlayer p : level.m_6907_()) {
            // Keeps players for whom m_20275_ on pos's three coordinates is at most 128 * 128 =
            // 16384, so a player for whom it returns 20000 gets nothing. Each match gets its own
            // PacketDistributor.PLAYER send rather than one broadcast.
            if (p.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_) <= (128.0 * 128.0)) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
            }
        }
    }

    /**
     * Sends to the given player alone, with no distance check; the single-player helpers below
     * follow the same pattern with their own packet types.
     */
    public static void sendImpactFlash(ServerPlayer player, float baseStrength, int flashTicks) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ImpactFlashS2CPacket(baseStrength, flashTicks)
        );
    }

    public static void sendHideLeftArm(ServerPlayer player, int ticks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HideLeftArmS2CPacket(ticks));
    }

    public static void sendCinematicInputLock(ServerPlayer player, int durationTicks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CinematicInputLockS2CPacket(durationTicks));
    }

    /**
     * The id parameter shadows the static id counter, so inside this method it refers only to the
     * cutscene string.
     */
    public static void sendCutscene(ServerPlayer player, String id, int durationTicks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CutsceneS2CPacket(id, durationTicks));
    }

    public static void sendCinematicBars(ServerPlayer player, int durationTicks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CinematicBarsS2CPacket(durationTicks));
    }

    public static void sendForceLook(ServerPlayer player, boolean enable, float yaw, float pitch) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ForceLookS2CPacket(enable, yaw, pitch));
    }

    public static void sendCinematicSubtitle(ServerPlayer player, String text, int ticksPerChar, int durationTicks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CinematicSubtitleS2CPacket(text, ticksPerChar, durationTicks));
    }

    /**
     * No range check on percent happens here; the value goes into the packet unchanged.
     */
    public static void sendMobState(ServerPlayer player, boolean mobActive, int percent, MobPowerMode mode, MobQualityPreset qualityPreset) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MobStateS2CPacket(mobActive, percent, mode, qualityPreset));
    }

    public static void sendMobHundredBurst(ServerPlayer player, int durationTicks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MobHundredBurstS2CPacket(durationTicks));
    }

    public static void sendMobQuestionFx(ServerPlayer player, boolean active, int entryTicks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MobQuestionFxS2CPacket(active, entryTicks));
    }

    public static void sendMobAudioCue(ServerPlayer player, MobAudioCue cue, boolean active) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MobAudioCueS2CPacket(cue, active));
    }

    public static void sendMobCinematicEvent(ServerPlayer player, MobCinematicEvent event, float intensity) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MobCinematicEventS2CPacket(event, intensity));
    }

    public static void sendCharacterState(ServerPlayer player, boolean openSelect) {
        // Unlike the other helpers, this one builds the packet from the player object itself, so
        // the packet carries whatever CharacterStateS2CPacket takes from that player at
        // construction, plus openSelect.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CharacterStateS2CPacket(player, openSelect));
    }

    public static void sendDeathRefusalSequence(ServerPlayer player, int durationTicks, long seed) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new DeathRefusalSequenceS2CPacket(durationTicks, seed));
    }

    public static void sendCharaDetermination(ServerPlayer player, int value, String reason) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CharaDeterminationS2CPacket(value, reason));
    }

    public static void sendCharaVoidLineFxToTracking(ServerLevel level, Vec3 start, Vec3 end, float width, int chargeTicks, int burstTicks, float power) {
        // start and end are each split into their three fields. A single value from
        // level.f_46441_.m_188505_() is taken before the loop, so every recipient's packet carries
        // the same value.
        CharaVoidLineFxS2CPacket packet = new CharaVoidLineFxS2CPacket(
                start.f_82479_, start.f_82480_, start.f_82481_,
                end.f_82479_, end.f_82480_, end.f_82481_,
                width, chargeTicks, burstTicks, power,
                level.f_46441_.m_188505_()
        );
        for (ServerPlayer player : level.m_6907_()) {
            // mid is built only from start and end, so it has the same value on every iteration.
            Vec3 mid = start.m_82549_(end).m_82490_(0.5D);
            // The recipient test uses m_20238_ against mid with a limit of 160 * 160 = 25600,
            // wider than the 16384 used for impact effects.
            if (player.m_20238_(mid) <= (160.0D * 160.0D)) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }

    public static void sendCharaSpecialHellFxToTracking(ServerLevel level, Vec3 center, float radius, int durationTicks, int detonationTick) {
        // One packet is built from center's three fields, the radius and timing values, and one
        // value from level.f_46441_.m_188505_(), and it is shared by every recipient.
        CharaSpecialHellFxS2CPacket packet = new CharaSpecialHellFxS2CPacket(
                center.f_82479_, center.f_82480_, center.f_82481_, radius, durationTicks, detonationTick, level.f_46441_.m_188505_()
        );
        for (ServerPlayer player : level.m_6907_()) {
            // The limit is 192 * 192 = 36864, tested against center directly; a player exactly on
            // the limit still receives the packet because the comparison is <=.
            if (player.m_20238_(center) <= (192.0D * 192.0D)) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }
}
