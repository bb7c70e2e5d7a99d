// Stand-in for Minecraft's net.minecraft.client.gui.components.MultiLineEditBox (not the game's code): a wrapped, scrollable multi-line text field.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private int cursor;
    private double scrollAmount;
    private Consumer<String> valueListener = value -> {};

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public void setCharacterLimit(int limit) {
        if (limit < 0) throw new IllegalArgumentException("Character limit cannot be negative");
        characterLimit = limit;
    }

    public void setValueListener(Consumer<String> listener) { valueListener = listener; }

    /** Clips to the character limit, puts the cursor at the end and tells the listener. */
    public void setValue(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        cursor = value.length();
        valueListener.accept(value);
    }

    public String getValue() { return value; }

    private void insertText(String text) {
        text = text.substring(0, Math.clamp(characterLimit - value.length(), 0, text.length()));
        value = new StringBuilder(value).insert(cursor, text).toString();
        cursor += text.length();
        valueListener.accept(value);
    }

    private void delete(int count) {
        int end = Math.clamp(cursor + count, 0, value.length()), from = Math.min(end, cursor);
        value = value.substring(0, from) + value.substring(Math.max(end, cursor));
        cursor = from;
        valueListener.accept(value);
    }

    @Override public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    /** Enter (and keypad Enter) starts a new line; Backspace, Delete, Left and Right edit and move. */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // This stub has no selection, Up, Down, Home, End or Ctrl shortcuts, all of which the
        // game's field handles.
        switch (keyCode) {
            case 257, 335 -> insertText("\n");
            case 259 -> delete(-1);
            case 261 -> delete(1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            default -> { return false; }
        }
        return true;
    }

    /** Scrolls the text by half a line per notch and takes the wheel whenever visible. */
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) return false;
        scrollAmount = Math.clamp(scrollAmount - scrollY * 4.5, 0, Math.max(0, lines().size() * 9 - (height - 8)));
        return true;
    }

    private List<FormattedCharSequence> lines() { return font.split(FormattedText.of(value), width - 8); }

    /** Draws the wrapped lines in view, or the placeholder when empty and unfocused. */
    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && !isFocused()) {
            graphics.drawString(font, placeholder, getX() + 4, getY() + 4, 0xCCE0E0E0, false);
            return;
        }
        // Unlike the game's field, this stub draws no border, cursor, selection highlight or
        // scroll bar.
        List<FormattedCharSequence> lines = lines();
        int first = (int) (scrollAmount / 9);
        for (int i = first; i < lines.size() && (i - first) * 9 < height - 8; i++)
            graphics.drawString(font, lines.get(i), getX() + 4, getY() + 4 + (i - first) * 9, 0xE0E0E0, true);
    }
}
