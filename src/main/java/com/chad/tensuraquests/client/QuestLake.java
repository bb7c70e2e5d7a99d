/*
 * Paints the water behind the journal with a registered custom shader, or with plain fills when
 * that shader is not available. registerShaders stores the linked shader in a static field through
 * the event callback, and ready() checks that field and its Lake uniform. On each call, draw picks
 * one of three results: a near-black fill, the gradient fallback or the shader quad. The shader
 * path saves the current shader and depth-test state and restores them in a finally block, so
 * later GUI drawing continues with its own state.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.TensuraQuests;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Shader-drawn water behind the journal sheet, with a flat gradient fallback
 * when the shader is unavailable.
 */
public final class QuestLake {
    /**
     * Set only by the registration callback; null before registration or after a load failure.
     */
    private static ShaderInstance shader;

    private QuestLake() {}

    public static void registerShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    TensuraQuests.id("quest_lake"), DefaultVertexFormat.POSITION_TEX),
                    linked -> shader = linked);
        } catch (IOException exception) {
            // Clears any shader from an earlier registration so ready() reports false.
            shader = null;
            TensuraQuests.LOG.warn("Quest lake shader unavailable; the journal's water is drawn plain", exception);
        }
    }

    public static boolean ready() {
        return shader != null && shader.getUniform("Lake") != null;
    }

    /** Draws the water over the whole screen, with its surface at {@code level} of the height. */
    public static void draw(GuiGraphics graphics, int width, int height, float level, float depth) {
        // At near-zero depth the screen is just filled opaque, with no water drawn.
        if (depth <= 0.003F) {
            graphics.fill(0, 0, width, height, 0xFF000208);
            return;
        }
        if (!ready()) {
            // No shader: the same painting, flat.
            int surface = Math.round(height * level);
            graphics.fillGradient(0, 0, width, surface,
                    QuestMotion.alpha(0xFF010409, depth), QuestMotion.alpha(0xFF0A1E3A, depth));
            graphics.fillGradient(0, surface, width, height,
                    QuestMotion.alpha(0xFF06152C, depth), QuestMotion.alpha(0xFF01050D, depth));
            graphics.fill(0, surface, width, surface + 1, QuestMotion.alpha(0xFF5FB3F0, depth));
            return;
        }
        // Sends batched GUI draws out under their own state before the shader and blend settings
        // change.
        graphics.flush();
        Window window = Minecraft.getInstance().getWindow();
        // Uses the window's framebuffer size in pixels, not the GUI-scaled width and height passed
        // in.
        shader.getUniform("ScreenSize").set(window.getWidth(), window.getHeight());
        // Level, depth and time; with reduced motion the time is held at 12 so the water stays
        // still.
        shader.getUniform("Lake").set(level, depth,
                QuestMotion.reduced() ? 12F : QuestMotion.clock(), 0F);
        // Remembered so depth testing is turned back on only if it was on before.
        boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        ShaderInstance previous = RenderSystem.getShader();
        RenderSystem.setShader(() -> shader);
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        try {
            // One quad over 0..width × 0..height through the current pose, with UVs running 0 to 1
            // across it.
            Matrix4f pose = graphics.pose().last().pose();
            BufferBuilder builder = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            builder.addVertex(pose, 0, 0, 0).setUv(0F, 0F);
            builder.addVertex(pose, 0, height, 0).setUv(0F, 1F);
            builder.addVertex(pose, width, height, 0).setUv(1F, 1F);
            builder.addVertex(pose, width, 0, 0).setUv(1F, 0F);
            BufferUploader.drawWithShader(builder.buildOrThrow());
        } finally {
            // The previous shader is restored only when there was one. Blending is re-enabled with
            // the default function whatever its earlier state.
            if (previous != null) RenderSystem.setShader(() -> previous);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            if (depthTest) RenderSystem.enableDepthTest();
        }
    }
}
