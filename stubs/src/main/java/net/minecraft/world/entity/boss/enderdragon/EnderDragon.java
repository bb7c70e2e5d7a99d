// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.EnderDragon (not the game's code): the dragon with its fight origin and phase.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    private final EnderDragonPhaseManager phaseManager = new EnderDragonPhaseManager();

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
        setHealth(getMaxHealth());
    }

    /**
     * Empty body: the origin is not stored, unlike the game, whose dragon phases steer around it.
     */
    public void setFightOrigin(BlockPos origin) { }
    public EnderDragonPhaseManager getPhaseManager() { return phaseManager; }
}
