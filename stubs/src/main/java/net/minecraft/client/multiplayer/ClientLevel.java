// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (not the game's code): the client's view of one server level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** Only the clock is mirrored from the server level; blocks and entities are not synced. */
public class ClientLevel extends Level {
    public final Level source; // the mirrored server level, read by the stand-in Minecraft

    public ClientLevel(Level source) {
        super(source.dimension(), source.registryAccess(), true);
        this.source = source;
    }

    @Override public long getGameTime() { return source.getGameTime(); }
}
