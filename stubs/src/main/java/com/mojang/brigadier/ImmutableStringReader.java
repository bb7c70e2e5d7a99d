// Stand-in for the Brigadier library's ImmutableStringReader (own small implementation, not Mojang's code).
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();
    int getTotalLength();
    int getCursor();
    boolean canRead();
}
