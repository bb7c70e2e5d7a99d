package com.chad.tensuraquests.client;

import static com.chad.tensuraquests.client.QuestTheme.*;

import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class QuestHud {
    private QuestHud() {
    }

    /**
     * The HUD's visible bounds as {x, y, width, height} in GUI pixels, or null
     * when nothing is drawn. Uses the same geometry render() draws.
     */
    public static int[] overlayBounds() {
        QuestHudLayout b = visibleBounds();
        return b == null ? null : new int[]{b.x(), b.y(), b.width(), b.height()};
    }

    /** The HUD's visible bounds, or null when the HUD draws nothing. */
    public static QuestHudLayout visibleBounds() {
        Minecraft minecraft = Minecraft.getInstance();
        QuestSnapshot state = QuestClient.state;

        // Hidden while the GUI is hidden (F1), a screen is open, or nothing is tracked.
        if (state == null || minecraft.player == null || minecraft.options.hideGui || minecraft.screen != null || state.tracked().isBlank()) {
            return null;
        }

        // A tracked id missing from the book, or a quest with no progress entry, hides the HUD the
        // same way an empty tracked id does.
        QuestBook.Quest quest = state.book().quest(state.tracked());
        QuestSnapshot.Progress progress = quest == null ? null : state.progress().get(quest.id());
        if (quest == null || progress == null) {
            return null;
        }

        // placed() returns null when not even the header finds room, so callers still need a null
        // check.
        return QuestHudLayout.placed(
                minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight(),
                quest.objectives().size());
    }

    public static void render(GuiGraphics g) {
        QuestHudLayout bounds = visibleBounds();
        if (bounds == null) {
            return;
        }
        // A non-null bounds means visibleBounds() already found the state, quest and progress, so
        // these repeated lookups skip null checks.
        QuestSnapshot state = QuestClient.state;
        QuestBook.Quest quest = state.book().quest(state.tracked());
        QuestSnapshot.Progress progress = state.progress().get(quest.id());

        int x = bounds.x(), y = bounds.y(), width = bounds.width(), height = bounds.height();
        // This can be fewer than three when space is short, and the overflow line below counts the
        // rest.
        int show = bounds.shown();

        // Gradient panel with a cyan accent bar on the left and a hair-rule along the top.
        g.fillGradient(x, y, x + width, y + height, 0xC8061323, 0xB5020C19);
        line(g, x, y + 2, x, y + height - 2, 1.2f, CYAN);
        line(g, x + 1, y, x + width, y, 0.5f, 0x8874BEDC);
        diamond(g, x, y + 11, 3, CYAN);

        text(g, body(quest.optional() ? "SIDE QUEST" : "MAIN STORY"), x + 10, y + 8, GOLD);
        trimmed(g, display(quest.title()), x + 10, y + 21, width - 20, WHITE);

        int lineY = y + 41;
        for (int i = 0; i < show; i++) {
            QuestBook.Objective objective = quest.objectives().get(i);
            // An objective with no entry yet counts as zero.
            long count = progress.counts().getOrDefault(objective.id(), 0L);
            boolean complete = count >= objective.count();
            trimmed(g, body((complete ? "✓ " : "◇ ") + (objective.title().isBlank() ? objective.target() : objective.title())),
                    x + 10, lineY, width - 20, complete ? GREEN : WHITE);
            // Right-align the counter; draw a slim progress track under the row.
            Component chip = body(Math.min(count, objective.count()) + "/" + objective.count());
            int chipWidth = font().width(chip);
            // The bar fills the space left of the counter but never drops below 16px, e.g. width
            // 160 with a 20px counter gives 114.
            int track = Math.max(16, width - 26 - chipWidth);
            progress(g, x + 10, lineY + 12, track, 2,
                    (double) count / Math.max(1L, objective.count()), complete ? GREEN : BLUE);
            text(g, chip, x + width - 10 - chipWidth, lineY + 9, MUTED);
            // This step matches QuestHudLayout.ROW, so rows fill exactly the height the layout
            // reserved.
            lineY += 27;
        }
        if (quest.objectives().size() > show) {
            text(g, body("+ " + (quest.objectives().size() - show) + " more objectives"), x + 10, lineY - 2, MUTED);
            lineY += 12;
        }
        if (progress.ready() && !progress.claimed()) {
            trimmed(g, body("Ready · Open journal to claim"), x + 10, y + height - 11, width - 20, GREEN);
        }
    }
}
