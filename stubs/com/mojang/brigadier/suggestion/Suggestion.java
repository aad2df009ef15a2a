// Stand-in for Brigadier: plain command parser so the mod runs without the library.
package com.mojang.brigadier.suggestion;

/** One completion: the text that replaces the word being typed. */
public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }
}
