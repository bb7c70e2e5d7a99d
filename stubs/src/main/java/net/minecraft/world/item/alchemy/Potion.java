// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potion (not the game's code): potions are told apart by
// their key in BuiltInRegistries.POTION only.
package net.minecraft.world.item.alchemy;

public final class Potion {}
