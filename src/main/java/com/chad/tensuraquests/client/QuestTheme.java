/*
 * Shared look for the quest screens: a colour palette, font-styled text factories, drawing helpers
 * and two widgets. The palette is read from QuestStyleSettings once, when the class is
 * initialised. The text helpers draw a fixed dark drop shadow and swap MUTED for WHITE under high
 * contrast. Shapes are delegated to QuestStroke, and panels and controls to the cinematic and
 * constellation skins. SearchField and Button extend vanilla widgets. SearchField can also edit
 * text inside a scaled board by temporarily rewriting its own position and size around each render
 * and click.
 */
package com.chad.tensuraquests.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public final class QuestTheme {
    /**
     * These are static finals, so a settings change after class initialisation does not update
     * them.
     */
    public static final int INK = QuestStyleSettings.color("MIDNIGHT_NAVY", 0xFF020A18);
    public static final int WHITE = QuestStyleSettings.color("GLOW_WHITE", 0xFFD8F6FF);
    public static final int MUTED = QuestStyleSettings.color("BLUE_SILVER", 0xFFA9B7CC);
    public static final int CYAN = QuestStyleSettings.color("ICE_CYAN", 0xFF63D8FF);
    public static final int BLUE = QuestStyleSettings.color("ELECTRIC_BLUE", 0xFF168BFF);
    /**
     * GREEN has no colour of its own; it is the same value as WHITE.
     */
    public static final int GREEN = WHITE;
    public static final int GOLD = QuestStyleSettings.color("ANTIQUE_GOLD", 0xFFCBA76D);
    /**
     * BORDER is the only fixed palette entry and is not read from the settings.
     */
    public static final int BORDER = 0xFF33577C;
    public static final int SAGE = QuestStyleSettings.color("SAGE", 0xFF8FF3FF);

    private QuestTheme() {
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_quests", path);
    }

    /**
     * When the pixel-font setting is on, the minecraft:default font replaces every font key.
     */
    private static Component face(String text, String key) {
        return Component.literal(text).withStyle(style -> style.withFont(
                QuestStyleSettings.pixelFont() ? ResourceLocation.withDefaultNamespace("default") : QuestType.fontId(key, 1.0F)));
    }

    public static Component body(String text) {
        return face(text, "baskerville_10");
    }

    public static Component display(String text) {
        return face(text, "display_10");
    }

    public static Component heading(String text) {
        return face(text, "garamond_16");
    }

    public static Component hero(String text) {
        return face(text, "garamond_28");
    }

    public static Component numeral(String text) {
        return face(text, "display_24");
    }

    public static Font font() {
        return Minecraft.getInstance().font;
    }

    public static void clip(GuiGraphics graphics, int left, int top, int right, int bottom) {
        graphics.flush();
        graphics.enableScissor(left, top, right, bottom);
    }

    public static void unclip(GuiGraphics graphics) {
        graphics.flush();
        graphics.disableScissor();
    }

    public static void text(GuiGraphics graphics, Component text, int x, int y, int color) {
        // The shadow is drawn 1 px down and right in a fixed translucent near-black, then the text
        // on top. Colours are compared by value, so any colour equal to MUTED turns WHITE under
        // high contrast.
        graphics.drawString(font(), text, x + 1, y + 1, 0xD002050C, false);
        graphics.drawString(font(), text, x, y, QuestStyleSettings.highContrast() && color == MUTED ? WHITE : color, false);
    }

    public static void sequence(GuiGraphics graphics, FormattedCharSequence text, int x, int y, int color) {
        graphics.drawString(font(), text, x + 1, y + 1, 0xD002050C, false);
        graphics.drawString(font(), text, x, y, QuestStyleSettings.highContrast() && color == MUTED ? WHITE : color, false);
    }

    public static void center(GuiGraphics graphics, Component text, int centreX, int y, int color) {
        // Halving uses integer division, so a 41 px wide label starts 20 px left of centreX.
        text(graphics, text, centreX - font().width(text) / 2, y, color);
    }

    public static void trimmed(GuiGraphics graphics, Component text, int x, int y, int width, int color) {
        // Widths below 8 draw nothing at all.
        if (width < 8) {
            return;
        }
        if (font().width(text) <= width) {
            text(graphics, text, x, y, color);
            return;
        }
        Component ellipsis = body("…");
        // The head is cut to leave room for the ellipsis, with at least 1 px. For example, width
        // 60 and an 8 px ellipsis leave 52, and the ellipsis is drawn right-aligned at x + 52.
        FormattedText head = font().substrByWidth(text, Math.max(1,
                width - font().width(ellipsis)));
        sequence(graphics, Language.getInstance().getVisualOrder(head), x, y, color);
        text(graphics, ellipsis, x + width - font().width(ellipsis), y, color);
    }

    public static int paragraph(GuiGraphics graphics, String text, int x, int y,
            int width, int color, int lineHeight) {
        // Wrap width is at least 20. The returned y is just below the last line, so callers can
        // stack blocks. paragraphHeight uses the same split and body font, so the two stay
        // consistent.
        for (FormattedCharSequence line : font().split(body(text), Math.max(20, width))) {
            sequence(graphics, line, x, y, color);
            y += lineHeight;
        }
        return y;
    }

    public static int paragraphHeight(String text, int width, int lineHeight) {
        return font().split(body(text), Math.max(20, width)).size() * lineHeight;
    }

    public static void background(GuiGraphics graphics, int width, int height) {
        // Falls back to a plain vertical gradient into INK when QuestEffects.backdrop reports that
        // it drew nothing.
        if (!QuestEffects.backdrop(graphics, width, height)) {
            graphics.fillGradient(0, 0, width, height, 0xFF07172C, INK);
        }
    }

    public static void texture(GuiGraphics graphics, ResourceLocation texture, int x, int y,
            int width, int height, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Stretches the whole texture over the target rectangle, without preserving aspect.
        graphics.blit(texture, x, y, width, height, 0.0F, 0.0F,
                textureWidth, textureHeight, textureWidth, textureHeight);
    }

    public static void cover(GuiGraphics graphics, ResourceLocation texture, int x, int y,
            int width, int height, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Crops the texture centre to the target aspect. For example, a 200x100 target (aspect 2)
        // on a 256x256 texture keeps the full width and a height of round(256 / 2) = 128, starting
        // 64 px down.
        float target = width / (float) height;
        float source = textureWidth / (float) textureHeight;
        int cropWidth = target < source ? Math.round(textureHeight * target) : textureWidth;
        int cropHeight = target < source ? textureHeight : Math.round(textureWidth / target);
        graphics.blit(texture, x, y, width, height, (textureWidth - cropWidth) / 2.0F,
                (textureHeight - cropHeight) / 2.0F, cropWidth, cropHeight,
                textureWidth, textureHeight);
    }

    public static void lock(GuiGraphics graphics, float centreX, float centreY, float size, int color) {
        // A shackle ring sits above centre, the body is a filled rectangle below it, and a thin
        // keyhole is cut out in INK.
        ring(graphics, centreX, centreY - size * 0.15F, size * 0.30F, 1.0F, color);
        graphics.fill((int) (centreX - size * 0.43F), (int) centreY,
                (int) (centreX + size * 0.43F), (int) (centreY + size * 0.55F), color);
        graphics.fill((int) (centreX - 0.6F), (int) (centreY + size * 0.13F),
                (int) (centreX + 0.8F), (int) (centreY + size * 0.36F), INK);
    }

    public static void line(GuiGraphics graphics, float x1, float y1, float x2, float y2,
            float width, int color) {
        QuestStroke.line(graphics, x1, y1, x2, y2, width, color);
    }

    public static void ring(GuiGraphics graphics, float centreX, float centreY, float radius,
            float width, int color) {
        QuestStroke.arc(graphics, centreX, centreY, radius, 0.0, Math.PI * 2.0, width, color);
    }

    public static void disc(GuiGraphics graphics, float centreX, float centreY, float radius, int color) {
        QuestStroke.disc(graphics, centreX, centreY, radius, color);
    }

    public static void diamond(GuiGraphics graphics, float centreX, float centreY, float radius, int color) {
        line(graphics, centreX, centreY - radius, centreX + radius, centreY, 0.8F, color);
        line(graphics, centreX + radius, centreY, centreX, centreY + radius, 0.8F, color);
        line(graphics, centreX, centreY + radius, centreX - radius, centreY, 0.8F, color);
        line(graphics, centreX - radius, centreY, centreX, centreY - radius, 0.8F, color);
    }

    /**
     * An octagonal outline: a rectangle with each corner cut by 5 units.
     */
    public static void rim(GuiGraphics graphics, float x, float y, float width, float height, int color) {
        float cut = 5.0F;
        line(graphics, x + cut, y, x + width - cut, y, 0.7F, color);
        line(graphics, x + width - cut, y, x + width, y + cut, 0.7F, color);
        line(graphics, x + width, y + cut, x + width, y + height - cut, 0.7F, color);
        line(graphics, x + width, y + height - cut, x + width - cut, y + height, 0.7F, color);
        line(graphics, x + width - cut, y + height, x + cut, y + height, 0.7F, color);
        line(graphics, x + cut, y + height, x, y + height - cut, 0.7F, color);
        line(graphics, x, y + height - cut, x, y + cut, 0.7F, color);
        line(graphics, x, y + cut, x + cut, y, 0.7F, color);
    }

    public static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
        QuestCinematicSkin.glass(graphics, x, y, width, height, 0.78F);
    }

    public static void rule(GuiGraphics graphics, int x, int y, int width) {
        line(graphics, x, y, x + width / 2.0F - 5.0F, y, 0.5F, 0x996A889D);
        diamond(graphics, x + width / 2.0F, y, 2.0F, CYAN);
        line(graphics, x + width / 2.0F + 5.0F, y, x + width, y, 0.5F, 0x996A889D);
    }

    public static void progress(GuiGraphics graphics, int x, int y, int width, int height, double value, int color) {
        graphics.fill(x, y, x + width, y + height, 0xFF102842);
        // The value is clamped to 0..1 and truncated to whole pixels. The last 2 filled pixels are
        // overdrawn in WHITE as a leading highlight.
        int filled = (int) (width * Math.clamp(value, 0.0, 1.0));
        if (filled > 0) {
            graphics.fill(x, y, x + filled, y + height, color);
            graphics.fill(x + Math.max(0, filled - 2), y, x + filled, y + height, QuestTheme.WHITE);
        }
    }

    public static void scrollbar(GuiGraphics graphics, int x, int y, int viewHeight, int contentHeight, int offset) {
        if (contentHeight <= viewHeight || viewHeight <= 0) {
            return;
        }
        // Example: view 100 and content 400 give a thumb of max(12, 25) = 25 with 75 px of travel.
        // Offset 150 of the 300 maximum then places the thumb at y + 37.
        int thumb = Math.max(12, viewHeight * viewHeight / contentHeight);
        int travel = viewHeight - thumb;
        int top = y + travel * offset / Math.max(1, contentHeight - viewHeight);
        graphics.fill(x, y, x + 2, y + viewHeight, 0xFF122D49);
        graphics.fill(x, top, x + 2, top + thumb, CYAN);
    }

    public static Button button(int x, int y, int width, int height, String text, Runnable action) {
        return new Button(x, y, width, height, text, action);
    }

    public static Button primary(int x, int y, int width, int height, String text, Runnable action) {
        return new Button(x, y, width, height, text, action).primary();
    }

    /**
     * boardScale 0 (the six-argument constructor) means an ordinary screen-space field. A positive
     * boardScale means x, y, width and height are screen pixels, but the text is laid out and
     * edited in board units. boardCoordinates marks the intervals in which the size has
     * temporarily been swapped to board units.
     */
    public static final class SearchField extends EditBox {
        /**
         * Board-unit margins of the drawn frame to the left and right of the editable text area.
         */
        private static final float FRAME_LEFT = 8.0F;
        private static final float FRAME_RIGHT = 28.0F;
        private float boardScale;
        private boolean boardCoordinates;

        public SearchField(Font font, int x, int y, int width, int height, Component hint) {
            super(font, x, y, width, height, hint);
            // The quest skin draws the frame instead of the vanilla border.
            setBordered(false);
            setTextColor(QuestTheme.WHITE);
            setTextColorUneditable(QuestTheme.MUTED);
        }

        public SearchField(Font font, int x, int y, int width, int height, Component hint, float boardScale) {
            this(font, x, y, width, height, hint);
            this.boardScale = boardScale;
        }

        /** Creates a field from canvas geometry used by an already-scaled page. */
        public static SearchField onBoard(Font font, QuestJournalLayout.Rect field, float originX,
                float originY, float scale, Component hint) {
            // Example: originX 10, field x 100, width 200 and scale 0.5 give left 60 and right
            // 160, so the text starts at 64 and is 160 - 64 - 14 = 82 px wide.
            int left = Math.round(originX + field.x() * scale);
            int right = Math.round(originX + (field.x() + field.width()) * scale);
            int viewX = left + Math.round(FRAME_LEFT * scale);
            int viewY = Math.round(originY + field.y() * scale);
            int viewW = Math.max(1, right - viewX - Math.round(FRAME_RIGHT * scale));
            int viewH = Math.max(1, Math.round(field.height() * scale));
            return new SearchField(font, viewX, viewY, viewW, viewH, hint, scale);
        }

        @Override
        public void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            if (boardScale <= 0.0F) {
                // The frame is drawn outside the widget rectangle, 7 px left and 29 px right of
                // the text area.
                QuestConstellationSkin.search(gfx, getX() - 7, getY() - 5,
                        width + 36, height + 10, isFocused());
                // Unscaled fields draw directly in screen coordinates.
                super.renderWidget(gfx, mouseX, mouseY, partialTick);
                return;
            }
            int x0 = getX();
            int y0 = getY();
            int oldW = width;
            int oldH = height;
            float logicalW = oldW / boardScale;
            float logicalH = oldH / boardScale;
            gfx.pose().pushPose();
            gfx.pose().translate(x0, y0, 0.0F);
            gfx.pose().scale(boardScale, boardScale, 1.0F);
            QuestRunes.search(gfx, -FRAME_LEFT, 0.0F, logicalW + FRAME_LEFT + FRAME_RIGHT, logicalH, isFocused());
            gfx.pose().popPose();
            // The scissor uses the real screen rectangle, since it is applied in screen space.
            clip(gfx, x0, y0, x0 + oldW, y0 + oldH);
            gfx.pose().pushPose();
            gfx.pose().translate(x0, y0, 0.0F);
            gfx.pose().scale(boardScale, boardScale, 1.0F);
            // Shifts the text down so that a body-font line centres in the logical height.
            gfx.pose().translate(0.0F, QuestType.nativeCentreY(body("Ag"), logicalH / 2.0F), 0.0F);
            try {
                // EditBox is made to lay out at 0,0 with its logical size inside the scaled pose.
                // The finally block must restore the real geometry, or later hit tests and layout
                // would use board units.
                boardCoordinates = true;
                setX(0);
                setY(0);
                width = Math.round(logicalW);
                height = Math.round(logicalH);
                // The mouse is converted to board units relative to the field's origin to match
                // the translated pose.
                super.renderWidget(gfx, Math.round((mouseX - x0) / boardScale),
                        Math.round((mouseY - y0) / boardScale), partialTick);
            } finally {
                setX(x0);
                setY(y0);
                width = oldW;
                height = oldH;
                boardCoordinates = false;
                gfx.pose().popPose();
                unclip(gfx);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            boolean wasFocused = isFocused();
            if (boardScale <= 0.0F) {
                boolean handled = super.mouseClicked(mouseX, mouseY, button);
                if (!wasFocused && isFocused()) {
                    QuestSounds.play(QuestAudioCue.FOCUS);
                }
                return handled;
            }
            // A click outside unfocuses the field and returns false without reaching EditBox.
            if (!isMouseOver(mouseX, mouseY)) {
                setFocused(false);
                return false;
            }
            int oldW = width;
            int oldH = height;
            try {
                boardCoordinates = true;
                width = Math.round(oldW / boardScale);
                height = Math.round(oldH / boardScale);
                // The origin is kept at getX while the offset is scaled into board units. For
                // example, getX 100, mouseX 140 and scale 2 give 120.
                double editMouseX = getX() + (mouseX - getX()) / boardScale;
                double editMouseY = getY() + (mouseY - getY()) / boardScale;
                return super.mouseClicked(editMouseX, editMouseY, button);
            } finally {
                width = oldW;
                height = oldH;
                boardCoordinates = false;
                // Checked in finally so the focus sound plays only on a transition from unfocused
                // to focused, after the click has been processed.
                if (!wasFocused && isFocused()) {
                    QuestSounds.play(QuestAudioCue.FOCUS);
                }
            }
        }

        @Override
        public int getInnerWidth() {
            int width = super.getInnerWidth();
            // Outside a swapped interval, the inner width reported for the real screen width is
            // divided by the scale, so it is in board units. During one, width is already logical.
            return boardScale <= 0.0F || boardCoordinates ? width : Math.round(width / boardScale);
        }
    }

    public static final class Button extends AbstractButton {
        private final Runnable action;
        private boolean primary;
        private float emphasis;
        /**
         * System.nanoTime of the previous render. Zero means the button has not been drawn yet.
         */
        private long lastFrame;

        public Button(int x, int y, int width, int height, String text, Runnable action) {
            super(x, y, width, height, display(text));
            this.action = action;
        }

        public Button primary() {
            primary = true;
            return this;
        }

        @Override
        public void onPress() {
            // Presses on an inactive button are ignored.
            if (active) {
                action.run();
            }
        }

        @Override
        public void playDownSound(SoundManager sound) {
            // Replaces the vanilla click sound with the quest click cue.
            QuestSounds.play(QuestAudioCue.CLICK);
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            boolean hot = active && isHoveredOrFocused();
            long now = System.nanoTime();
            // Exponential easing toward the hover target, with the frame time capped at 0.1 s. At
            // 60 fps, step = 1 - exp(-0.3) ≈ 0.26. On the first frame, step 1 jumps straight to
            // the target.
            float step = lastFrame == 0L ? 1.0F
                    : 1.0F - (float) Math.exp(-Math.min(0.10D, (now - lastFrame) / 1.0e9D) * 18.0D);
            lastFrame = now;
            // With reduced motion, emphasis snaps to 0 or 1 with no easing.
            emphasis = QuestStyleSettings.reducedMotion() ? (hot ? 1.0F : 0.0F)
                    : emphasis + ((hot ? 1.0F : 0.0F) - emphasis) * step;

            QuestConstellationSkin.surface(graphics, getX(), getY(), width, height, emphasis, active, primary);

            Component label = getMessage();
            int padding = 5;
            // A label wider than the width minus 10 px of padding is re-set in the body font.
            // Drawing is also clipped to the padded area.
            if (font().width(label) > width - padding * 2) {
                label = body(label.getString());
            }
            clip(graphics, getX() + padding, getY(), getX() + width - padding, getY() + height);
            // Inactive buttons use a fixed grey; hovered, focused or primary ones use WHITE; the
            // rest use MUTED.
            center(graphics, label, getX() + width / 2, getY() + height / 2 - 4,
                    active ? (hot || primary ? WHITE : MUTED) : 0xFF64768A);
            unclip(graphics);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
