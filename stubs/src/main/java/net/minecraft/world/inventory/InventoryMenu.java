// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu (not the game's code): the player's own menu, id 0.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() { super(0); }
}
