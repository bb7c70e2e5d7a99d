// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.TextureTarget (not the game's code): an off-screen framebuffer made at once.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    /** useDepth is accepted but the stand-in attaches no depth buffer. */
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) { resize(width, height, clearError); }
}
