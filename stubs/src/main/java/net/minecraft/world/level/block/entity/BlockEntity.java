// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (not the game's code): extra state at a block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockPos worldPosition;

    /** The stand-in takes no BlockEntityType. */
    protected BlockEntity(BlockPos pos, BlockState state) { worldPosition = pos; }
    public BlockPos getBlockPos() { return worldPosition; }
}
