// Stand-in for Minecraft's net.minecraft.commands.synchronization.ArgumentTypeInfos (not the game's code): argument type class -> info.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;
import java.util.HashMap;
import java.util.Map;

public class ArgumentTypeInfos {
    private static final Map<Class<?>, ArgumentTypeInfo<?, ?>> BY_CLASS = new HashMap<>();

    public static <A extends ArgumentType<?>, T, I extends ArgumentTypeInfo<A, T>> I registerByClass(Class<A> type, I info) {
        BY_CLASS.put(type, info);
        return info;
    }
}
