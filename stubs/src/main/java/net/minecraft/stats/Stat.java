// Stand-in for Minecraft's net.minecraft.stats.Stat (not the game's code): one statistic, e.g. minecraft.custom:minecraft.jump.
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) { this.type = type; this.value = value; }

    @Override public String toString() { return "Stat{type=" + type + ", value=" + value + "}"; }
}
