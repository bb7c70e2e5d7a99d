// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget (not the game's code): a real GL framebuffer with one colour texture (no depth attachment).
package com.mojang.blaze3d.pipeline;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public abstract class RenderTarget {
    public int width, height;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;

    protected RenderTarget() {}

    /**
     * clearError is ignored here; in the game, resize also clears the new buffers, while this stub
     * leaves the texture's contents undefined.
     */
    public void resize(int width, int height, boolean clearError) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void destroyBuffers() {
        if (frameBufferId < 0) return;
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GL30.glDeleteFramebuffers(frameBufferId);
        GL11.glDeleteTextures(colorTextureId);
        frameBufferId = colorTextureId = -1;
    }

    public void createBuffers(int width, int height) {
        this.width = width; this.height = height;
        colorTextureId = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        setFilterMode(GL11.GL_NEAREST);
        frameBufferId = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) throw new RuntimeException("Framebuffer incomplete: 0x" + Integer.toHexString(status));
    }

    public void setFilterMode(int mode) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, mode);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, mode);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    public void bindWrite(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        if (setViewport) GL11.glViewport(0, 0, width, height);
    }

    public int getColorTextureId() { return colorTextureId; }
}
