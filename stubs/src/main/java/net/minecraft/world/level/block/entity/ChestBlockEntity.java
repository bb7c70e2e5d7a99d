// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity (not the game's code): a chest's block entity, which opens a menu.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements MenuProvider {
    public ChestBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }
}
