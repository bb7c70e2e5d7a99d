// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider (not the game's code): suggestion helpers.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** Suggests each candidate that starts with the typed text, or has it right after a '.' or '_', ignoring case. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) if (matchesSubStr(typed, candidate.toLowerCase(Locale.ROOT))) builder.suggest(candidate);
        return builder.buildFuture();
    }
    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) { return suggest(candidates::iterator, builder); }

    static boolean matchesSubStr(String typed, String candidate) {
        for (int at = 0; at >= 0; ) {
            if (candidate.startsWith(typed, at)) return true;
            int dot = candidate.indexOf('.', at), underscore = candidate.indexOf('_', at);
            at = dot < 0 ? underscore : underscore < 0 ? dot : Math.min(dot, underscore);
            if (at >= 0) at++;
        }
        return false;
    }
}
