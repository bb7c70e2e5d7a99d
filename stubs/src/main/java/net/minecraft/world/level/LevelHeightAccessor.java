// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor (not the game's code): the vertical build range.
package net.minecraft.world.level;

import net.minecraft.core.SectionPos;

public interface LevelHeightAccessor {
    int getMinBuildHeight();
    default int getMinSection() { return SectionPos.blockToSectionCoord(getMinBuildHeight()); }
}
