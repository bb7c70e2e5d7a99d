// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase (not the game's code): a named dragon phase.
package net.minecraft.world.entity.boss.enderdragon.phases;

public class EnderDragonPhase<T> {
    public static final EnderDragonPhase<Object> HOLDING_PATTERN = new EnderDragonPhase<>("HoldingPattern");
    private final String name;

    private EnderDragonPhase(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
