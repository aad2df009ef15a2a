package com.example.examplemod.common.chara.presence;

import com.example.examplemod.common.chara.CharaDialogueTrigger;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Persistent memory under {@code player.getPersistentData().det_chara_memory}.
 * Owns the "who has Chara said what, recently" ledger, plus per-category
 * suppression windows, idleness tracking, and a coarse site memory for world
 * observations (explosion sites, massacre sites, deaths, etc.).
 *
 * <p>All timestamps are taken from the level's game time, so the unit is ticks.
 */
public final class CharaPresenceMemory {

    private static final String ROOT = "det_chara_memory";

    private static final String K_LAST_SPEAK         = "last_speak_tick";
    private static final String K_LAST_CAT_PREFIX    = "last_cat_";          // append cat name
    private static final String K_RECENT_HASHES      = "recent_hashes";      // CSV · bounded
    private static final String K_RECENT_CATS        = "recent_cats";        // CSV · bounded
    private static final String K_IDLE_SINCE         = "idle_since";
    private static final String K_HIGH_IMPACT_UNTIL  = "high_impact_until";
    private static final String K_CHARGED_UNTIL      = "charged_silence_until";
    private static final String K_SUPPRESSION_PREFIX = "suppress_";          // append cat name
    private static final String K_SITES              = "sites";              // ListTag
    private static final String K_PATTERN            = "pattern_fp";
    private static final String K_SESSION_KILLS      = "session_kills";
    private static final String K_SESSION_BLOCKS     = "session_blocks";
    private static final String K_LINE_LEDGER        = "line_ledger";        // hash → tick (per-line staleness)

    public static final int RECENT_HASH_LIMIT = 32;
    public static final int RECENT_CAT_LIMIT  = 5;

    private CharaPresenceMemory() {}

    /**
     * The root compound is created on first access, so the getters below read 0 or an empty string
     * for a fresh player.
     */
    public static CompoundTag root(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(ROOT)) data.m_128365_(ROOT, new CompoundTag());
        return data.m_128469_(ROOT);
    }

    // ── Speech ledger ────────────────────────────────────────────────

    public static long lastSpeakTick(ServerPlayer p) {
        return root(p).m_128454_(K_LAST_SPEAK);
    }

    /**
     * Record that a given line hash was uttered at the current tick in the
     * given category. Updates the recent-hash ring and the per-category
     * recent tick stamp. Does NOT touch suppression — the caller decides which
     * category-specific window applies and writes via {@link #suppressCategory}.
     */
    public static void markSpoken(ServerPlayer p, CharaPresenceCategory cat, String line) {
        CompoundTag m = root(p);
        long now = p.m_9236_().m_46467_();
        m.m_128356_(K_LAST_SPEAK, now);
        // The category stamp uses the lower-case name. The recent-category CSV below stores the
        // upper-case name, which CharaPresenceSelector matches with endsWith.
        m.m_128356_(K_LAST_CAT_PREFIX + cat.name().toLowerCase(Locale.ROOT), now);

        appendCsv(m, K_RECENT_HASHES, hash(line), RECENT_HASH_LIMIT);
        appendCsv(m, K_RECENT_CATS, cat.name(), RECENT_CAT_LIMIT);

        // Per-line staleness ledger — prevents near-term repetition even when
        // the CSV ring is saturated.
        CompoundTag ledger = m.m_128469_(K_LINE_LEDGER);
        // Keyed by hash, so repeating a line overwrites its own entry instead of adding a second
        // one.
        ledger.m_128356_(hash(line), now);
        m.m_128365_(K_LINE_LEDGER, ledger);
    }

    /** When did this exact line (by content hash) most recently fire? 0 if never. */
    public static long lineLastUsedTick(ServerPlayer p, String line) {
        return root(p).m_128469_(K_LINE_LEDGER).m_128454_(hash(line));
    }

    /** When did any line in this category last fire? 0 if never. */
    public static long lastCategoryFireTick(ServerPlayer p, CharaPresenceCategory cat) {
        return root(p).m_128454_(K_LAST_CAT_PREFIX + cat.name().toLowerCase(Locale.ROOT));
    }

    /** Is this line's hash in the recent-ledger window? (Fast: single CSV scan.) */
    public static boolean recentlyHeard(ServerPlayer p, String line) {
        return root(p).m_128461_(K_RECENT_HASHES).contains(hash(line));
    }

    public static String recentCategoriesCsv(ServerPlayer p) {
        return root(p).m_128461_(K_RECENT_CATS);
    }

    /** CSV of the trailing {@link #RECENT_HASH_LIMIT} line hashes, oldest first. */
    public static String recentLineHashesCsv(ServerPlayer p) {
        return root(p).m_128461_(K_RECENT_HASHES);
    }

    // ── Silence + floors ────────────────────────────────────────────

    /** Open a post-high-impact window of global silence (at least 40 ticks). */
    public static void noteHighImpact(ServerPlayer p, int ticks) {
        // The window is overwritten, not extended. A 10-ticks request at tick 1000 ends the window
        // at 1040, even if an earlier call had set 1600.
        long until = p.m_9236_().m_46467_() + Math.max(40, ticks);
        root(p).m_128356_(K_HIGH_IMPACT_UNTIL, until);
    }

    public static boolean inHighImpactWindow(ServerPlayer p) {
        return p.m_9236_().m_46467_() < root(p).m_128454_(K_HIGH_IMPACT_UNTIL);
    }

    /** Open a pre-charged-attack silence (~200 ticks ≈ 10 s). */
    public static final int CHARGED_SILENCE_TICKS = 200;
    public static void openChargedSilence(ServerPlayer p) {
        root(p).m_128356_(K_CHARGED_UNTIL, p.m_9236_().m_46467_() + CHARGED_SILENCE_TICKS);
    }
    public static boolean inChargedSilence(ServerPlayer p) {
        return p.m_9236_().m_46467_() < root(p).m_128454_(K_CHARGED_UNTIL);
    }

    /** Mark idle-start so callers can tell how long the player's been idle. */
    public static void noteIdleStartIfNeeded(ServerPlayer p) {
        CompoundTag m = root(p);
        // 0 is the not-idle sentinel. Only the first call after clearIdle stamps, so repeated
        // calls keep the original start tick.
        if (m.m_128454_(K_IDLE_SINCE) == 0L) {
            m.m_128356_(K_IDLE_SINCE, p.m_9236_().m_46467_());
        }
    }
    public static void clearIdle(ServerPlayer p) {
        root(p).m_128356_(K_IDLE_SINCE, 0L);
    }
    /** Ticks the player has been idle (0 if currently engaged). */
    public static long idleTicks(ServerPlayer p) {
        long since = root(p).m_128454_(K_IDLE_SINCE);
        // Clamped so a current time earlier than the stamp reads as 0 rather than negative.
        return since == 0L ? 0L : Math.max(0L, p.m_9236_().m_46467_() - since);
    }
    /** Idle threshold: 600 ticks (30 s). */
    public static final int IDLE_THRESHOLD_TICKS = 600;

    // ── Category suppression windows ────────────────────────────────

    public static void suppressCategory(ServerPlayer p, CharaPresenceCategory cat, int ticks) {
        // A non-positive length leaves any existing window untouched. A positive one replaces it,
        // even with an earlier end.
        if (ticks <= 0) return;
        long until = p.m_9236_().m_46467_() + ticks;
        root(p).m_128356_(K_SUPPRESSION_PREFIX + cat.name().toLowerCase(Locale.ROOT), until);
    }

    public static boolean isSuppressed(ServerPlayer p, CharaPresenceCategory cat) {
        long until = root(p).m_128454_(K_SUPPRESSION_PREFIX + cat.name().toLowerCase(Locale.ROOT));
        return p.m_9236_().m_46467_() < until;
    }

    /** Convenience: apply default per-category suppression so routine talk never stacks. */
    public static void applySuppressionFor(ServerPlayer p, CharaPresenceCategory spokenCat) {
        // Quiet the calm/idle/world layers whenever a category of importance
        // 40 or more spoke — the core "don't stack idle on world" rule.
        CharaPresenceCategory.Config cfg = CharaPresenceCategory.config(spokenCat);
        // This reads the category default, not the per-trigger override. COMBAT_MISS (override 12)
        // still suppresses, because COMBAT_LIGHT is 40.
        if (cfg == null || cfg.importance < 40) return;
        int t = 600;    // 30 s
        suppressCategory(p, CharaPresenceCategory.TIME,        t);
        suppressCategory(p, CharaPresenceCategory.ENVIRONMENT, t);
        suppressCategory(p, CharaPresenceCategory.WORLD,       t);
    }

    // ── Site memory — coarse world observations ─────────────────────

    public enum SiteKind { EXPLOSION, DEATH, KILL, MASSACRE, REFUSAL, AFTERMATH_MIXED }

    /**
     * Record (or merge) an observation site at chunk granularity. Weight
     * decays over time when read, so old heavy events fade naturally without
     * needing a full cleanup pass.
     */
    public static void recordSite(ServerPlayer p, SiteKind kind, BlockPos pos, int weight) {
        CompoundTag m = root(p);
        ListTag sites = m.m_128437_(K_SITES, 10);  // 10 = compound tag type
        ResourceKey<Level> dim = p.m_9236_().m_46472_();
        String dimId = dim.m_135782_().toString();
        long chunkKey = chunkKey(pos);
        long now = p.m_9236_().m_46467_();

        // Merge into an existing site in the same chunk (same dim included).
        for (int i = 0; i < sites.size(); i++) {
            CompoundTag s = sites.m_128728_(i);
            // The first site with the same chunk key and dimension id wins. Equal chunk
            // coordinates in different dimensions stay separate entries.
            if (s.m_128454_("c") == chunkKey && s.m_128461_("d").equals(dimId)) {
                // A different kind at the same site marks it as mixed.
                if (!s.m_128461_("k").equals(kind.name())) {
                    s.m_128359_("k", SiteKind.AFTERMATH_MIXED.name());
                }
                // Weight saturates at 100, e.g. 90 + 25 stores 100. Refreshing "t" restarts the
                // decay clock for the whole merged weight.
                s.m_128405_("w", Math.min(100, s.m_128451_("w") + weight));
                s.m_128356_("t", now);
                return;
            }
        }
        // New site — bound ring to 64 so memory stays small.
        if (sites.size() >= 64) sites.remove(0);
        CompoundTag s = new CompoundTag();
        s.m_128359_("d", dimId);
        s.m_128356_("c", chunkKey);
        s.m_128359_("k", kind.name());
        // A new site always stores at least weight 1, even for zero or negative input.
        s.m_128405_("w", Math.max(1, weight));
        s.m_128356_("t", now);
        sites.add(s);
        m.m_128365_(K_SITES, sites);
    }

    /**
     * Weight of observed surroundings at the given position, decayed by age.
     * Returns 0 for unseen chunks. Works at dimension and chunk granularity
     * without scanning real block state.
     */
    public static int siteWeightAt(ServerPlayer p, BlockPos pos) {
        CompoundTag m = root(p);
        ListTag sites = m.m_128437_(K_SITES, 10);
        ResourceKey<Level> dim = p.m_9236_().m_46472_();
        String dimId = dim.m_135782_().toString();
        long chunkKey = chunkKey(pos);
        long now = p.m_9236_().m_46467_();

        for (int i = 0; i < sites.size(); i++) {
            CompoundTag s = sites.m_128728_(i);
            if (s.m_128454_("c") == chunkKey && s.m_128461_("d").equals(dimId)) {
                // Age is measured from the last merge, not the first observation.
                return decayedWeight(s.m_128451_("w"), now - s.m_128454_("t"));
            }
        }
        return 0;
    }

    /** Decay curve — full weight up to 3 in-game days, a third up to 10 days, then nothing. */
    private static int decayedWeight(int initial, long ticksSince) {
        // 24000 ticks per in-game day. 80000 ticks is day 3 and keeps full weight. 96000 is day 4,
        // so 50 becomes 16. From day 11 the weight is 0.
        long days = ticksSince / 24_000L;
        if (days <= 3)  return initial;
        if (days <= 10) return Math.max(0, initial / 3);
        return 0;
    }

    // ── Pattern memory — small fingerprint of recent actions ─────────

    private static final int PATTERN_MAX = 24;

    public static void noteAction(ServerPlayer p, CharaPresenceCategory cat) {
        CompoundTag m = root(p);
        String fp = m.m_128461_(K_PATTERN);
        // One byte per action; long enough to detect "kill kill kill" but small.
        String token = Character.toString((char)('a' + (cat.ordinal() % 26)));
        fp = fp + token;
        // Keeps only the newest 24 letters, oldest dropped from the front.
        if (fp.length() > PATTERN_MAX) fp = fp.substring(fp.length() - PATTERN_MAX);
        m.m_128359_(K_PATTERN, fp);
    }

    /** Whether the last 6 or more actions share the same category letter (needs at least 8 recorded). */
    public static boolean isPatternRepetitive(ServerPlayer p) {
        String fp = root(p).m_128461_(K_PATTERN);
        // Example: "abaaaaaa" (8 letters, run of 6 'a') is repetitive. "aaaaaa" is not, being only
        // 6 long.
        if (fp.length() < 8) return false;
        char last = fp.charAt(fp.length() - 1);
        int run = 0;
        for (int i = fp.length() - 1; i >= 0; i--) {
            if (fp.charAt(i) == last) run++;
            else break;
        }
        return run >= 6;
    }

    // ── Session counters ─────────────────────────────────────────────

    public static int sessionKills(ServerPlayer p)  { return root(p).m_128451_(K_SESSION_KILLS); }
    public static int sessionBlocks(ServerPlayer p) { return root(p).m_128451_(K_SESSION_BLOCKS); }
    public static void incKills(ServerPlayer p)     { CompoundTag m=root(p); m.m_128405_(K_SESSION_KILLS,  sessionKills(p)+1); }
    public static void incBlocks(ServerPlayer p)    { CompoundTag m=root(p); m.m_128405_(K_SESSION_BLOCKS, sessionBlocks(p)+1); }

    // ── Silence weight ───────────────────────────────────────────────

    /**
     * Silence bias — the factor (1.0 or more) by which silence should be
     * weighted for the given category. Returns 1.0 when no window applies.
     */
    public static float silenceWeightMultiplier(ServerPlayer p, CharaPresenceCategory cat) {
        float m = 1.0f;
        long now = p.m_9236_().m_46467_();
        long lastCat = lastCategoryFireTick(p, cat);
        // The factors compound. With every condition true the result is 1.6 × 1.5 × 2 × 3 × 1.3 =
        // 18.72.
        if (lastCat > 0 && now - lastCat < 200) m *= 1.6f;                // fired in the last 10 s
        if (isPatternRepetitive(p))             m *= 1.5f;                // spam feels unnatural
        if (inHighImpactWindow(p))              m *= 2.0f;                // just said something — give it room
        if (inChargedSilence(p))                m *= 3.0f;                // ability charging
        long idle = idleTicks(p);
        if (idle > IDLE_THRESHOLD_TICKS)        m *= 1.3f;                // quiet player
        return m;
    }

    /**
     * Anti-starvation bonus — how much to nudge weight UP for categories that
     * have fallen far behind. A category that has never fired gets a small
     * tilt; one with no fires in over 10 min gets the largest nudge.
     */
    public static float starvationBonus(ServerPlayer p, CharaPresenceCategory cat) {
        long last = lastCategoryFireTick(p, cat);
        // A stamp of 0 is read as never fired.
        if (last == 0L) return 1.05f;                       // first try — small tilt only
        long elapsed = p.m_9236_().m_46467_() - last;
        // 2400 ticks is 2 min and 12000 ticks is 10 min, at 20 ticks per second.
        if (elapsed < 2400) return 1.0f;                    // < 2 min — nothing
        if (elapsed < 12000) return 1.1f;                   // 2–10 min — small nudge
        return 1.2f;                                        // > 10 min — starving
    }

    /**
     * Line novelty bonus — penalise lines that have recently been spoken,
     * reward lines that haven't.
     */
    public static float lineNoveltyMultiplier(ServerPlayer p, String line) {
        long last = lineLastUsedTick(p, line);
        if (last == 0L) return 1.15f;                      // never heard — nudge it in
        long elapsed = p.m_9236_().m_46467_() - last;
        if (elapsed < 2400)  return 0.85f;                 // < 2 min — suppress
        // 36000 ticks is 30 min. Lines between 2 and 30 min old are neutral.
        if (elapsed > 36000) return 1.1f;                  // > 30 min — slightly nostalgic
        return 1.0f;
    }

    // ── Internals ───────────────────────────────────────────────────

    private static void appendCsv(CompoundTag m, String key, String value, int limit) {
        String csv = m.m_128461_(key);
        StringBuilder sb = new StringBuilder();
        int items = 0;
        if (!csv.isEmpty()) {
            String[] parts = csv.split(",");
            // Keep only the trailing `limit-1` from the existing set; we add 1.
            int start = Math.max(0, parts.length + 1 - limit);
            // With limit 5 and five stored parts, start is 1: four are kept and the new value
            // makes five. Blank parts are skipped, so the result can hold fewer.
            for (int i = start; i < parts.length; i++) {
                if (!parts[i].isBlank()) {
                    if (sb.length() > 0) sb.append(',');
                    sb.append(parts[i]);
                    items++;
                }
            }
        }
        if (sb.length() > 0) sb.append(',');
        sb.append(value);
        m.m_128359_(key, sb.toString());
    }

    /** Non-cryptographic stable hash of a line — bucket key for novelty/ledgers. */
    public static String hash(String line) {
        // String.hashCode is specified, so the key is stable across restarts. For example, "a"
        // hashes to 97, stored as "61". Negative codes give eight hex digits.
        return Integer.toHexString(line.hashCode());
    }

    private static long chunkKey(BlockPos pos) {
        // Chunk X fills the low 32 bits and chunk Z the high 32. The arithmetic shift floors, so
        // block x = -1 is chunk -1 (0xFFFFFFFF) and x = 35 is chunk 2.
        return ((long) (pos.m_123341_() >> 4) & 0xFFFFFFFFL)
             | (((long) (pos.m_123343_() >> 4) & 0xFFFFFFFFL) << 32);
    }

    /**
     * Sensor-debounce pass. Returns true if the caller is allowed to feed
     * this category another event this tick. Writes a "last-check" stamp per
     * category so the same sensor signal doesn't spam.
     */
    public static boolean debouncePass(ServerPlayer p, CharaPresenceCategory cat) {
        CharaPresenceCategory.Config cfg = CharaPresenceCategory.config(cat);
        int debounce = cfg == null ? 0 : cfg.sensorDebounceTicks;
        if (debounce <= 0) return true;
        CompoundTag m = root(p);
        String key = "deb_" + cat.name().toLowerCase(Locale.ROOT);
        long now = p.m_9236_().m_46467_();
        long last = m.m_128454_(key);
        // The stamp moves only on a pass, so the window runs from the last accepted event.
        // COMBAT_LIGHT accepted at 1000 is rejected until 1020.
        if (now - last < debounce) return false;
        m.m_128356_(key, now);
        return true;
    }

    /** Keeps the pattern ledger in step with noted triggers. */
    public static void onTriggerNoted(ServerPlayer p, CharaDialogueTrigger trigger) {
        noteAction(p, CharaPresenceCategory.of(trigger));
    }
}
