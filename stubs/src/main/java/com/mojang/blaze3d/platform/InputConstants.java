// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants (not the game's code): input kinds.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM }
}
