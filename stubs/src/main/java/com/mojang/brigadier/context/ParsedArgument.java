// Stand-in for the Brigadier library's ParsedArgument (own small implementation, not Mojang's code).
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final T result;

    public ParsedArgument(T result) { this.result = result; }

    public T getResult() { return result; }
}
