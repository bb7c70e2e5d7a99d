// Stand-in for the Brigadier library's Dynamic2CommandExceptionType (own small implementation, not Mojang's code).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.*;

public class Dynamic2CommandExceptionType {
    @FunctionalInterface
    public interface Function {
        Message apply(Object a, Object b);
    }

    private final Function function;

    public Dynamic2CommandExceptionType(Function function) { this.function = function; }

    /**
     * Brigadier's class also has create(a, b) without a reader; this stub lacks it.
     */
    public CommandSyntaxException createWithContext(ImmutableStringReader reader, Object a, Object b) {
        return new CommandSyntaxException(function.apply(a, b), reader.getString(), reader.getCursor());
    }
}
