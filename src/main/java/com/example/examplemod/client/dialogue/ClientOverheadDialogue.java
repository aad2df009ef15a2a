/*
 * Tracks overhead dialogue per entity id and draws a typewriter-style reveal of it above living
 * entities. start() replaces any entry for that id with a fresh state at one tick per character.
 * The end-of-tick handler ages every entry, prunes the expired ones, and clears the map when the
 * client's level field is null. The living-render handler looks up the rendered entity's entry,
 * beeps on each newly revealed non-whitespace character, writes back the updated state, and draws
 * the text in world space above the entity.
 */
package com.example.examplemod.client.dialogue;

import com.example.examplemod.registry.ModSounds;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientOverheadDialogue {

    /**
     * The record is immutable, so every change replaces the map entry with a new record.
     */
    private record DialogueState(String text, int ticksPerChar, int tick, int lastChar) {}

    private static final Map<Integer, DialogueState> ACTIVE = new HashMap<>();
    private static final RandomSource RNG = RandomSource.m_216327_();

    /**
     * Null or empty text is ignored; starting again for the same id restarts the reveal from zero.
     */
    public static void start(int entityId, String text) {
        if (text == null || text.isEmpty()) return;
        ACTIVE.put(entityId, new DialogueState(text, 1, 0, 0));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (Minecraft.m_91087_().f_91073_ == null) { ACTIVE.clear(); return; }
        // Every entry ages each tick, even when its entity is not rendered. Entries are removed
        // once their display time has passed, whether or not the entity is rendered.
        ACTIVE.replaceAll((id, st) -> new DialogueState(st.text, st.ticksPerChar, st.tick + 1, st.lastChar));
        // An entry lives for its reveal time plus 60 ticks. For example, 20 characters at 1 tick
        // each are removed once tick reaches 81.
        ACTIVE.values().removeIf(st -> st.tick > st.text.length() * st.ticksPerChar + 60);
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> e) {
        int id = e.getEntity().m_19879_();
        DialogueState st = ACTIVE.get(id);
        if (st == null) return;

        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        // reveal progress
        int chars = Math.min(st.text.length(), st.tick / st.ticksPerChar);
        // At tick 0 nothing is revealed yet, so nothing is drawn.
        if (chars <= 0) return;

        String shown = st.text.substring(0, chars);

        // beep on new character (skip whitespace)
        if (chars > st.lastChar) {
            char c = shown.charAt(chars - 1);
            if (!Character.isWhitespace(c)) {
                float pitch = 0.80f + RNG.m_188501_() * 0.10f;
                float volume = 0.60f;
                mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.TALK_BEEP.get(), pitch, volume));
            }
            // lastChar is stored so that the next render frames do not beep again for the same
            // character count.
            ACTIVE.put(id, new DialogueState(st.text, st.ticksPerChar, st.tick, chars));
        }

        PoseStack pose = e.getPoseStack();
        pose.m_85836_();

        // place above entity
        double y = e.getEntity().m_20206_() + 0.60;
        // The text is raised by the entity's m_20206_ value plus 0.60.
        pose.m_85837_(0.0, y, 0.0);

        // face camera
        pose.m_252781_(mc.m_91290_().m_253208_());

        // scale + draw
        float scale = 0.025f;
        // Scale is 0.025 with the X and Y axes negated.
        pose.m_85841_(-scale, -scale, scale);

        // Half the measured width is used to centre the text on the entity.
        float w = font.m_92895_(shown) / 2f;
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        font.m_271703_(
                shown,
                -w,
                0f,
                0xE0B00000, // semi-transparent dark red
                false,
                pose.m_85850_().m_252922_(),
                buffers,
                Font.DisplayMode.NORMAL,
                0,
                15728880 // full bright
        );

        buffers.m_109911_();
        pose.m_85849_();

        // end conditions
        if (chars >= st.text.length() && st.tick > st.text.length() * st.ticksPerChar + 60) {
            ACTIVE.remove(id);
        }
    }
}
