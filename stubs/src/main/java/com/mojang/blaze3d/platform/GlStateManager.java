// Stand-in for Minecraft's com.mojang.blaze3d.platform.GlStateManager (not the game's code): blend factors and framebuffer calls sent straight to GL.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class GlStateManager {
    public static void _glBindFramebuffer(int target, int framebuffer) { GL30.glBindFramebuffer(target, framebuffer); }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1, int mask, int filter) {
        GL30.glBlitFramebuffer(srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
    }

    /**
     * Each of these enums holds only two factors, where the game's enums list every GL blend
     * factor.
     */
    public enum SourceFactor {
        ONE(GL11.GL_ONE), SRC_ALPHA(GL11.GL_SRC_ALPHA);

        public final int value;

        SourceFactor(int value) { this.value = value; }
    }

    public enum DestFactor {
        ONE(GL11.GL_ONE), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);

        public final int value;

        DestFactor(int value) { this.value = value; }
    }
}
