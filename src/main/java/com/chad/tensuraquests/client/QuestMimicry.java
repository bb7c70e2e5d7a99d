package com.chad.tensuraquests.client;

import com.chad.tensuraquests.TensuraQuests;
import com.mojang.blaze3d.platform.GlStateManager;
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
 * The journal's opening animation: a shader-drawn sheet that falls and lands
 * on the water, driven by a single timeline value.
 */
public final class QuestMimicry {
    /** Timeline point at which the sheet touches the water. */
    public static final float LAND = 0.44F;
    /**
     * 1.15 is also where the flash in uniforms peaks and starts to decay.
     */
    public static final float LOCK = 1.15F;
    public static final float END = 2.4F;
    /** The water line, in design pixels. */
    private static final float WATER_LINE = 388.8F;

    private static ShaderInstance shader;

    private QuestMimicry() {}

    public static void registerShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    TensuraQuests.id("quest_mimicry"), DefaultVertexFormat.POSITION_TEX),
                    linked -> shader = linked);
        } catch (IOException exception) {
            shader = null;
            TensuraQuests.LOG.warn("Quest mimicry shader unavailable; the journal opens without its opening", exception);
        }
    }

    public static boolean ready() {
        // Board and Parts must both exist. Otherwise nothing is drawn and the journal opens
        // without the animation.
        return shader != null && shader.getUniform("Board") != null && shader.getUniform("Parts") != null;
    }

    /** How far the sheet has turned grey, from 0 to 1. */
    public static float grey(float t) {
        return QuestMotion.smooth(t, 0.44F, 0.78F);
    }

    /** How much the world behind the journal is darkened. */
    public static float dim(float t) {
        return 0.50F * QuestMotion.smooth(t, 0.46F, 0.85F);
    }

    /** How far the live world has faded out. */
    public static float worldGone(float t) {
        return QuestMotion.smooth(t, 0.50F, 0.90F);
    }

    /** The lake settles after the landing, never with it. */
    public static float lake(float t) {
        return QuestMotion.smooth(t, QuestMimicry.LAND, 0.85F);
    }

    /**
     * Draws the opening over the screen. When grounded, only the part below
     * the water line is covered.
     */
    public static void draw(GuiGraphics graphics, float t, int stage, int backdrop,
                            float originX, float originY, float scale,
                            int width, int height, boolean grounded, float alpha) {
        // A nearly transparent opening is skipped entirely.
        if (!ready() || alpha <= 0.004F) return;
        graphics.flush();
        // One screen pixel, in design units.
        float pixel = (float) (1D / (scale * Minecraft.getInstance().getWindow().getGuiScale()));
        float[] uniforms = uniforms(t, stage, pixel, grounded, alpha,
                grounded || backdrop == 0 ? 0F : 1F - QuestMimicry.worldGone(t));
        for (int i = 0; i < UNIFORMS.length; i++) {
            // UNIFORMS[i] receives floats 4i to 4i+3, so its order must match the packing in
            // uniforms().
            QuestMimicry.shader.getUniform(UNIFORMS[i]).set(uniforms[i * 4],
                    uniforms[i * 4 + 1], uniforms[i * 4 + 2], uniforms[i * 4 + 3]);
        }
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        ShaderInstance previous = RenderSystem.getShader();
        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, backdrop);
        RenderSystem.enableBlend();
        // Premultiplied alpha blending.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.disableDepthTest();
        try {
            Matrix4f pose = graphics.pose().last().pose();
            // UVs are design coordinates: the screen position relative to the
            // origin, divided by the scale.
            float top = grounded ? originY + WATER_LINE * scale : 0F;
            float v0 = (top - originY) / scale;
            float u0 = -originX / scale;
            float u1 = (width - originX) / scale;
            float v1 = (height - originY) / scale;
            BufferBuilder builder = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            builder.addVertex(pose, 0F, top, 0F).setUv(u0, v0);
            builder.addVertex(pose, 0F, height, 0F).setUv(u0, v1);
            builder.addVertex(pose, width, height, 0F).setUv(u1, v1);
            builder.addVertex(pose, width, top, 0F).setUv(u1, v0);
            BufferUploader.drawWithShader(builder.buildOrThrow());
        } finally {
            if (previous != null) RenderSystem.setShader(() -> previous);
            RenderSystem.defaultBlendFunc();
            if (depth) RenderSystem.enableDepthTest();
        }
    }

    public static final String[] UNIFORMS = {"Board", "Drop", "Dome", "Parts", "Soft", "Light"};

    /**
     * The whole scene as six {@code vec4}s, in the order of {@link #UNIFORMS}.
     * Pure, so the timeline can be checked without drawing a frame.
     */
    public static float[] uniforms(float t, int stage, float pixelSize,
                                   boolean grounded, float alpha, float worldGone) {
        // depart runs 0 to 1 over [0, LAND]. Squaring it below makes the drop accelerate, ending
        // 11 units above WATER_LINE.
        float depart = QuestMotion.clamp01(t / QuestMimicry.LAND);
        // Starts at LAND and eases over 0.20, reaching 1 at t = 0.64.
        float splash = QuestMotion.cubicOut((t - QuestMimicry.LAND) / 0.20F);
        float press = QuestMotion.smooth(t, 0.62F, 0.84F);
        // Grows from 8 to 150, then the press shrinks it to 15%, about 22.5 by t = 0.84.
        float dome = QuestMotion.lerp(8F, 150F, splash) * (1F - press * 0.85F);
        float halo = QuestMotion.lerp(6F, 26F, splash) * (1F - press);
        float arm = QuestMotion.smooth(t, 0.56F, 0.68F);
        float record = QuestMotion.inOut((t - 0.60F) / 0.28F);
        float settle = QuestMotion.inOut((t - 0.84F) / 0.28F);
        float ring = 24F * arm;
        // spread stays 0 until the ring has armed. ripple interpolates regardless.
        float spread = ring <= 0.01F ? 0F : QuestMotion.lerp(ring, 80F, settle);
        float ripple = QuestMotion.lerp(ring, 95F, settle);
        // Rises over 1.08 to 1.15, then decays as exp(-7·dt). At t = 1.25 it is about 0.50.
        float flash = QuestMotion.smooth(t, 1.08F, 1.15F)
                * (float) Math.exp(-Math.max(0F, t - 1.15F) * 7F);
        return new float[]{
                // Board
                pixelSize, grounded ? 1F : 0F, alpha, worldGone,
                // Drop
                480F, QuestMotion.lerp(-40F, 377.8F, depart * depart),
                12F * (1F - QuestMotion.smooth(t, 0.44F, 0.53F)),
                14F + 30F * depart * (1F - QuestMotion.smooth(t, 0.42F, 0.48F)),
                // Dome
                480F, dome, Math.max(0.01F, halo), t > QuestMimicry.LAND && halo > 0.3F ? 1F : 0F,
                // Parts
                Math.min(5, stage), spread, ripple, record,
                // Soft
                QuestMotion.lerp(24F, 0F, QuestMotion.smooth(t, 0.90F, 1.15F)),
                QuestMotion.lerp(30F, 4F, QuestMotion.smooth(t, 0.62F, 1.0F)),
                1F - QuestMotion.smooth(t, 1.22F, 1.60F), 1F - QuestMotion.smooth(t, 1.18F, 1.55F),
                // Light
                flash, QuestMotion.lerp(100F, 860F, QuestMotion.clamp01((t - 1.08F) / 0.32F)), grey(t), 0F,
        };
    }

    /**
     * A glowing line spreads along the water line once the sheet lands, with a
     * brief halo at the point of impact.
     */
    public static void impact(GuiGraphics graphics, float t) {
        // Nothing glows before the landing.
        if (t < QuestMimicry.LAND) return;
        // Half-length reaches 500 at t = 0.89, so the line spans -20 to 980 design units.
        float spread = 500F * QuestMotion.cubicOut((t - QuestMimicry.LAND) / 0.45F);
        float alpha = 0.9F * (1F - QuestMotion.smooth(t, 0.85F, 1.20F));
        // 1 at the landing, about 0.05 half a second later.
        float glare = (float) Math.exp(-(t - QuestMimicry.LAND) * 6F);
        // Avoids glow state changes when both parts are invisible.
        if (alpha <= 0.004F && glare <= 0.004F) return;
        QuestGlow.begin(graphics);
        QuestGlow.line(480F - spread, WATER_LINE, 480F + spread, WATER_LINE, 0.8F, 0x63D8FF, alpha, 4F);
        QuestGlow.halo(480F, WATER_LINE, 34F, 0xD8F6FF, 0.30F * glare);
        QuestGlow.end();
    }

}
