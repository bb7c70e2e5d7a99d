// Stand-in for Minecraft's net.minecraft.commands.synchronization.SingletonArgumentInfo (not the game's code): info for an argument
// type without settings.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;
import java.util.function.Supplier;

public class SingletonArgumentInfo<A extends ArgumentType<?>> implements ArgumentTypeInfo<A, SingletonArgumentInfo<A>> {
    private SingletonArgumentInfo(Supplier<A> constructor) { }
    public static <T extends ArgumentType<?>> SingletonArgumentInfo<T> contextFree(Supplier<T> constructor) { return new SingletonArgumentInfo<>(constructor); }
}
