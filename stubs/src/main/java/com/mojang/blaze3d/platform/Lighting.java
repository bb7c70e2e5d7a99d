// Stand-in for Minecraft's com.mojang.blaze3d.platform.Lighting (not the game's code): lighting presets; the stand-in has no lit rendering.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupFor3DItems() {}
}
