// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton (not the game's code): a widget pressed by a click or by Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderScrollingString(graphics, Minecraft.getInstance().font, 2, active ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override public void onClick(double mouseX, double mouseY) { onPress(); }

    /** Enter, Space and keypad Enter press the (focused) button. */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible || keyCode != 257 && keyCode != 32 && keyCode != 335) return false;
        playDownSound(Minecraft.getInstance().getSoundManager());
        onPress();
        return true;
    }
}
