// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (not NeoForge's code): holds the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    // Built live (not startShutdown), so it is started at once; like NeoForge it refuses mod-bus events.
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type))
            throw new IllegalArgumentException(type + " is a mod-bus event and cannot be used on the game bus");
    }).build();
}
