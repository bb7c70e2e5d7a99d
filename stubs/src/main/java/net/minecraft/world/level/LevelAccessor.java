// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor (not the game's code): a level that can be read and changed.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}
