// Stand-in for Minecraft's net.minecraft.core.component.TypedDataComponent (not the game's code): a component and its value.
package net.minecraft.core.component;

public record TypedDataComponent<T>(DataComponentType<T> type, T value) {}
