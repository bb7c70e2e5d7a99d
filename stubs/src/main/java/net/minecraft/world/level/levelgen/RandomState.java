// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState (not the game's code): the world generator's noise state, seed only.
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private RandomState(long seed) { }
    /** The stand-in builds it from the seed alone. */
    public static RandomState create(long seed) { return new RandomState(seed); }
}
