/*
 * Registers the quest summoning shader once and later paints it over the whole screen from a
 * caller-filled Scene. registerShaders stores the loaded instance in a static field, and ready
 * gates every draw on it. draw copies Scene fields into four-float uniforms and binds the given
 * texture to slot 0. It then uploads one screen-sized quad whose UVs are board coordinates, and
 * restores the previous shader, the default blend function and depth testing afterwards. Scene
 * holds no logic; callers change its fields between frames and pass the same instance back in.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.TensuraQuests;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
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
 * Full-screen shader pass that paints the quest summoning scene.
 */
public final class QuestSummon {
    /**
     * Colours here are 0xRRGGBB with no alpha byte, unlike the 0xAARRGGBB values in QuestTheme.
     */
    public static final int HOT = 0xD8F6FF;
    public static final int ICE = 0x63D8FF;
    public static final int BLUE = 0x168BFF;
    public static final int MINT = 0x78E2D4;
    public static final int SILVER = 0xA9B7CC;

    /** One star on the board, by quest id, in stage space. */
    public record Star(String id, float x, float y, int state, float arrive) {
        /**
         * Code values for Star.state, which is a plain int rather than an enum.
         */
        public static final int DONE = 0;
        public static final int ACTIVE = 1;
        public static final int OPEN = 2;
        public static final int SEALED = 3;
        public static final int REWARDS = 4;
        public static final int CLAIMED = 5;
    }

    public record Link(int from, int to, boolean lit) {
    }

    /** Everything the shader needs for one frame, sized for reuse. */
    public static final class Scene {
        // The ring: its centre and radii.
        public float cx = 480.0F;
        public float cy = 215.0F;
        public float ringR = 100.0F;
        public float innerR = 64.0F;
        // Motion
        public float ring;
        public float marks;
        public float ringFlash;
        public float marker;
        public float wave = -1.0F;
        public float flash;
        public float irisIn;
        public float irisOut = 9999.0F;
        public float edge;
        // The world behind the board and the atmosphere over everything.
        public boolean world;
        public float zoom = 1.0F;
        public float grey;
        public float dim;
        public float halo;
        public float dust;
        public float flare;
        public float black = 1.0F;
        // Time and the block dissolution; blocks < 0 turns the dissolution off.
        public float seconds;
        public float blocks = -1.0F;
        public float fade;
    }

    /**
     * Null until the registration callback hands over the instance, and reset to null when loading
     * fails.
     */
    private static ShaderInstance shader;

    private QuestSummon() {
    }

    /**
     * The constructor reads the shader resources and can throw IOException. The field is only
     * assigned later, through the callback the event invokes.
     */
    public static void registerShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            TensuraQuests.id("quest_summon"), DefaultVertexFormat.POSITION_TEX),
                    instance -> shader = instance);
        } catch (IOException exception) {
            // Leaving the field null makes ready() false, so draw returns without painting
            // anything.
            shader = null;
            TensuraQuests.LOG.warn("Quest summoning shader unavailable; the journal opens without it", exception);
        }
    }

    public static boolean ready() {
        // Only Frame and Misc are checked here. Blocks is looked up and null-checked separately
        // inside draw.
        return shader != null && shader.getUniform("Frame") != null && shader.getUniform("Misc") != null;
    }

    /** Paints the field over the region. */
    public static void draw(GuiGraphics gfx, Scene scene, int texture,
            float originX, float originY, float scale, int screenW, int screenH) {
        if (!ready()) {
            return;
        }
        // Flushes batched GUI geometry so that earlier draws are submitted before the shader state
        // below changes.
        gfx.flush();
        double guiScale = Minecraft.getInstance().getWindow().getGuiScale();
        // Frame.z is the size of one physical pixel in board units. For example, scale 2 and GUI
        // scale 3 give 1/6.
        shader.getUniform("Frame").set(scene.cx, scene.cy, (float) (1.0 / (scale * guiScale)), scene.seconds);
        shader.getUniform("Geo").set(scene.innerR, scene.ringR, scene.ring, scene.marks);
        // Iris.z is 1 only when the scene asks for the world and a non-zero texture id was passed.
        shader.getUniform("Iris").set(scene.irisIn, scene.irisOut, scene.world && texture != 0 ? 1.0F : 0.0F, scene.edge);
        shader.getUniform("World").set(scene.zoom, scene.grey, scene.dim, scene.halo);
        shader.getUniform("Spin").set(scene.ringFlash, scene.marker, scene.wave, scene.flash);
        // Misc.w is 0 when QuestMotion reports reduced motion and 1 otherwise.
        shader.getUniform("Misc").set(scene.dust, scene.flare, scene.black, QuestMotion.reduced() ? 0.0F : 1.0F);
        // The ring centre in the capture's UV coordinates.
        shader.getUniform("Cuv").set((originX + scene.cx * scale) / screenW,
                1.0F - (originY + scene.cy * scale) / screenH, 0.0F, 0.0F);
        Uniform blocks = shader.getUniform("Blocks");
        if (blocks != null) {
            // Blocks.y is an on/off flag derived from the sign of scene.blocks. z is always 12,
            // and w carries the fade.
            blocks.set(scene.blocks, scene.blocks >= 0.0F ? 1.0F : 0.0F, 12.0F, scene.fade);
        }

        // Saves the depth-test state and current shader so the finally block can put them back.
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        ShaderInstance restore = RenderSystem.getShader();
        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        // With ONE and ONE_MINUS_SRC_ALPHA, the shader's colour output is added unscaled, so it
        // must already be multiplied by its alpha.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.disableDepthTest();

        try {
            // The UVs map the transformed quad back to pre-scale board coordinates.
            Matrix4f pose = gfx.pose().last().pose();
            // The UVs are the board coordinates seen at the screen edges. For example, originX
            // 100, scale 2 and screenW 960 give u0 = -50 and u1 = 430.
            float u0 = -originX / scale;
            float v0 = -originY / scale;
            float u1 = (screenW - originX) / scale;
            float v1 = (screenH - originY) / scale;
            BufferBuilder buffer = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            // The vertices run top-left, bottom-left, bottom-right, top-right in GUI space, and
            // each one is transformed by the current pose.
            buffer.addVertex(pose, 0.0F, 0.0F, 0.0F).setUv(u0, v0);
            buffer.addVertex(pose, 0.0F, screenH, 0.0F).setUv(u0, v1);
            buffer.addVertex(pose, screenW, screenH, 0.0F).setUv(u1, v1);
            buffer.addVertex(pose, screenW, 0.0F, 0.0F).setUv(u1, v0);
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        } finally {
            // When no shader was bound before, the summoning shader stays set after the draw.
            if (restore != null) {
                RenderSystem.setShader(() -> restore);
            }
            // This resets to the default blend function, not the one saved earlier. Blending stays
            // enabled.
            RenderSystem.defaultBlendFunc();
            if (depth) {
                RenderSystem.enableDepthTest();
            }
        }
    }
}
