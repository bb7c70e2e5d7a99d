// Stand-in for Minecraft's net.minecraft.util.FormattedCharSink (not the game's code): receives styled code points.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** Returns false to stop the iteration. */
    boolean accept(int position, Style style, int codePoint);
}
