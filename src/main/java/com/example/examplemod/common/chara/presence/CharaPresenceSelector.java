package com.example.examplemod.common.chara.presence;

import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerPlayer;

/**
 * Final line selection with recent-line penalty + temperature + staleness +
 * length bias.
 *
 * <h3>How a line is picked</h3>
 * The caller hands the selector a resolved trigger + category. The
 * selector:
 * <ol>
 *   <li>Pulls the static pool via {@link CharaDialogueHandler#poolFor}.</li>
 *   <li>Drops lines far exceeding the love-band's word budget.</li>
 *   <li>Heavily penalises lines whose content-hash appears in the trailing
 *       32-line ledger.</li>
 *   <li>Scores survivors by: line novelty, jitter, band length bias and
 *       category recency. Picks from top-k via softmax
 *       (τ = {@link #TEMPERATURE}).</li>
 * </ol>
 */
public final class CharaPresenceSelector {

    private CharaPresenceSelector() {}

    private static final Random RNG = new Random();
    private static final float  TEMPERATURE   = 0.6f;
    private static final int    CLUSTER_HISTORY = 5;

    /**
     * Pick one line from the trigger's pool using category memory + love-band
     * filters. {@code category} is the resolved behavioral category for this
     * emission (from {@link CharaPresenceCategory#of}).
     */
    public static String choose(ServerPlayer player,
                                 CharaDialogueTrigger trigger,
                                 CharaPresenceCategory category,
                                 CharaLoveBand band) {
        List<String> base = CharaDialogueHandler.poolFor(trigger);
        if (base == null || base.isEmpty()) {
            base = fallbackToCategoryPool(trigger, category);
            if (base == null || base.isEmpty()) return null;
        }

        // Score by weight rather than strict drop — bands SHAPE the
        // distribution; only very long lines are dropped outright.
        List<Scored> scored = new ArrayList<>(base.size());
        // Holds the recent category names, not line hashes. It is matched against the last pick
        // with endsWith below.
        String recentHashes = CharaPresenceMemory.recentCategoriesCsv(player);
        String recentLineHashes = CharaPresenceMemory.recentLineHashesCsv(player);

        for (String line : base) {
            if (line == null || line.isBlank()) continue;
            int words = countWords(line);
            // Hard-drop only the absurdly-long lines — a soft cap, not a gate.
            if (words > band.maxWords + 4) continue;

            float w = 1.0f;
            // Strong penalty for lines within {@link CharaPresenceMemory#RECENT_HASH_LIMIT}.
            if (recentLineHashes.contains(CharaPresenceMemory.hash(line))) {
                // A recent line is down-weighted, not excluded. It can still win if it lands in
                // the top three.
                w *= 0.05f;
            }
            // Staleness bonus (per-line; never heard → boost; heard within
            // 2 min → slight suppress; much older → mild rediscovery boost).
            w *= CharaPresenceMemory.lineNoveltyMultiplier(player, line);
            // Small bell-curve jitter so scores are not position-sensitive.
            w *= 1.0f + (float) (RNG.nextGaussian() * 0.05);
            // Band bias: ABSOLUTE penalises lines over its word budget,
            // DETACHED penalises lines more than one word over it.
            if (band == CharaLoveBand.ABSOLUTE  && words > band.maxWords)     w *= 0.3f;
            if (band == CharaLoveBand.DETACHED  && words > band.maxWords + 1) w *= 0.6f;
            scored.add(new Scored(line, w));
        }

        if (scored.isEmpty()) {
            // Fallback — nothing survived the length cap. Take any line not recently heard.
            for (String line : base) {
                if (line == null || line.isBlank()) continue;
                if (recentLineHashes.contains(CharaPresenceMemory.hash(line))) continue;
                scored.add(new Scored(line, 1f));
            }
        }
        if (scored.isEmpty()) return null;

        // Penalise picking the same category as the most recent pick.
        if (recentHashes.endsWith(category.name())) {
            // Every weight is scaled equally, so the ranking stays the same. Only the softmax is
            // flattened toward uniform.
            for (Scored sc : scored) sc.weight *= 0.6f;
        }

        // Softmax with temperature τ. Top-k = 3.
        scored.sort((a, b) -> Float.compare(b.weight, a.weight));
        int top = Math.min(3, scored.size());
        float[] exps = new float[top];
        float sum = 0f;
        float tau = TEMPERATURE;
        for (int i = 0; i < top; i++) {
            // At τ 0.6, weight 1.15 gives exp ≈ 6.80 and weight 0.04 gives ≈ 1.07. The
            // near-silenced line keeps about a 14% share between those two.
            exps[i] = (float) Math.exp(scored.get(i).weight / tau);
            sum += exps[i];
        }
        float r = RNG.nextFloat() * sum;
        float acc = 0f;
        for (int i = 0; i < top; i++) {
            acc += exps[i];
            if (r <= acc) return scored.get(i).line;
        }
        // Reached only if float rounding leaves r above the final accumulated sum.
        return scored.get(0).line;
    }

    /** If the trigger's own pool is empty, fall back to the pools of the other triggers in its category. */
    private static List<String> fallbackToCategoryPool(CharaDialogueTrigger trigger,
                                                        CharaPresenceCategory category) {
        // Union pools of every other trigger assigned to this category — keeps
        // selection sane when content is still being filled out.
        List<String> merged = new ArrayList<>();
        // For TIME this includes every unmapped trigger, since those resolve to TIME. The result
        // is empty rather than null when nothing is found.
        for (CharaDialogueTrigger t : CharaDialogueTrigger.values()) {
            if (t == trigger) continue;
            if (CharaPresenceCategory.of(t) != category) continue;
            List<String> pool = CharaDialogueHandler.poolFor(t);
            if (pool != null) merged.addAll(pool);
        }
        return merged;
    }

    private static int countWords(String s) {
        if (s == null || s.isBlank()) return 0;
        // Runs of whitespace count as a single separator, and leading or trailing spaces are
        // ignored after trim.
        return s.trim().split("\\s+").length;
    }

    private static final class Scored {
        final String line;
        float weight;
        Scored(String line, float weight) { this.line = line; this.weight = weight; }
    }
}
