// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal (not the game's code): an animal a player can own.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean isTame() { return ownerUUID != null; }
    public UUID getOwnerUUID() { return ownerUUID; }
    public void tame(Player player) { ownerUUID = player.getUUID(); }
    /** The owner when it is a player in this level. */
    public LivingEntity getOwner() { return ownerUUID == null ? null : level().getPlayerByUUID(ownerUUID); }
}
