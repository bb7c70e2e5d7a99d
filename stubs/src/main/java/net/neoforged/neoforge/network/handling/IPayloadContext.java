// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (not NeoForge's code): the receiving side's player.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
