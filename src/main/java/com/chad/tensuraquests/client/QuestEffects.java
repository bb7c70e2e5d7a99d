/*
 * Draws quest interface pieces through one custom shader. registerShaders loads it during shader
 * registration. node, surface, backdrop and veil each map their geometry to one quad, with a kind
 * number and four state values, and pass it to draw. draw returns false without drawing when the
 * shader or its Extent or State uniform is missing, so callers can draw another way. It also puts
 * back the render state it changes.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.TensuraQuests;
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

public final class QuestEffects {
    private static ShaderInstance shader;

    private QuestEffects() {
    }

    public static void registerShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(), TensuraQuests.id("quest_runetech"), DefaultVertexFormat.POSITION_TEX),
                    loaded -> shader = loaded);
        } catch (IOException exception) {
            // A load failure leaves shader null, so ready is false and every draw returns false.
            shader = null;
            TensuraQuests.LOG.warn("Quest runetech shader unavailable; using vector fallback", exception);
        }
    }

    public static boolean ready() {
        return shader != null && shader.getUniform("Extent") != null && shader.getUniform("State") != null;
    }

    public static boolean node(GuiGraphics graphics, float centerX, float centerY, float radius, boolean glyph,
                               boolean selected, boolean hovered, boolean complete) {
        // Pads the quad 9 units around the circle, so radius 12 gives a 42-unit square starting 21
        // left of the centre. The real radius goes in Extent.
        var margin = 9f;
        return draw(graphics, 0, centerX - radius - margin, centerY - radius - margin,
                (radius + margin) * 2f, (radius + margin) * 2f, radius, 0f,
                glyph ? 1f : 0f, selected ? 1f : 0f, hovered ? 1f : 0f, complete ? 1f : 0f);
    }

    public static boolean surface(GuiGraphics graphics, float x, float y, float width, float height,
                                  float glow, boolean selected, boolean live) {
        // The quad reaches 5 units past the box on every side, while Extent keeps the box's own
        // size.
        var margin = 5f;
        return draw(graphics, 1, x - margin, y - margin, width + margin * 2f, height + margin * 2f,
                width, height, glow, selected ? 1f : 0f, 0f, live ? 1f : 0f);
    }

    public static boolean backdrop(GuiGraphics graphics, int width, int height) {
        return draw(graphics, 2, 0f, 0f, width, height, width, height, 0f, 1f, 0f, 0f);
    }

    public static boolean veil(GuiGraphics graphics, int left, int top, int width, int height, float alpha) {
        var margin = 5;
        return draw(graphics, 4, left - margin, top - margin, width + margin * 2f, height + margin * 2f,
                width, height, alpha, 1f, 0f, 0f);
    }

    private static boolean draw(GuiGraphics graphics, int kind, float left, float top, float width, float height,
                                float extentX, float extentY, float one, float two, float three, float four) {
        if (!ready()) return false;
        // Flushing first draws whatever graphics has already queued, so earlier GUI drawing stays
        // beneath this quad.
        graphics.flush();

        var window = Minecraft.getInstance().getWindow();
        var scale = (float) window.getGuiScale();
        // Sizes are multiplied by the GUI scale so the shader works in framebuffer pixels. Extent
        // also carries the scale as its third value.
        shader.getUniform("Size").set(width * scale, height * scale);
        shader.getUniform("Extent").set(extentX * scale, extentY * scale, scale);
        shader.getUniform("State").set(one, two, three, four);
        shader.getUniform("Kind").set(kind);
        // Time is in seconds and wraps every 600, so 601.5 seconds of nanoTime gives 1.5. It stays
        // 0 under reduced motion.
        shader.getUniform("Time").set(QuestStyleSettings.reducedMotion() ? 0f : (System.nanoTime() % 600_000_000_000L) / 1_000_000_000f);
        var ink = QuestTheme.BLUE;
        // Unpacks the theme's RGB integer into channels from 0 to 1, so 0x3366CC would give 0.2,
        // 0.4 and 0.8.
        shader.getUniform("Ink").set((ink >> 16 & 255) / 255f, (ink >> 8 & 255) / 255f, (ink & 255) / 255f);

        // The previous shader, depth test, blend and shader colour are captured so the finally
        // block can put them back even if drawing throws. The blend function is reset to the
        // default rather than restored.
        var previous = RenderSystem.getShader();
        var depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        var blend = GL11.glIsEnabled(GL11.GL_BLEND);
        var color = RenderSystem.getShaderColor().clone();

        RenderSystem.setShader(() -> shader);
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        try {
            Matrix4f matrix = graphics.pose().last().pose();
            BufferBuilder bufferBuilder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            // UVs run from 0 to 1 across the quad's corners, and each corner is transformed by the
            // current pose matrix.
            bufferBuilder.addVertex(matrix, left, top, 0f).setUv(0f, 0f);
            bufferBuilder.addVertex(matrix, left, top + height, 0f).setUv(0f, 1f);
            bufferBuilder.addVertex(matrix, left + width, top + height, 0f).setUv(1f, 1f);
            bufferBuilder.addVertex(matrix, left + width, top, 0f).setUv(1f, 0f);
            BufferUploader.drawWithShader(bufferBuilder.buildOrThrow());
        } finally {
            if (previous != null) RenderSystem.setShader(() -> previous);
            RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
            RenderSystem.defaultBlendFunc();
            if (depth) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            if (blend) RenderSystem.enableBlend();
            else RenderSystem.disableBlend();
        }
        return true;
    }
}
