// Stand-in for Minecraft's net.minecraft.core.HolderSet (not the game's code): a set of holders; only tags are made.
package net.minecraft.core;

public interface HolderSet<T> {
    /** A tag's set; membership is kept on the holders (Holder.is(TagKey)). */
    final class Named<T> implements HolderSet<T> {}
}
