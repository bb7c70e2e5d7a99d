// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (not the game's code): empty, or a source fluid.
package net.minecraft.world.level.material;

public final class FluidState {
    private final boolean empty;

    public FluidState(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }
}
