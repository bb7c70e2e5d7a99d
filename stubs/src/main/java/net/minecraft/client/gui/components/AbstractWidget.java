// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget (not the game's code): a positioned, focusable GUI element.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getRight() { return x + width; }

    public int getBottom() { return y + height; }

    public Component getMessage() { return message; }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    /** Hover comes from this render's mouse position (inside the scissor); a hovered tooltip goes to the open screen. */
    @Override public final void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = graphics.containsPointInScissor(mouseX, mouseY) && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(graphics, mouseX, mouseY, partialTick);
        if (isHovered && tooltip != null && Minecraft.getInstance().screen != null)
            Minecraft.getInstance().screen.setTooltipForNextRenderPass(tooltip.message);
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** Draws the message centred between the margins, or from the left margin when it is too wide. */
    protected void renderScrollingString(GuiGraphics graphics, Font font, int margin, int color) {
        // Unlike the game, which scrolls an over-wide message back and forth inside a scissor,
        // this stub neither scrolls nor clips it.
        int left = x + margin, right = x + width - margin, textWidth = font.width(message);
        graphics.drawString(font, message, textWidth > right - left ? left : (left + right - textWidth) / 2, (2 * y + height - 9) / 2 + 1, color, true);
    }

    public void onClick(double mouseX, double mouseY) {}

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !visible || !isValidClickButton(button) || !clicked(mouseX, mouseY)) return false;
        playDownSound(Minecraft.getInstance().getSoundManager());
        onClick(mouseX, mouseY);
        return true;
    }

    protected boolean isValidClickButton(int button) { return button == 0; }

    protected boolean clicked(double mouseX, double mouseY) { return over(mouseX, mouseY); }

    @Override public boolean isMouseOver(double mouseX, double mouseY) { return over(mouseX, mouseY); }

    // Kept apart from clicked/isMouseOver: subclasses override one by calling the other.
    private boolean over(double mouseX, double mouseY) {
        return active && visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean isHoveredOrFocused() { return isHovered || focused; }

    public boolean isActive() { return visible && active; }

    /** The game plays the button click here; the stand-in has no sound. */
    public void playDownSound(SoundManager soundManager) {}

    @Override public void setFocused(boolean focused) { this.focused = focused; }

    @Override public boolean isFocused() { return focused; }

    /**
     * This is an empty default here, while the game declares it abstract.
     */
    protected void updateWidgetNarration(NarrationElementOutput output) {}

    /**
     * This writes nothing in this stub, while the game's adds the message and usage hints.
     */
    protected void defaultButtonNarrationText(NarrationElementOutput output) {}
}
