// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent (not NeoForge's code): client connection events.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client leaves a world (stand-in: carries no game mode, player or connection). */
    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
