// Stand-in for the Brigadier library's LiteralMessage (own small implementation, not Mojang's code).
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) { this.string = string; }

    @Override public String getString() { return string; }
}
