// Stand-in for Minecraft's net.minecraft.client.MouseHandler (not the game's code): the cursor position in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos, ypos;

    public double xpos() { return xpos; }

    public double ypos() { return ypos; }

    // stand-in host hook: moves the cursor (window pixels, as the game's cursor callback reports)
    public void moveTo(double x, double y) { xpos = x; ypos = y; }
}
