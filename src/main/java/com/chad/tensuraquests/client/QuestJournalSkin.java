/*
 * Draws each part of the quest journal screen through static, stateless routines that callers
 * invoke once per frame with positions and animation fractions. Quest state arrives as an int code
 * that picks colours, icons and labels: 4, 5, 0 and 3 map to their own label keys, and 3 and 4
 * also get their own drawing. Shared glow drawing is always wrapped in QuestGlow.begin or
 * beginPaint followed by QuestGlow.end. Text is resolved through text(), and the path, minimap and
 * link methods work together by indexing layout points by quest id to connect dependencies.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Drawing routines for the quest journal screen.
 */
public final class QuestJournalSkin {
    /**
     * Chapter heading position and type metrics, shared by the heading draw in headerWithHeading
     * and by headingWidth, so measured and drawn widths agree only while both keep using these
     * values.
     */
    public static final float CHAPTER_X = 96F, CHAPTER_Y = 18F, CHAPTER_SIZE = 10F,
            CHAPTER_TRACKING = 1F, LABEL_SIZE = 8.5F, LABEL_TRACKING = .7F, FILTER_TRACKING = .5F,
            STATE_SIZE = 7F, STATE_TRACKING = .5F;

    /**
     * Holds only static drawing routines, so it is never instantiated.
     */
    private QuestJournalSkin() {
    }

    /**
     * Prefixes the key with the journal namespace and resolves it to a plain string, so
     * text("chapter", id) looks up tensura_quests.journal.chapter with the id as its single
     * argument.
     */
    public static String text(String key, Object... args) {
        return Component.translatable("tensura_quests.journal." + key, args).getString();
    }

    /**
     * Measures the same default heading text that header() draws, so callers can lay out elements
     * beside it.
     */
    public static float chapterLabelWidth(String chapterId) {
        return headingWidth(text("chapter", chapterId));
    }

    /**
     * Uses the same face, size and tracking as the heading draw in headerWithHeading; changing one
     * without the other makes the measurement disagree with what is drawn.
     */
    public static float headingWidth(String text) {
        return QuestType.width(QuestType.Face.DISPLAY, text, CHAPTER_SIZE, CHAPTER_TRACKING);
    }

    /**
     * Checks codes in order: 4 gives rewards_ready, 5 rewards_claimed, 0 completed, 3 sealed, and
     * any other code gives available when optional or in_progress otherwise; for example
     * stateLabel(1, true) yields the available text.
     */
    public static String stateLabel(int state, boolean optional) {
        return text(state == 4 ? "rewards_ready" : state == 5 ? "rewards_claimed" : state == 0
                ? "completed" : state == 3 ? "sealed" : optional ? "available" : "in_progress");
    }

    /**
     * Convenience form that builds the default chapter heading and delegates; headerWithHeading
     * lets a caller supply its own heading text.
     */
    public static void header(GuiGraphics graphics, String chapterId, String title,
                              String summary, int completed, int total,
                              float reveal, float chapterFlash, float summaryReveal) {
        headerWithHeading(graphics, chapterId, text("chapter", chapterId), title, summary,
                completed, total, reveal, chapterFlash, summaryReveal);
    }

    public static void headerWithHeading(GuiGraphics graphics, String chapterId, String chapterHeading,
                                         String title, String summary,
                                         int completed, int total, float reveal, float chapterFlash,
                                         float summaryReveal) {
        // A total of zero yields zero progress instead of float NaN or infinity; for example 3 of
        // 12 completed gives .25.
        float progress = total == 0 ? 0F : (float) completed / total;
        // The seal's fill is scaled by reveal, so it grows from empty to the real progress as the
        // header animates in.
        QuestRunes.miniSeal(graphics, 54, 54, 27, chapterId, progress * reveal, chapterFlash);
        QuestType.draw(graphics, QuestType.Face.DISPLAY, chapterHeading, CHAPTER_X, CHAPTER_Y,
                CHAPTER_SIZE, CHAPTER_TRACKING, QuestRunes.a(0xFF63D8FF, chapterFlash), -1);
        QuestType.fitted(graphics, QuestType.Face.TITLE, title, 95, 31, 560, 27, 0,
                QuestRunes.a(0xFFF4F1E8, chapterFlash), -1);
        QuestType.fitted(graphics, QuestType.Face.BODY, summary, 96, 63, 560, 9, 0,
                QuestRunes.a(0xFFA9B7CC, chapterFlash), -1);
        // Dim track from x 96 to 220 (124 wide) that the glow below fills from the left.
        QuestRunes.line(graphics, 96, 83, 220, 83, 1.2F, QuestRunes.a(0x59536579, summaryReveal));
        // The glow fill is skipped entirely at zero progress rather than drawing a zero-length
        // line.
        if (progress > 0F) {
            QuestGlow.begin(graphics);
            // The fill ends at 96 + 124 * progress * reveal; with 3 of 12 done and reveal 1 it
            // stops at x 127, a quarter of the track.
            QuestGlow.line(96, 83, 96 + 124 * progress * reveal, 83, 1.2F,
                    0xFF91E3A5, .7F * summaryReveal, 2F);
            QuestGlow.end();
        }
        // The completed/total counter sits at x 229, just past the track's right end.
        QuestType.fitted(graphics, QuestType.Face.DISPLAY, text("entries_complete", completed, total),
                229, 79.5F, 420, LABEL_SIZE, LABEL_TRACKING, QuestRunes.a(0xFFA9B7CC, summaryReveal), -1);
    }

    /**
     * The direction sign sets which way the arrow points: its tip is at cx + 2 * direction, so 1
     * points right and -1 left; an inactive chevron ignores hover.
     */
    public static void chevron(GuiGraphics graphics, float cx, float cy, int direction,
                               float hover, boolean active) {
        int color = active ? (hover > .5F ? 0xFFD8F6FF : 0xFFA9B7CC) : QuestRunes.a(0xFF536579, .6F);
        QuestRunes.diamond(graphics, cx, cy, 8, QuestRunes.a(color, .8F), 0);
        QuestRunes.line(graphics, cx - direction * 1.5F, cy - 3.5F, cx + direction * 2, cy, .9F, color);
        QuestRunes.line(graphics, cx + direction * 2, cy, cx - direction * 1.5F, cy + 3.5F, .9F, color);
    }

    public static void filter(GuiGraphics graphics, QuestJournalLayout.Filter filter, float x,
                              boolean selected, float hover, float reveal) {
        // The enum name lower-cased builds the key (Filter.DONE becomes filter.done) and the
        // result is upper-cased for display; Locale.ROOT keeps both case changes independent of
        // the user's locale.
        String label = text("filter." + filter.name().toLowerCase(Locale.ROOT)).toUpperCase(Locale.ROOT);
        // SIDE and DONE get their own underline accent and every other filter uses the cyan one.
        int color = filter == QuestJournalLayout.Filter.SIDE ? 0xFFD1AEF5
                : filter == QuestJournalLayout.Filter.DONE ? 0xFF91E3A5 : 0xFF63D8FF;
        QuestType.fitted(graphics, QuestType.Face.DISPLAY, label, x, 101, 39, LABEL_SIZE, FILTER_TRACKING,
                QuestRunes.a(selected || hover > .5F ? 0xFFF4F1E8 : 0xFFA9B7CC, reveal), -1);
        // The underline appears once hover passes .01 and is capped at 39 px, the same width the
        // label is fitted into; it is fully opaque when selected and at half the hover value
        // otherwise.
        if (selected || hover > .01F) {
            QuestRunes.line(graphics, x, 113,
                    x + Math.min(39, QuestType.width(QuestType.Face.DISPLAY, label, LABEL_SIZE, FILTER_TRACKING)),
                    113, .8F, QuestRunes.a(color, reveal * (selected ? 1F : hover * .5F)));
        }
    }

    /**
     * Fills PANEL with a vertical gradient, strokes its four edges in one loop around, adds a
     * faint glow along the top inset 14 px from each end, and draws corner marks 1.5 px outside
     * the edges.
     */
    public static void panel(GuiGraphics graphics, float reveal) {
        QuestJournalLayout.Rect panel = QuestJournalLayout.PANEL;
        float x = panel.x(), y = panel.y(), width = panel.width(), height = panel.height();
        QuestGlow.beginPaint(graphics);
        QuestGlow.gradient(x, y, width, height,
                QuestRunes.a(0xD1091628, reveal), QuestRunes.a(0xDB030A16, reveal));
        QuestGlow.end();
        int border = QuestRunes.a(0x52A9B7CC, reveal);
        QuestRunes.line(graphics, x, y, x + width, y, .5F, border);
        QuestRunes.line(graphics, x + width, y, x + width, y + height, .5F, border);
        QuestRunes.line(graphics, x + width, y + height, x, y + height, .5F, border);
        QuestRunes.line(graphics, x, y + height, x, y, .5F, border);
        QuestGlow.begin(graphics);
        QuestGlow.line(x + 14, y + .5F, x + width - 14, y + .5F, .5F, 0xFF63D8FF, .2F * reveal, 2F);
        QuestGlow.end();
        QuestRunes.corners(graphics, x - 1.5F, y - 1.5F, width + 3, height + 3, 9,
                QuestRunes.a(0xFFA9B7CC, reveal));
    }

    /**
     * Draws one row of the quest path centred on (cx, cy); the row band spans x 8 to 180 and 14 px
     * above and below cy, and optional quests use a smaller marker (8.5 against 10.5) and a closer
     * label.
     */
    public static void pathRow(GuiGraphics graphics, QuestBook.Quest quest, float cx, float cy,
                               int state, boolean selected, float hover, float reveal) {
        int hue = QuestRunes.hue(state, quest.optional());
        // State 4 is tested before finished() both for the background and for the icon, so a
        // reward-ready row always gets the reward band and reward icon whatever finished() returns
        // for it.
        boolean reward = state == 4;
        boolean done = QuestRunes.finished(state);
        if (reward) {
            QuestGlow.beginPaint(graphics);
            QuestGlow.gradient(8, cy - 14, 172, 28,
                    QuestRunes.a(selected ? 0xF014507D : 0xDC103A60, reveal),
                    QuestRunes.a(0xE007233F, reveal));
            QuestGlow.end();
            QuestRunes.line(graphics, 8, cy - 14, 8, cy + 14, 2, QuestRunes.a(0xFF8FF3FF, reveal));
            QuestRunes.line(graphics, 9, cy - 14, 180, cy - 14, .7F,
                    QuestRunes.a(0xFF63D8FF, .7F * reveal));
        } else if (selected || hover > .01F) {
            QuestGlow.beginPaint(graphics);
            QuestGlow.sideways(8, cy - 14, 172, 28,
                    QuestRunes.a(quest.optional() ? 0x389D7BE0 : 0x38168BFF, reveal * (selected ? 1F : hover * .5F)),
                    0x168BFF);
            QuestGlow.end();
            if (selected) {
                QuestRunes.line(graphics, 8, cy - 14, 8, cy + 14, 1, QuestRunes.a(hue, reveal));
            }
        }
        if (reward) {
            QuestRunes.reward(graphics, cx, cy, quest.optional() ? 8.5F : 10.5F, reveal);
        } else if (done) {
            QuestRunes.check(graphics, cx, cy, quest.optional() ? 8.5F : 10.5F, reveal);
        } else {
            QuestRunes.node(graphics, cx, cy, quest.optional() ? 8.5F : 10.5F, state,
                    quest.optional(), selected, hover > .5F, QuestIcons.questGlyph(quest), true, reveal, 1);
        }
        // The label starts 15 or 17 px right of the marker, and its width 176 - labelX keeps it
        // inside the row band that ends at x 180.
        float labelX = cx + (quest.optional() ? 15 : 17);
        QuestType.fitted(graphics, QuestType.Face.BODY, quest.title(), labelX, cy - 7, 176 - labelX, 8.8F, 0,
                QuestRunes.a(reward ? 0xFFF4F1E8 : selected || hover > .5F ? 0xFFF4F1E8
                                : state == 3 ? 0xFFA9B7CC : quest.optional() ? 0xFFD6CDE9 : 0xFFD2DCE9, reveal),
                -1);
        // State 5 uses the short claimed key here instead of the rewards_claimed text stateLabel
        // would return, and state 4 asks the player to claim.
        String status = reward ? text("claim_rewards") : state == 5 ? text("claimed")
                : stateLabel(state, quest.optional());
        QuestType.fitted(graphics, QuestType.Face.DISPLAY, status.toUpperCase(Locale.ROOT), labelX, cy + 5,
                176 - labelX, reward ? 7.6F : 7F, reward ? .35F : .5F,
                QuestRunes.a(reward ? 0xFFD8F6FF : state == 3 ? 0xFFA9B7CC : hue, reveal), -1);
    }

    /**
     * Indexes points by quest id, then for each point draws one link from every dependency that is
     * also among the points; dependencies absent from the list are skipped, and with duplicate ids
     * the later point wins.
     */
    public static void pathLinks(GuiGraphics graphics, List<QuestJournalLayout.Point> points,
                                 float scroll, ToIntFunction<QuestBook.Quest> states, float reveal) {
        Map<String, QuestJournalLayout.Point> byId = new HashMap<>();
        for (QuestJournalLayout.Point point : points) {
            byId.put(point.quest().id(), point);
        }
        for (QuestJournalLayout.Point point : points) {
            for (String dependency : point.quest().dependencies()) {
                QuestJournalLayout.Point from = byId.get(dependency);
                if (from == null) {
                    continue;
                }
                // Subtracting scroll converts layout y into screen y for both ends.
                float y1 = from.y() - scroll;
                float y2 = point.y() - scroll;
                // A link is culled only when both ends lie above the PATH top or both lie below
                // its bottom, so a link crossing the visible area is still drawn even if neither
                // end is visible.
                if (Math.max(y1, y2) < QuestJournalLayout.PATH.y()
                        || Math.min(y1, y2) > QuestJournalLayout.PATH.y() + QuestJournalLayout.PATH.height()) {
                    continue;
                }
                // Optional quests get an elbow route (down to the midpoint height, across, then
                // down) as four points; main quests get a straight two-point line.
                float[] linkPoints = point.quest().optional()
                        ? new float[]{from.x(), y1, from.x(), (y1 + y2) / 2, point.x(), (y1 + y2) / 2, point.x(), y2}
                        : new float[]{from.x(), y1, point.x(), y2};
                // The link is coloured by the state of the dependent quest, not of its dependency.
                link(graphics, linkPoints, point.quest(), states.applyAsInt(point.quest()), reveal, .8F, 2.5F);
            }
        }
    }

    /**
     * Takes a flat x,y array; state 3 draws a dim dashed path, and every other state draws a
     * glowing polyline coloured purple for optional, green when finished() holds, and blue
     * otherwise.
     */
    private static void link(GuiGraphics graphics, float[] points, QuestBook.Quest quest,
                             int state, float reveal, float width, float blur) {
        if (state == 3) {
            QuestRunes.dashedPath(graphics, points, 2, 3, .6F,
                    QuestRunes.a(quest.optional() ? 0xFF8A779D : 0xFF536579, .45F * reveal));
        } else {
            QuestGlow.begin(graphics);
            QuestGlow.polyline(points, width, quest.optional() ? 0xFFD1AEF5
                    : QuestRunes.finished(state) ? 0xFF91E3A5 : 0xFF168BFF, .45F * reveal, blur);
            QuestGlow.end();
        }
    }

    /**
     * Unlike pathLinks there is no scroll or culling and links use curves from QuestCurrents; all
     * links are drawn before any point so the points paint over them.
     */
    public static void miniMap(GuiGraphics graphics, List<QuestJournalLayout.Point> points,
                               String selectedId, ToIntFunction<QuestBook.Quest> states, float reveal) {
        Map<String, QuestJournalLayout.Point> byId = new HashMap<>();
        for (QuestJournalLayout.Point point : points) {
            byId.put(point.quest().id(), point);
        }
        for (QuestJournalLayout.Point point : points) {
            for (String dependency : point.quest().dependencies()) {
                QuestJournalLayout.Point from = byId.get(dependency);
                if (from == null) {
                    continue;
                }
                link(graphics, QuestCurrents.curve(from.x(), from.y(), point.x(), point.y()),
                        point.quest(), states.applyAsInt(point.quest()), reveal, .6F, 1.5F);
            }
        }
        for (QuestJournalLayout.Point point : points) {
            // The minimap marks only the selected point; hovered is always passed as false from
            // here.
            miniMapPoint(graphics, point, states.applyAsInt(point.quest()),
                    point.quest().id().equals(selectedId), false, reveal);
        }
    }

    public static void miniMapPoint(GuiGraphics graphics, QuestJournalLayout.Point point,
                                    int state, boolean selected, boolean hovered, float reveal) {
        // The highlight ring sits 4 px outside the diamond, so at 7 px for optional and 7.8 px for
        // main quests.
        float radius = point.quest().optional() ? 3 : 3.8F;
        int hue = QuestRunes.hue(state, point.quest().optional());
        if (selected || hovered) {
            QuestGlow.begin(graphics);
            QuestGlow.ring(point.x(), point.y(), radius + 4, .6F, 0xFFD8F6FF,
                    .8F * reveal, 2F);
            QuestGlow.end();
        }
        // Sealed quests (state 3) draw their outline at 70 percent of the reveal alpha.
        QuestRunes.diamond(graphics, point.x(), point.y(), radius,
                QuestRunes.a(hue, reveal * (state == 3 ? .7F : 1F)),
                QuestRunes.a(QuestRunes.finished(state) ? 0xFF91E3A5
                        : point.quest().optional() ? 0xFF1A1236 : 0xFF06162B, reveal));
    }

    /**
     * Draws the large quest seal at a fixed screen centre (812, 196) with outer radius 92 and an
     * inner ring 17 px inside it.
     */
    public static void seal(GuiGraphics graphics, QuestBook.Quest quest, int state, float reveal) {
        float cx = 812, cy = 196, radius = 92;
        QuestRunes.ring(graphics, cx, cy, radius, .5F, QuestRunes.a(0x478FF3FF, reveal));
        QuestRunes.ticks(graphics, cx, cy, radius - 7, radius - 4, 96, 4, 2, 0, .4F,
                QuestRunes.a(0x4D8FF3FF, reveal));
        QuestRunes.ring(graphics, cx, cy, radius - 17, .45F, QuestRunes.a(0x38168BFF, reveal));
        for (int index = 0; index < 4; index++) {
            // Angles step by a quarter turn, placing the four diamonds right, below, left and
            // above the centre, since screen y grows downward.
            double angle = index * Math.PI / 2;
            QuestRunes.diamond(graphics, cx + (float) Math.cos(angle) * radius,
                    cy + (float) Math.sin(angle) * radius, 3, QuestRunes.a(0xFFD8F6FF, reveal),
                    QuestRunes.a(0xFF081A33, reveal));
        }
        QuestRunes.node(graphics, cx, cy, 36, state, quest.optional(), false, false,
                QuestIcons.questGlyph(quest), true, reveal, 1);
    }

    public static void scrollbar(GuiGraphics graphics, float x, float top, float height,
                                 float totalHeight, float scroll, float reveal) {
        // Nothing is drawn when the content fits in the track.
        if (totalHeight <= height) {
            return;
        }
        // Thumb length is proportional to the visible share with a 14 px minimum; a 200 px track
        // over 800 px of content gives a 50 px thumb.
        float thumb = Math.max(14, height * height / totalHeight);
        // Continuing that example, scroll 300 of a maximum 600 places the thumb at top + 150 * 300
        // / 600 = top + 75; the max with 1 keeps the divisor from falling below 1.
        float y = top + (height - thumb) * scroll / Math.max(1, totalHeight - height);
        QuestRunes.line(graphics, x, top, x, top + height, 1,
                QuestRunes.a(0x592A4466, reveal));
        QuestRunes.line(graphics, x, y, x, y + thumb, 1,
                QuestRunes.a(0xFF63D8FF, .9F * reveal));
    }

    /**
     * Draws a 16 px high rounded pill: a centre rectangle plus two 16-segment half-disc fans, then
     * outline lines and arcs in the state hue, an optional icon and the label.
     */
    public static void statusPill(GuiGraphics graphics, String label, float x, float y, float width,
                                  int state, boolean optional) {
        int hue = QuestRunes.hue(state, optional);
        // Fill is chosen with state 4 checked first, then finished(), then sealed, then optional
        // versus main.
        int fill = state == 4 ? 0xB0104763
                : QuestRunes.finished(state) ? 0x8C2E6B45
                : state == 3 ? 0x8C0B1626 : optional ? 0x8C3A2A66 : 0x8C103A66;
        float height = 16, radius = 8;
        QuestGlow.beginPaint(graphics);
        QuestGlow.gradient(x + radius, y, width - radius * 2, height, fill, fill);
        for (int side = 0; side < 2; side++) {
            float cx = side == 0 ? x + radius : x + width - radius;
            // The left cap sweeps half a turn from pi/2 through pi to 3pi/2 and the right cap from
            // -pi/2 through 0 to pi/2, so each fan covers the outer half of its circle.
            double start = side == 0 ? Math.PI / 2 : -Math.PI / 2;
            for (int segment = 0; segment < 16; segment++) {
                double a0 = start + Math.PI * segment / 16, a1 = start + Math.PI * (segment + 1) / 16;
                // The unsigned shift extracts the fill's top byte as opacity; 0x8C gives 140 /
                // 255, about .55.
                QuestGlow.poly(fill, (fill >>> 24) / 255F, cx, y + radius,
                        cx + (float) Math.cos(a0) * radius, y + radius + (float) Math.sin(a0) * radius,
                        cx + (float) Math.cos(a1) * radius, y + radius + (float) Math.sin(a1) * radius);
            }
        }
        QuestGlow.end();
        QuestRunes.line(graphics, x + radius, y, x + width - radius, y, .6F, QuestRunes.a(hue, .75F));
        QuestRunes.line(graphics, x + radius, y + height, x + width - radius, y + height, .6F,
                QuestRunes.a(hue, .75F));
        QuestRunes.arc(graphics, x + radius, y + radius, radius, Math.PI / 2,
                Math.PI * 1.5, .6F, QuestRunes.a(hue, .75F));
        QuestRunes.arc(graphics, x + width - radius, y + radius, radius, -Math.PI / 2,
                Math.PI / 2, .6F, QuestRunes.a(hue, .75F));
        // Each icon drawn moves the label 11 px right, and the label width is reduced by 28
        // instead of 16 whenever an icon condition holds.
        float textX = x + 8;
        if (QuestRunes.finished(state)) {
            QuestRunes.check(graphics, textX + 2, y + height / 2, 4.5F, 1);
            textX += 11;
        }
        if (state == 4) {
            QuestRunes.reward(graphics, textX + 2, y + height / 2, 4, 1);
            textX += 11;
        }
        QuestType.fitted(graphics, QuestType.Face.BODY, label, textX, y + 4.3F,
                width - (QuestRunes.finished(state) || state == 4 ? 28 : 16), 7.8F, 0,
                QuestRunes.finished(state) ? 0xFFB4D3C6 : state == 4 ? 0xFF8FF3FF
                        : state == 3 ? 0xFFA9B7CC : optional ? 0xFFD6CDE9 : 0xFFF4F1E8, -1);
    }

    /**
     * Draws one 22 px high objective row; compact mode stops after the label, skipping the
     * progress bar and count.
     */
    public static void objective(GuiGraphics graphics, String label, String count, float x, float y,
                                 float width, boolean optional, boolean location, boolean selected,
                                 boolean complete, boolean compact, float progress) {
        int hue = optional ? 0xFFD1AEF5 : 0xFF63D8FF;
        if (selected) {
            QuestGlow.beginPaint(graphics);
            QuestGlow.sideways(x, y, width, 22, optional ? 0x299D7BE0 : 0x29168BFF, 0x168BFF);
            QuestGlow.end();
            QuestRunes.line(graphics, x, y, x, y + 22, 1, QuestRunes.a(hue, .8F));
        }
        float iconX = x + 12, iconY = y + 11;
        if (complete) {
            QuestRunes.check(graphics, iconX, iconY, 5.5F, 1);
        } else {
            QuestRunes.diamond(graphics, iconX, iconY, 4.2F, location ? 0xFF536579
                            : selected ? hue : 0xFFA9B7CC,
                    0xFF06162B);
        }
        // The label width leaves 150 px on the right for the progress bar and the count.
        QuestType.fitted(graphics, QuestType.Face.BODY, label, x + 26, y + 5.5F, width - 150, 9, 0,
                complete ? 0xFFA9B7CC : location ? 0xFF788398 : 0xFFF4F1E8, -1);
        if (compact) {
            return;
        }
        // The bar starts 118 px from the row's right edge and is 72 px long, so progress .5 fills
        // it to bar + 36; the count is placed at x + width - 6 in a 43 px box.
        float bar = x + width - 118;
        QuestRunes.line(graphics, bar, y + 11, bar + 72, y + 11, 1.3F, 0x52536579);
        if (progress > 0F) {
            QuestGlow.begin(graphics);
            QuestGlow.line(bar, y + 11, bar + 72 * progress, y + 11, 1.2F,
                    complete ? 0xFF91E3A5 : optional ? 0xFFD1AEF5 : 0xFF168BFF, .85F, 1.6F);
            QuestGlow.end();
        }
        QuestType.fitted(graphics, QuestType.Face.DISPLAY, count, x + width - 6, y + 7, 43, 7.5F, 0,
                complete ? 0xFF91E3A5 : 0xFFA9B7CC, 1);
    }

    public static void confirm(GuiGraphics graphics, float x, float y, float width,
                               float hover, boolean optional, float reveal) {
        // The confirm text and hover highlight use purple for optional and cyan for main; above .5
        // hover the text turns bright.
        int hue = optional ? 0xFFD1AEF5 : 0xFF63D8FF;
        if (hover > .01F) {
            QuestGlow.beginPaint(graphics);
            QuestGlow.sideways(x, y, width, 22, QuestRunes.a(optional ? 0x339D7BE0 : 0x33168BFF, hover),
                    0x168BFF);
            QuestGlow.end();
        }
        QuestType.fitted(graphics, QuestType.Face.DISPLAY, text("confirm"), x + width - 6, y + 8,
                100, 6.5F, 1.2F, QuestRunes.a(hover > .5F ? 0xFFD8F6FF : hue, reveal), 1);
    }

    public static void claimAction(GuiGraphics graphics, float x, float y, float width, float height,
                                   String label, float hover, boolean ready, float reveal) {
        // Builds an octagon by cutting 7 px off each corner of the rectangle, listed as eight x,y
        // pairs going clockwise from the top-left cut.
        float cut = 7;
        int border = QuestRunes.a(ready ? 0xFF63D8FF : 0xFF536579, reveal * (ready ? 1F : .5F));
        float[] shape = {x + cut, y, x + width - cut, y, x + width, y + cut,
                x + width, y + height - cut, x + width - cut, y + height,
                x + cut, y + height, x, y + height - cut, x, y + cut};
        QuestGlow.beginPaint(graphics);
        QuestGlow.gradientPoly(QuestRunes.a(ready ? (hover > .5F ? 0xFF1F79BF : 0xFF175F99) : 0xD00E1D30, reveal),
                QuestRunes.a(ready ? 0xFF0C3A68 : 0xE0071423, reveal), shape);
        QuestGlow.end();
        // The modulo wraps the last vertex back to the first: at point 14, next is 0, closing the
        // outline.
        for (int point = 0; point < shape.length; point += 2) {
            int next = (point + 2) % shape.length;
            QuestRunes.line(graphics, shape[point], shape[point + 1], shape[next], shape[next + 1],
                    ready ? 1.1F : .65F, border);
        }
        if (ready) {
            QuestGlow.begin(graphics);
            QuestGlow.line(x + cut, y, x + width - cut, y, .8F, 0xFF8FF3FF, .55F * reveal, 2F);
            QuestGlow.end();
        }
        QuestRunes.reward(graphics, x + 18, y + height / 2, 6.5F, reveal * (ready ? 1F : .35F));
        // The label is vertically centred using its measured height at size 10, with room left for
        // the reward icon on the left and the arrow on the right.
        QuestType.fitted(graphics, QuestType.Face.DISPLAY, label.toUpperCase(Locale.ROOT), x + 33,
                y + (height - QuestType.height(QuestType.Face.DISPLAY, label, 10)) / 2,
                width - 62, 10, .65F, QuestRunes.a(ready ? 0xFFFFFFFF : 0xFF788398, reveal), -1);
        // A ready action adds a small right-pointing arrow 15 to 18 px in from the right edge.
        if (ready) {
            QuestRunes.line(graphics, x + width - 18, y + height / 2 - 3, x + width - 15,
                    y + height / 2, 1, QuestRunes.a(0xFFD8F6FF, reveal));
            QuestRunes.line(graphics, x + width - 15, y + height / 2, x + width - 18,
                    y + height / 2 + 3, 1, QuestRunes.a(0xFFD8F6FF, reveal));
        }
    }

    /**
     * Must agree with rewardHeader: the pending and claimed banners are 30 px high, so 38 leaves 8
     * px below them, while the plain rewards label uses 17.
     */
    public static float rewardHeaderHeight(QuestRewardPresentation.Status status) {
        return status == QuestRewardPresentation.Status.PENDING
                || status == QuestRewardPresentation.Status.CLAIMED ? 38 : 17;
    }

    /**
     * Any status other than PENDING or CLAIMED draws only a plain rewards label and returns; the
     * two banner states share a layout and differ only in colours, icon and text keys.
     */
    public static void rewardHeader(GuiGraphics graphics, float x, float y, float width,
                                    QuestRewardPresentation.Status status, float reveal) {
        boolean ready = status == QuestRewardPresentation.Status.PENDING;
        boolean claimed = status == QuestRewardPresentation.Status.CLAIMED;
        if (!ready && !claimed) {
            QuestType.fitted(graphics, QuestType.Face.DISPLAY, text("rewards"), x, y, width,
                    8.5F, .7F, QuestRunes.a(0xFFCBA76D, reveal), -1);
            return;
        }

        int accent = ready ? 0xFF8FF3FF : 0xFF78E2D4;
        QuestGlow.beginPaint(graphics);
        QuestGlow.gradient(x, y, width, 30, QuestRunes.a(ready ? 0xFF154F78 : 0xE011302F, reveal),
                QuestRunes.a(ready ? 0xFF0A2E50 : 0xE0081E25, reveal));
        QuestGlow.end();
        QuestRunes.line(graphics, x, y, x, y + 30, 2, QuestRunes.a(accent, reveal));
        QuestRunes.line(graphics, x, y, x + width, y, .75F, QuestRunes.a(accent, .65F * reveal));
        if (ready) {
            QuestRunes.reward(graphics, x + 16, y + 15, 8, reveal);
        } else {
            QuestRunes.check(graphics, x + 16, y + 15, 8, reveal);
        }
        QuestType.fitted(graphics, QuestType.Face.DISPLAY,
                text(ready ? "ready_to_claim" : "rewards_received"), x + 32, y + 5,
                width - 44, 10, .7F, QuestRunes.a(ready ? 0xFFD8F6FF : 0xFF78E2D4, reveal), -1);
        QuestType.fitted(graphics, QuestType.Face.BODY,
                text(ready ? "rewards_waiting" : "rewards_collected"), x + 32, y + 18,
                width - 44, 7, 0, QuestRunes.a(ready ? 0xFFD2DCE9 : 0xFFA9B7CC, reveal), -1);
    }

    /**
     * Draws a 38 px high reward card with 4 px cut corners; the icon callback gets no coordinates
     * and runs after the dark disc and ring centred at (x + 19, y + 19), so it draws on top of
     * them at its own position.
     */
    public static void rewardChip(GuiGraphics graphics, float x, float y, float width,
                                  boolean experience, QuestRewardPresentation.Status status, String title,
                                  String detail, Runnable icon) {
        boolean claimed = status == QuestRewardPresentation.Status.CLAIMED;
        boolean ready = status == QuestRewardPresentation.Status.PENDING;
        float cut = 4, height = 38;
        float[] shape = {x + cut, y, x + width - cut, y, x + width, y + cut,
                x + width, y + height - cut, x + width - cut, y + height,
                x + cut, y + height, x, y + height - cut, x, y + cut};
        QuestGlow.beginPaint(graphics);
        QuestGlow.gradientPoly(ready ? 0xF014416A : claimed ? 0xC00B1B29 : 0x61102C48,
                ready ? 0xFF0B2A49 : 0xDD040C1A, shape);
        QuestGlow.end();
        // Same wrap-around edge loop as in claimAction, closing the octagon from the last vertex
        // back to the first.
        for (int point = 0; point < shape.length; point += 2) {
            int next = (point + 2) % shape.length;
            QuestRunes.line(graphics, shape[point], shape[point + 1], shape[next], shape[next + 1],
                    ready ? 1 : .5F, ready ? 0xE663D8FF : claimed ? 0x80536579 : 0x8C536579);
        }

        QuestTheme.disc(graphics, x + 19, y + 19, 12, 0xE6040E1C);
        QuestRunes.ring(graphics, x + 19, y + 19, 12, .5F, QuestRunes.a(experience
                ? 0xFFD1AEF5 : 0xFF63D8FF, .45F));
        icon.run();

        QuestType.fitted(graphics, QuestType.Face.BODY, title, x + 38, y + 7, width - 64, 8.5F, 0, claimed
                ? 0xFFA9B7CC : 0xFFF4F1E8, -1);
        // Claimed chips prefix the detail with a received marker and use a muted colour; otherwise
        // ready, experience and item rewards each get their own colour.
        QuestType.fitted(graphics, QuestType.Face.DISPLAY, claimed ? "Received \u00b7 " + detail : detail,
                x + 38, y + 22.5F, width - 44, 7.6F, .3F,
                claimed ? 0xFFA9B7CC : ready ? 0xFF8FF3FF : experience ? 0xFFD1AEF5 : 0xFF63D8FF, -1);
        // The corner badge is a check when claimed and a reward icon when ready; other statuses
        // get none.
        if (claimed) {
            QuestRunes.check(graphics, x + width - 13, y + 12, 6, 1);
        } else if (ready) {
            QuestRunes.reward(graphics, x + width - 13, y + 12, 6, 1);
        }
    }
}
