// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockDropsEvent (not NeoForge's code): fired before a broken block's drops spawn; cancelling drops nothing.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;

public class BlockDropsEvent extends BlockEvent implements ICancellableEvent {
    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state) { super(level, state); }

    @Override
    public ServerLevel getLevel() { return (ServerLevel) super.getLevel(); }
}
