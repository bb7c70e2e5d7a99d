// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter (not the game's code): block reads, implemented by Level.
package net.minecraft.world.level;

public interface BlockGetter extends LevelHeightAccessor {
}
