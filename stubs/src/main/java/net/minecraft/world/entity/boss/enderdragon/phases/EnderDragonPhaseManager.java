// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager (not the game's code): the dragon's current phase.
package net.minecraft.world.entity.boss.enderdragon.phases;

public class EnderDragonPhaseManager {
    private EnderDragonPhase<?> phase;

    public void setPhase(EnderDragonPhase<?> phase) { this.phase = phase; }
    /** The stand-in returns the phase itself rather than a phase instance. */
    public EnderDragonPhase<?> getCurrentPhase() { return phase; }
}
