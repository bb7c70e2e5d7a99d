// Stand-in for Minecraft's net.minecraft.commands.synchronization.SingletonArgumentInfo (not the game's code): info for an argument
// type without settings.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;
import java.util.function.Supplier;

public class SingletonArgumentInfo<A extends ArgumentType<?>> implements ArgumentTypeInfo<A, SingletonArgumentInfo<A>> {
    private final Supplier<A> constructor;

    private SingletonArgumentInfo(Supplier<A> constructor) { this.constructor = constructor; }
    public static <T extends ArgumentType<?>> SingletonArgumentInfo<T> contextFree(Supplier<T> constructor) { return new SingletonArgumentInfo<>(constructor); }
    /** A new argument of the type (what a client builds from the synced tree). */
    public A instantiate() { return constructor.get(); }
}
