// Stand-in for Minecraft's net.minecraft.core.component.DataComponentMap (not the game's code): a stack's components.
package net.minecraft.core.component;

import java.util.stream.Stream;

@FunctionalInterface
public interface DataComponentMap {
    Stream<TypedDataComponent<?>> stream();
}
