// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource (not the game's code): one resource file, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final IoSupplier<InputStream> streamSupplier;

    /** Stand-in constructor: the game's also takes the pack the resource came from. */
    public Resource(IoSupplier<InputStream> streamSupplier) { this.streamSupplier = streamSupplier; }

    public InputStream open() throws IOException { return streamSupplier.get(); }
}
