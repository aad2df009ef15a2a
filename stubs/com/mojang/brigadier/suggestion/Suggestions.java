// Stand-in for Brigadier: plain command parser so the mod runs without the library.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** A list of completions. */
public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }
}
