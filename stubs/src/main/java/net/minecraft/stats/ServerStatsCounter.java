// Stand-in for Minecraft's net.minecraft.stats.ServerStatsCounter (not the game's code): one player's stat values
// (kept in memory only).
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;

public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    /** stand-in host hook: an empty counter (the game's reads the player's stats file). */
    public ServerStatsCounter() {}

    public int getValue(Stat<?> stat) { return values.getOrDefault(stat, 0); }

    /** stand-in host hook (the game's method): sets the value. */
    public void setValue(Player player, Stat<?> stat, int value) { values.put(stat, value); }
}
