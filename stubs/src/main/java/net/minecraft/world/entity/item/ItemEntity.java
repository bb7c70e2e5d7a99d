// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (not the game's code): an item stack lying in a level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level); setPos(x, y, z); item = stack;
    }
    public ItemStack getItem() { return item; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    /**
     * Counts down even 32767, a delay the game never counts down, so there the item stays
     * unpickable.
     */
    @Override public void tick() { super.tick(); if (pickupDelay > 0) pickupDelay--; }
}
