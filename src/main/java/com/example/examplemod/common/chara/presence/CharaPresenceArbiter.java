/*
 * Turns Chara dialogue triggers into at most one queued ambient line per batch window. enqueue
 * filters a trigger through memory suppression, debounce and the cooldown locks, then stores it as
 * a scored Signal. tick later resolves the window: it picks the best signal, checks it against a
 * silence gate set by the LV band, chooses a line and schedules it. A later tick sends the line as
 * a CharaDialogueS2CPacket and records it in CharaPresenceMemory. Per-player state lives in
 * STATES, keyed by UUID and cleared only by onWorldUnload.
 */
package com.example.examplemod.common.chara.presence;

import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.network.CharaDialogueS2CPacket;
import com.example.examplemod.network.ModNetworking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Single entry point for ambient Chara presence lines. Every event becomes a scored {@link Signal}
 * in a pending batch; when the batch window closes it resolves once and at most one line is queued.
 *
 * Gates in order: per-category suppression → per-category debounce → global cooldown → batch window
 * → silence gate → delayed delivery.
 */
public final class CharaPresenceArbiter {
    private static final int BATCH_WINDOW_TICKS = 8;
    private static final int GATE_THRESHOLD_BASE = 25;
    private static final int RARE_OVERRIDE_INV_PROB = 400;
    /**
     * While this lock runs after a rare override, enqueue drops every trigger that isn't a STORY
     * line.
     */
    private static final int RARE_OVERRIDE_LOCK_TICKS = 1200;
    /** Minimum gap after a line is queued or delivered. */
    private static final int FX_GLOBAL_COOLDOWN_TICKS = 60;
    private static final int CATEGORY_BASE_COOLDOWN_TICKS = 400;

    private static final Random RNG = new Random();
    private static final Map<UUID, PlayerState> STATES = new HashMap<>();

    private CharaPresenceArbiter() {
    }

    /** Main entry. Except for STORY lines, signals do not speak here; they only join the batch. */
    public static void enqueue(ServerPlayer player, CharaDialogueTrigger trigger) {
        if (player == null || trigger == null || !PlayerCharacterState.isChara(player)) return;
        CharaPresenceCategory cat = CharaPresenceCategory.of(trigger);
        // STORY lines bypass every gate.
        if (cat == CharaPresenceCategory.STORY) {
            CharaDialogueHandler.deliverDirect(player, trigger);
            return;
        }
        if (CharaPresenceMemory.isSuppressed(player, cat)) return;
        if (!CharaPresenceMemory.debouncePass(player, cat)) return;

        PlayerState state = stateFor(player);
        long now = player.m_9236_().m_46467_();
        // The cooldown set in resolveWindow runs 60 ticks past the delivery time, so no new window
        // opens while a line waits and the queued line is never overwritten.
        if (now < state.globalCooldownUntil) return;
        if (now < state.rareOverrideLockUntil) return;

        Signal s = new Signal();
        s.trigger = trigger;
        s.category = cat;
        s.queuedAt = now;
        s.importance = CharaPresenceCategory.importanceOf(trigger);
        s.urgency = computeUrgency(player, trigger);
        state.pending.add(s);
        // Only the first signal opens the window; later signals join it without extending it, so
        // all of them resolve 8 ticks after the first.
        if (state.windowOpensAt == 0L) {
            state.windowOpensAt = now + BATCH_WINDOW_TICKS;
        }
    }

    /** Called once per server tick. */
    public static void tick(ServerPlayer player) {
        if (player == null || !PlayerCharacterState.isChara(player)) return;
        PlayerState state = stateFor(player);
        long now = player.m_9236_().m_46467_();

        // deliver the queued line once its delay has passed
        if (state.queued != null && now >= state.queued.deliverAt) {
            actuallyDeliver(player, state.queued);
            state.queued = null;
        }
        // batch window resolution
        if (state.windowOpensAt != 0L && now >= state.windowOpensAt) {
            resolveWindow(player, state, now);
            // Pending signals are discarded whether or not a line was chosen.
            state.pending.clear();
            state.windowOpensAt = 0L;
        }
    }

    public static void onWorldUnload() {
        STATES.clear();
    }

    private static void resolveWindow(ServerPlayer player, PlayerState state, long now) {
        if (state.pending.isEmpty()) return;
        Signal best = null;
        float bestScore = -1.0f;
        for (Signal s : state.pending) {
            float score = scoreOf(player, s);
            // near-ties (within 10%) go to the category with the higher starvation bonus
            if (score > bestScore || (best != null && Math.abs(score - bestScore) < 0.1f * bestScore
                    && tieBreakPrefers(player, s, best))) {
                bestScore = score;
                best = s;
            }
        }
        if (best == null) return;

        // silence gate, sharpened by the LV band
        CharaLoveBand band = CharaLoveBand.of(loveOf(player));
        float silence = silenceWeight(player, best, band);
        float threshold = GATE_THRESHOLD_BASE * band.gateThresholdMult;
        // Drawn on every resolution; it gives a 1-in-400 chance to pass a signal that failed the
        // gate but still beats half the silence weight.
        boolean rareOverride = RNG.nextInt(RARE_OVERRIDE_INV_PROB) == 0;
        // Both bars must be met. In ABSOLUTE the threshold is 25 × 1.25 = 31.25 and, with a memory
        // multiplier of 1 and no idle discount, silence is 17.5 × 1.4 = 24.5, so a score of 30
        // fails.
        boolean pass = bestScore >= threshold && bestScore >= silence;
        if (!pass && rareOverride && bestScore > silence * 0.5f) {
            pass = true;
            state.rareOverrideLockUntil = now + RARE_OVERRIDE_LOCK_TICKS;
        }
        if (!pass) return;

        // line selection
        String line = CharaPresenceSelector.choose(player, best.trigger, best.category, band);
        // A null or empty line ends the resolution without setting any cooldown.
        if (line == null || line.isEmpty()) return;

        // delivery delay and display mode
        int delay = computeDelay(best.category, band);
        Queued q = new Queued();
        q.line = line;
        q.trigger = best.trigger;
        q.category = best.category;
        q.deliverAt = now + delay;
        q.mode = pickMode(best, band);
        state.queued = q;
        state.globalCooldownUntil = now + FX_GLOBAL_COOLDOWN_TICKS + delay;
    }

    private static boolean tieBreakPrefers(ServerPlayer player, Signal a, Signal b) {
        // prefer the category with the larger starvation bonus
        float aBonus = CharaPresenceMemory.starvationBonus(player, a.category);
        float bBonus = CharaPresenceMemory.starvationBonus(player, b.category);
        return aBonus > bBonus;
    }

    private static float scoreOf(ServerPlayer player, Signal s) {
        float base = s.importance + s.urgency;
        // starvation bonus: rarely-spoken categories float up
        float starvation = CharaPresenceMemory.starvationBonus(player, s.category);
        // small gaussian jitter, clamped to ±15%
        float noise = 1.0f + (float) (RNG.nextGaussian() * 0.05);
        // With a standard deviation of 0.05, the clamp only takes effect beyond three standard
        // deviations; importance 40 plus BOSS_KILL urgency 40 at starvation 1.0 scores about 80,
        // within 68–92.
        noise = Math.max(0.85f, Math.min(1.15f, noise));
        return base * starvation * noise;
    }

    private static int computeUrgency(ServerPlayer player, CharaDialogueTrigger t) {
        return switch (t) {
            case LOW_HEALTH -> 30;
            case BOSS_KILL -> 40;
            case DEATH_REFUSAL_AFTERMATH -> 30;
            case VILLAGER_KILL -> 20;
            case STYLE_HIGH -> 15;
            default -> 0;
        };
    }

    private static float silenceWeight(ServerPlayer player, Signal s, CharaLoveBand band) {
        float w = GATE_THRESHOLD_BASE * 0.7f;
        w *= CharaPresenceMemory.silenceWeightMultiplier(player, s.category);
        // higher LV bands keep quieter
        switch (band) {
            case DETACHED -> w *= 1.1f;
            case ABSOLUTE -> w *= 1.4f;
            default -> {
            }
        }
        // after 10 and 30 minutes without speaking the gate gets easier to pass
        long idle = player.m_9236_().m_46467_() - CharaPresenceMemory.lastSpeakTick(player);
        // The thresholds are 12000 and 36000 ticks; past both, the weight is multiplied by 0.7 ×
        // 0.5 = 0.35.
        if (idle > 20L * 60L * 10L) w *= 0.7f;
        if (idle > 20L * 60L * 30L) w *= 0.5f;
        return w;
    }

    private static int computeDelay(CharaPresenceCategory cat, CharaLoveBand band) {
        // reaction dead zone
        int reaction = switch (cat) {
            case COMBAT_LIGHT, ABILITY, VITALS -> 200 + RNG.nextInt(300);
            default -> 350 + RNG.nextInt(400);
        };
        // reflection dead zone (only for some categories)
        int reflection = switch (cat) {
            case AFTERMATH, META -> 800 + RNG.nextInt(1400);
            case INTERACT, TIME, ENVIRONMENT -> 400 + RNG.nextInt(700);
            default -> 0;
        };
        // Delays are worked out in milliseconds and divided by 50 per tick. AFTERMATH in DETACHED
        // with a reaction of 500, a reflection of 1500 − 30 and zero jitter totals 1970 ms, which
        // becomes 39 ticks.
        reflection = Math.max(0, reflection - band.reflectionShrinkMs);
        int jitter = (int) (RNG.nextGaussian() * 150);
        int total = reaction + reflection + jitter;
        // The 50 ms floor stops a strongly negative jitter from giving a zero or negative delay,
        // so delivery is always at least one tick later.
        total = Math.max(50, total);
        return Math.max(1, total / 50); // ms → ticks
    }

    private static int pickMode(Signal s, CharaLoveBand band) {
        // important lines in the ABSOLUTE band use mode 5, everything else mode 4
        if (band == CharaLoveBand.ABSOLUTE && s.importance >= 40) {
            return CharaDialogueS2CPacket.MODE_VERDICT;
        }
        return CharaDialogueS2CPacket.MODE_AMBIENT;
    }

    private static void actuallyDeliver(ServerPlayer player, Queued q) {
        long now = player.m_9236_().m_46467_();
        // skip if a line was spoken within the last 5 ticks
        if (now < CharaPresenceMemory.lastSpeakTick(player) + 5L) return;
        // Display time grows with line length: a 30-character line gets max(50, 65) = 65, or 85 in
        // verdict mode.
        int duration = Math.max(50, q.line.length() + 35);
        if (q.mode == CharaDialogueS2CPacket.MODE_VERDICT) duration += 20;
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CharaDialogueS2CPacket(q.line, 1, duration, q.mode));
        CharaPresenceMemory.markSpoken(player, q.category, q.line);
        CharaPresenceMemory.applySuppressionFor(player, q.category);

        // high-importance categories are followed by a charged silence
        CharaPresenceCategory.Config cfg = CharaPresenceCategory.config(q.category);
        if (cfg != null && cfg.importance >= 50) {
            CharaPresenceMemory.openChargedSilence(player);
        }
        PlayerState st = stateFor(player);
        // Taking the max keeps the longer cooldown from resolveWindow if it is still running.
        st.globalCooldownUntil = Math.max(st.globalCooldownUntil, now + FX_GLOBAL_COOLDOWN_TICKS);
        st.categoryCooldownUntil.put(q.category, now + CATEGORY_BASE_COOLDOWN_TICKS);
    }

    // === integration surface ===

    public static void noteHighImpactEvent(ServerPlayer player, int ticks) {
        if (player == null || !PlayerCharacterState.isChara(player)) return;
        CharaPresenceMemory.noteHighImpact(player, ticks);
    }

    public static void noteMovementActive(ServerPlayer player) {
        if (player == null || !PlayerCharacterState.isChara(player)) return;
        CharaPresenceMemory.clearIdle(player);
    }

    public static void noteIdle(ServerPlayer player) {
        if (player == null || !PlayerCharacterState.isChara(player)) return;
        CharaPresenceMemory.noteIdleStartIfNeeded(player);
    }

    // === internals ===

    private static int loveOf(ServerPlayer player) {
        try {
            // Any failure while reading LV falls back to 1, which maps to the RESIDUAL band.
            return PlayerLVHandler.getLV(player);
        } catch (Throwable t) {
            return 1;
        }
    }

    private static PlayerState stateFor(ServerPlayer player) {
        // Entries are created on first use and stay until onWorldUnload clears the whole map.
        return STATES.computeIfAbsent(player.m_20148_(), id -> new PlayerState());
    }

    private static final class Signal {
        CharaDialogueTrigger trigger;
        CharaPresenceCategory category;
        long queuedAt;
        int importance;
        int urgency;
    }

    private static final class Queued {
        String line;
        CharaDialogueTrigger trigger;
        CharaPresenceCategory category;
        long deliverAt;
        int mode;
    }

    private static final class PlayerState {
        final List<Signal> pending = new ArrayList<>();
        final Map<CharaPresenceCategory, Long> categoryCooldownUntil = new HashMap<>();
        long windowOpensAt = 0L;
        long globalCooldownUntil = 0L;
        long rareOverrideLockUntil = 0L;
        Queued queued = null;
    }
}
