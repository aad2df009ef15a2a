// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

/** Completion helpers for command arguments. */
public interface SharedSuggestionProvider {
    /** suggest(names, builder): offers each name that starts with the text typed so far. */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> names, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        names.filter(n -> n.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }
}
