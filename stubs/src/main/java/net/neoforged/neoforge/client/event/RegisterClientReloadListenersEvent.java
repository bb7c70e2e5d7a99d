// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent (not NeoForge's code): collects client reload listeners.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    /** Stand-in: the game's event takes the resource manager and registers into it; this one keeps the list. */
    public RegisterClientReloadListenersEvent() {}

    public void registerReloadListener(PreparableReloadListener listener) { listeners.add(listener); }

    // stand-in host hook: runs every registered listener, in order, as a resource reload would
    public void reload(ResourceManager manager) { for (PreparableReloadListener listener : listeners) listener.reload(manager); }
}
