// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent (not NeoForge's code): fired before a mob spawns; setSpawnCancelled(true) stops the spawn.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

/**
 * Unlike NeoForge's, which extends MobSpawnEvent, this one carries no position, difficulty or
 * spawn data.
 */
public class FinalizeSpawnEvent extends EntityEvent implements ICancellableEvent {
    private final ServerLevelAccessor level;
    private final MobSpawnType spawnType;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob entity, ServerLevelAccessor level, MobSpawnType spawnType) {
        super(entity);
        this.level = level;
        this.spawnType = spawnType;
    }

    public ServerLevelAccessor getLevel() { return level; }
    public MobSpawnType getSpawnType() { return spawnType; }
    public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
    public boolean isSpawnCancelled() { return spawnCancelled; }
}
