// Stand-in for Minecraft's net.minecraft.stats.StatType (not the game's code): a kind of statistic over a registry.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;

public class StatType<T> {
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public StatType(Registry<T> registry) {}

    /** The one Stat for the value (created on first use). */
    public Stat<T> get(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }
}
