// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu (not the game's code): an open menu.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }

    /** Client and server share one process in the stand-in, so there is nothing to send. */
    public void broadcastChanges() {}
}
