// Stand-in for Minecraft's net.minecraft.world.entity.Mob (not the game's code): a living entity with AI flags and a target.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public void setNoAi(boolean noAi) { }
    public void setTarget(LivingEntity target) { }
    public void setPersistenceRequired() { }
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) { return spawnGroupData; }
}
