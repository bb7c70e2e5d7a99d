// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf (not the game's code): the payload buffer.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /** stand-in host hook: an empty buffer (the game wraps a netty buffer and a RegistryAccess). */
    public RegistryFriendlyByteBuf() {}
}
