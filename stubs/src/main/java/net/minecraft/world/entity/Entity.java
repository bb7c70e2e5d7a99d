// Stand-in for Minecraft's net.minecraft.world.entity.Entity (not the game's code): a thing in a level with a position and an id.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds an entity's level, id, position, rotation, persistent data and tags as plain fields, with
 * size taken from its type; several of the game's hooks do nothing in this stub.
 */
public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();
    private final Set<String> tags = new HashSet<>();

    protected Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }
    /** NeoForge's extra data that the game saves with the entity: a live tag. */
    public CompoundTag getPersistentData() { return persistentData; }
    public Set<String> getTags() { return tags; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); this.yRot = yRot; this.xRot = xRot; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public double distanceToSqr(double x, double y, double z) { return position().distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 pos) { return position().distanceToSqr(pos); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public void refreshDimensions() {} // dimensions come straight from the type
    public AABB getBoundingBox() { double half = getBbWidth() / 2; return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half); }
    /**
     * Every type gets 0.85 of its height here, so a player's eyes sit at 1.53, while the game
     * gives players their own eye height of 1.62.
     */
    public float getEyeHeight() { return getBbHeight() * .85f; }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * Both setters ignore their argument in this stub, while the game stores the flag in the
     * entity's synced data.
     */
    public void setSilent(boolean silent) { }
    public void setInvisible(boolean invisible) { }

    /**
     * Nothing happens per tick in this stub, unlike the game, whose tick runs the base entity
     * update.
     */
    public void tick() { }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; if (level != null) level.removeEntity(this); }
    protected int getPermissionLevel() { return 0; }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }
}
