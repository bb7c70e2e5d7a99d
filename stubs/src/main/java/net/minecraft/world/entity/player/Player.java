// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (not the game's code): a player's profile, inventory, menus and experience.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import com.mojang.authlib.GameProfile;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int experienceLevel, totalExperience;
    public float experienceProgress;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        uuid = gameProfile.getId();
        moveTo(pos.getX() + .5, pos.getY(), pos.getZ() + .5, yRot, 0);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Component getName() { return Component.literal(gameProfile.getName()); }
    public Inventory getInventory() { return inventory; }
    /** The main hand is the selected hotbar slot, the offhand the offhand slot. */
    @Override public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.items.get(inventory.selected) : inventory.offhand.get(0); }
    public abstract boolean isSpectator();
    public abstract boolean isCreative();
    /**
     * Fixed at standing height; the game lowers eye height for crouching, swimming and sleeping
     * poses.
     */
    @Override public float getEyeHeight() { return 1.62f; }
    public void displayClientMessage(Component message, boolean actionBar) {}

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }
    /** Adds points to the running total and carries whole levels over (or back down for negative points). */
    public void giveExperiencePoints(int points) {
        totalExperience = (int) Math.clamp((long) totalExperience + points, 0, Integer.MAX_VALUE);
        experienceProgress += (float) points / getXpNeededForNextLevel();
        while (experienceProgress < 0) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            boolean hadLevel = experienceLevel > 0;
            giveExperienceLevels(-1);
            experienceProgress = hadLevel ? 1 + lost / getXpNeededForNextLevel() : 0;
        }
        while (experienceProgress >= 1) {
            float carried = (experienceProgress - 1) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress = carried / getXpNeededForNextLevel();
        }
    }
    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) { experienceLevel = 0; experienceProgress = 0; totalExperience = 0; }
    }

    /** Throws the stack from eye height into the level; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // The includeThrowerName flag is ignored and the item gets no throw motion; the game
        // records the thrower when the flag is set and sends the item forward.
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - .3, getZ(), stack);
        item.setPickUpDelay(40);
        level().addFreshEntity(item);
        return item;
    }
    /** A melee hit for the attack damage attribute, as a minecraft:player damage source. */
    public void attack(Entity target) {
        var type = registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("player_attack")));
        // Only the plain hit; the game also applies attack cooldown, critical hits, sweeps,
        // knockback and enchantment bonuses.
        if (target instanceof LivingEntity living) living.hurt(new DamageSource(type, this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }
    /** Death drops: every stack of the inventory. */
    @Override protected void dropAllDeathLoot(List<ItemEntity> drops) {
        // Drops without checking the keepInventory rule, under which the game keeps the inventory.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) { drops.add(new ItemEntity(level(), getX(), getEyePosition().y - .3, getZ(), stack)); inventory.setItem(slot, ItemStack.EMPTY); }
        }
    }
}
