// Stand-in for the Brigadier library's CommandExceptionType (own small implementation, not Mojang's code).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
