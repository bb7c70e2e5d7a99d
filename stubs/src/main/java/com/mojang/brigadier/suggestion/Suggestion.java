// Stand-in for the Brigadier library's Suggestion (own small implementation, not Mojang's code).
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(String text) { this.text = text; }

    public String getText() { return text; }
}
