// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (not the game's code): a block's state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean sturdy;
    private final FluidState fluid;

    public BlockState(Block block, boolean sturdy, boolean liquid) { this.block = block; this.sturdy = sturdy; this.fluid = new FluidState(!liquid); }

    public Block getBlock() { return block; }
    public boolean is(Block block) { return this.block == block; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag); }
    /**
     * Only Blocks.AIR counts as air here, unlike the game, where cave air and void air are air
     * too.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    /** Every face of a full solid block is sturdy; nothing else is. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return sturdy; }
    public FluidState getFluidState() { return fluid; }
    @Override public String toString() { return "BlockState" + block; }
}
