// Stand-in for Minecraft's net.minecraft.commands.synchronization.ArgumentTypeInfo (not the game's code): how an argument type is
// described to clients (nothing to describe in the stand-in).
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;

public interface ArgumentTypeInfo<A extends ArgumentType<?>, T> {
}
