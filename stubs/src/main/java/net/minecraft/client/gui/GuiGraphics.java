// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (not the game's code): the GUI draw calls; fills, textures and items draw nothing, text is recorded.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<String> drawnText = new ArrayList<>(); // stand-in host hook: every string asked to draw, as plain text
    public final List<ItemStack> drawnItems = new ArrayList<>(); // stand-in host hook: every item stack asked to draw
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    /** Scissor rectangles {x1, y1, x2, y2} in GUI units; each pushed one is cut to the one below. */
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }

    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    public PoseStack pose() { return pose; }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public void flush() { bufferSource.endBatch(); }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] top = scissors.peekLast();
        scissors.addLast(top == null ? new int[] {x1, y1, x2, y2}
                : new int[] {Math.max(x1, top[0]), Math.max(y1, top[1]), Math.min(x2, top[2]), Math.min(y2, top[3])});
    }

    public void disableScissor() {
        if (scissors.pollLast() == null) throw new IllegalStateException("Scissor stack underflow");
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] r = scissors.peekLast();
        return r == null || x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    public void renderItem(ItemStack stack, int x, int y) { drawnItems.add(stack); }

    /** Returns the x after the text, plus 1 with a shadow, as the game does. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? 0 : text(font, text, x, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return text(font, text.getString(), x, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return text(font, Font.plain(text), x, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean dropShadow) {
        return text(font, Font.plain(text), x, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        drawnText.add(text.getString());
    }

    private int text(Font font, String text, float x, boolean dropShadow) {
        drawnText.add(text);
        return (int) (x + font.width(text)) + (dropShadow ? 1 : 0);
    }
}
