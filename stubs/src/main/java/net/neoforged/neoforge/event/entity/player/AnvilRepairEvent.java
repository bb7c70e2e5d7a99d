// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.AnvilRepairEvent (not NeoForge's code): fired when a player takes the result out of an anvil.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class AnvilRepairEvent extends PlayerEvent {
    public AnvilRepairEvent(Player player) { super(player); }
}
