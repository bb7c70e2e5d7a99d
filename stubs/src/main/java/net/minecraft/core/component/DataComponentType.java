// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType (not the game's code): a component kind;
// its id is its key in BuiltInRegistries.DATA_COMPONENT_TYPE.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;

public final class DataComponentType<T> {
    DataComponentType() {}

    @Override public String toString() { return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }
}
