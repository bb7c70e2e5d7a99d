// Stand-in for the Brigadier library's Message (own small implementation, not Mojang's code).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
