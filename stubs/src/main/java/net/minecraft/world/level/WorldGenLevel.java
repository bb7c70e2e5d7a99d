// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel (not the game's code): the level view world generation writes to.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
