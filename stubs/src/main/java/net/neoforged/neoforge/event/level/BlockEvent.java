// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockEvent (not NeoForge's code): a block changing in a level, with the nested break and place events (cancelling them keeps the old block). The stand-in keeps a Level where NeoForge keeps a LevelAccessor.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockState state;

    protected BlockEvent(Level level, BlockState state) {
        this.level = level;
        this.state = state;
    }

    public Level getLevel() { return level; }
    public BlockState getState() { return state; }

    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, state);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }

    /** The stand-in takes the placing entity (may be null) and the placed state instead of a BlockSnapshot. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public EntityPlaceEvent(Entity entity, Level level, BlockPos pos, BlockState placedBlock) {
            super(level, placedBlock);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
        public BlockState getPlacedBlock() { return getState(); }
    }
}
