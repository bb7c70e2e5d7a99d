// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox (not the game's code): a one-line text field with a cursor, a length limit and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int cursorPos;
    private int displayPos;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    /** Clips to the length limit, puts the cursor at the end and tells the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        setCursorPosition(value.length());
        onValueChange();
    }

    public String getValue() { return value; }

    /** Inserts at the cursor as much of the text as the length limit leaves room for. */
    public void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (text.length() > room) text = text.substring(0, room);
        value = new StringBuilder(value).insert(cursorPos, text).toString();
        setCursorPosition(cursorPos + text.length());
        onValueChange();
    }

    /** Deletes count characters after the cursor (before it when negative). */
    public void deleteChars(int count) {
        int end = Math.clamp(cursorPos + count, 0, value.length()), from = Math.min(end, cursorPos), to = Math.max(end, cursorPos);
        if (from == to) return;
        value = value.substring(0, from) + value.substring(to);
        setCursorPosition(from);
        onValueChange();
    }

    private void onValueChange() { if (responder != null) responder.accept(value); }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            setCursorPosition(cursorPos);
            onValueChange();
        }
    }

    public int getCursorPosition() { return cursorPos; }

    /** Moves the cursor and scrolls the shown part of the text so the cursor stays in view. */
    public void setCursorPosition(int position) {
        cursorPos = Math.clamp(position, 0, value.length());
        displayPos = Math.min(displayPos, cursorPos);
        displayPos += Math.max(0, cursorPos - displayPos - font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth()).length());
    }

    public void setEditable(boolean editable) { isEditable = editable; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setTextColor(int color) { textColor = color; }

    public void setTextColorUneditable(int color) { textColorUneditable = color; }

    public void setHint(Component hint) { this.hint = hint; }

    public int getInnerWidth() { return bordered ? width - 8 : width; }

    @Override public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused() || !isEditable) return false;
        if (codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    /** Backspace, Delete, Right, Left, Home and End while active and focused. */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isActive() || !isFocused()) return false;
        switch (keyCode) {
            case 259 -> { if (isEditable) deleteChars(-1); }
            case 261 -> { if (isEditable) deleteChars(1); }
            case 262 -> setCursorPosition(cursorPos + 1);
            case 263 -> setCursorPosition(cursorPos - 1);
            case 268 -> setCursorPosition(0);
            case 269 -> setCursorPosition(value.length());
            default -> { return false; }
        }
        return true;
    }

    /** A click puts the cursor at the character under the mouse. */
    @Override public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX() - (bordered ? 4 : 0);
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        setCursorPosition(font.plainSubstrByWidth(shown, offset).length() + displayPos);
    }

    /** Draws the part of the value that fits, or the hint when empty and unfocused. */
    @Override public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int color = isEditable ? textColor : textColorUneditable, x = bordered ? getX() + 4 : getX(), y = bordered ? getY() + (height - 8) / 2 : getY();
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        if (!shown.isEmpty()) graphics.drawString(font, shown, x, y, color, true);
        else if (hint != null && !isFocused()) graphics.drawString(font, hint, x, y, color, true);
    }
}
