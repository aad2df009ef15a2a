/*
 * Tracks a client-side combo score: addStyle raises it, onClientTick drains it, and
 * onRenderOverlay draws it as a rank, score and multiplier panel after the hotbar overlay. All
 * state is static and shared by these three handlers. Each handler returns early while no player
 * exists. Whenever ClientCharacterState.isChara() is false, addStyle and the tick handler wipe
 * everything through reset, and rendering is skipped. Decay stays flat for a grace window after
 * each gain, then grows with the square of the time since, so the score collapses fast once gains
 * stop.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.character.ClientCharacterState;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RealKnifeStyleHud {

    private RealKnifeStyleHud() {}

    /**
     * style is the running score. mult scales each gain and stays between 1 and 4.
     */
    private static float style = 0f;
    private static float mult = 1f;

    /**
     * lastGainTicks counts ticks since the last gain and picks the decay regime. showTicks is set
     * to 80 on each gain, counted down each tick, and also lets rendering proceed while it is
     * positive.
     */
    private static int lastGainTicks = 0;
    private static int showTicks = 0;

    /**
     * Up to GRACE_TICKS after a gain the loss is BASE_DECAY per tick. Past that, FAST_DECAY times
     * the squared number of seconds beyond the grace is added.
     */
    private static final int GRACE_TICKS = 60;        // 3秒
    private static final float BASE_DECAY = 0.6f;
    private static final float FAST_DECAY = 2.8f;

    /**
     * Newest popup first, at most four, each holding its remaining tick count.
     */
    private static final Deque<Popup> popups = new ArrayDeque<>();

    /**
     * The multiplier is raised by 0.15 before it is applied, so the first gain after a reset
     * already uses 1.15. For example, 100 points adds 115.
     */
    public static void addStyle(int points, String reason) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        if (!ClientCharacterState.isChara()) {
            reset();
            return;
        }

        lastGainTicks = 0;
        showTicks = 80;

        // Twenty rapid gains take mult from 1 to the cap, since 1 + 0.15 * 20 = 4.0.
        mult = Math.min(4.0f, mult + 0.15f);
        float gain = points * mult;

        style += gain;

        // The popup text truncates the gain to an int. Entries past the fourth are dropped from
        // the oldest end.
        popups.addFirst(new Popup("+" + (int) gain + " " + reason, 30));
        while (popups.size() > 4) popups.removeLast();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Filtering to the END phase makes this run once per client tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // キャラ以外なら即リセット
        if (!ClientCharacterState.isChara()) {
            reset();
            return;
        }

        if (showTicks > 0) showTicks--;

        // The pre-decrement ages each popup by one tick and removes it on reaching zero, so a
        // 30-tick popup lives exactly 30 ticks.
        popups.removeIf(p -> --p.ticks <= 0);

        lastGainTicks++;

        float decay;
        if (lastGainTicks <= GRACE_TICKS) {
            decay = BASE_DECAY;
        } else {
            // Example: at lastGainTicks 100, t = 40 / 20 = 2, so decay = 0.6 + 2.8 * 4 = 11.8 per
            // tick.
            float t = (lastGainTicks - GRACE_TICKS) / 20f;
            decay = BASE_DECAY + FAST_DECAY * (t * t);
        }

        style -= decay;

        // After 30 idle ticks the multiplier loses 0.05 per tick, floored at 1. From 4 it takes 60
        // ticks to return to 1.
        if (lastGainTicks > 30) {
            mult = Math.max(1.0f, mult - 0.05f);
        }

        // An emptied score clears all state the same way reset does, so the next gain starts fresh
        // at x1.15.
        if (style <= 0f) {
            style = 0f;
            mult = 1f;
            lastGainTicks = 0;
            showTicks = 0;
            popups.clear();
        }
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // The cheap state checks come first. Drawing only after the hotbar overlay means the panel
        // is drawn once per frame.
        if (style <= 0f && showTicks <= 0) return;
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // 描画時も再チェック
        if (!ClientCharacterState.isChara()) return;

        GuiGraphics g = event.getGuiGraphics();

        // The panel is anchored 10 pixels from the top-right corner, spans 180 by 72 pixels
        // leftward and downward, and holds three text rows at offsets 8, 22 and 36.
        int screenW = mc.m_91268_().m_85445_();
        int x = screenW - 10;
        int y = 10;

        Rank rank = getRank(style);

        g.m_280509_(x - 180, y, x, y + 72, 0x33000000);

        g.m_280614_(mc.f_91062_, Component.m_237113_(rank.label), x - 170, y + 8, rank.color, true);
        g.m_280614_(mc.f_91062_, Component.m_237113_((int) style + " STYLE"), x - 170, y + 22, 0xFFFFFF, true);
        // The multiplier shows two decimals, so 1.15 prints as x1.15.
        g.m_280614_(mc.f_91062_, Component.m_237113_("x" + String.format("%.2f", mult)), x - 170, y + 36, 0xFFDD55, true);
    }

    /**
     * Thresholds are checked from highest down and the first match wins. For example, 1200 gives S
     * and 199.9 gives D.
     */
    private static Rank getRank(float s) {
        if (s >= 2500) return Rank.SSS;
        if (s >= 1700) return Rank.SS;
        if (s >= 1100) return Rank.S;
        if (s >= 700)  return Rank.A;
        if (s >= 420)  return Rank.B;
        if (s >= 200)  return Rank.C;
        return Rank.D;
    }

    /**
     * Colours are ARGB with full alpha. The label and colour feed the first text row.
     */
    private enum Rank {
        D("DULL", 0xFFAAAAAA),
        C("CRUELTY", 0xFF88FF88),
        B("BLOODLUST", 0xFFFF6666),
        A("ANARCHY", 0xFFFFAA33),
        S("SLAUGHTER", 0xFFFF3333),
        SS("SADISM", 0xFFFF55FF),
        SSS("SOVEREIGN OF VIOLENCE", 0xFFFF0000);

        final String label;
        final int color;

        Rank(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    /**
     * ticks is a mutable countdown decremented by onClientTick.
     */
    private static final class Popup {
        final String text;
        int ticks;

        Popup(String text, int ticks) {
            this.text = text;
            this.ticks = ticks;
        }
    }

    /**
     * Public so other code can clear the score. Both event handlers call it whenever the player is
     * not the character.
     */
    public static void reset() {
        style = 0f;
        mult = 1f;
        lastGainTicks = 0;
        showTicks = 0;
        popups.clear();
    }
}
