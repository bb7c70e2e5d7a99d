/*
 * Checks the layout and labelling rules behind the journal as plain calls, with no screen open. It
 * covers graph cameras and label placement, the path list and its scrolling, chapter grouping and
 * badges, and the bulk claim mailbox. It also covers text fitting and glyph ink bands, reward
 * status labels, when progress forces a rebuild, style fallbacks and HUD placement. Tests build
 * their books, quests and progress from the small helpers here; the mailbox test drives its own
 * clock through a one-slot array.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.client.BulkClaimMailbox;
import com.chad.tensuraquests.client.QuestChapterNavigation;
import com.chad.tensuraquests.client.OverlaySpace;
import com.chad.tensuraquests.client.QuestGraphIndex;
import com.chad.tensuraquests.client.QuestGraphLayout;
import com.chad.tensuraquests.client.QuestHudLayout;
import com.chad.tensuraquests.client.QuestJournalLayout;
import com.chad.tensuraquests.client.QuestPresentationChanges;
import com.chad.tensuraquests.client.QuestRewardPresentation;
import com.chad.tensuraquests.client.QuestStyleSettings;
import com.chad.tensuraquests.client.QuestTextMetrics;
import com.chad.tensuraquests.model.BulkClaimReceipt;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;
import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.SheetGlyphInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.IntStream;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import org.junit.jupiter.api.Test;

/** The rules the journal's pages are laid out and labelled by. */
class JournalRulesTest {
    /**
     * Graph area 664 by 346 at (24, 96), whose centre (356, 269) is where an empty chapter's
     * camera sits.
     */
    static final QuestGraphLayout.Rect GRAPH = new QuestGraphLayout.Rect(24, 96, 664, 346);
    static final QuestBook.Reward XP = new QuestBook.Reward("xp", "", 20, "xp", "");

    /**
     * A quest of chapter start titled by its id, at (x, 0), needing 2 apples and paying the 20 xp
     * reward.
     */
    static QuestBook.Quest quest(String id, double x, boolean optional, String... dependencies) {
        return new QuestBook.Quest(id, "start", id, "", "", null, List.of(dependencies), List.of(),
                List.of(new QuestBook.Objective("o", "item", "minecraft:apple", 2, "", false, 0, 0, 0, 8, "")),
                List.of(XP), x, 0, optional, false, 0, false);
    }

    /**
     * Progress with objective o at 1; completed fills both its own slot and the eighth argument.
     */
    static QuestSnapshot.Progress progress(boolean completed, boolean claimed, boolean ready, boolean rewardAvailable, List<QuestBook.Reward> claimRewards) {
        return new QuestSnapshot.Progress(Map.of("o", 1L), completed, claimed, ready, true, 0, 0, completed, claimRewards, rewardAvailable);
    }

    @Test
    void graphLayoutFitsAChapterAndFocusesAQuest() {
        assertEquals(new QuestGraphLayout.Camera(356, 269, 1), QuestGraphLayout.fit(List.of(), GRAPH));
        // A lone quest is not zoomed past 1.05, and sits 8 above the centre of a tall area.
        assertEquals(new QuestGraphLayout.Camera(356, 261, 1.05), QuestGraphLayout.fit(List.of(quest("a", 0, false)), GRAPH));
        // A wide chapter shrinks to fit its width less the padding: (664 - 70) / (2000 + 90).
        QuestGraphLayout.Camera wide = QuestGraphLayout.fit(List.of(quest("a", 0, false), quest("b", 2000, false)), GRAPH);
        assertEquals(594.0 / 2090, wide.zoom(), 1e-9);
        // The two quests' midpoint, x 1000, lands on the centre 356, so camera x is where world x
        // 0 is drawn.
        assertEquals(356 - 1000 * wide.zoom(), wide.x(), 1e-9);
        // A short area gets no 8 lift and pads by 40% of its height.
        assertEquals(new QuestGraphLayout.Camera(100, 40, 48.0 / 105), QuestGraphLayout.fit(List.of(quest("a", 0, false)), new QuestGraphLayout.Rect(0, 0, 200, 80)));
        // Focus zooms in to at least 0.85 and at most 2.2, centring the quest.
        QuestBook.Quest far = new QuestBook.Quest("f", "start", "f", "", "", null, List.of(), List.of(), List.of(), List.of(), 100, 50, false, false, 0, false);
        // Zoom 0.5 is raised to 0.85, and the quest at (100, 50) is centred on (356, 261): 356 -
        // 100 * 0.85 = 271 and 261 - 50 * 0.85 = 218.5.
        assertEquals(new QuestGraphLayout.Camera(356 - 85, 261 - 42.5, 0.85), QuestGraphLayout.focus(far, GRAPH, 0.5));
        assertEquals(2.2, QuestGraphLayout.focus(far, GRAPH, 3).zoom());
        // Zooming is clamped, and the point under the cursor stays put.
        assertEquals(new QuestGraphLayout.Camera(-100, 0, 2.2), new QuestGraphLayout.Camera(0, 0, 1.1).zoom(4, 100, 0));
        // Node radius grows with zoom but not in proportion: 25 at 1, 34 at 2.
        assertEquals(25f, QuestGraphLayout.radius(1));
        assertEquals(34f, QuestGraphLayout.radius(2));
        // Icons show from zoom 0.38 up and labels from 0.6 up; both bounds are inclusive.
        assertTrue(QuestGraphLayout.icons(0.38) && !QuestGraphLayout.icons(0.37) && QuestGraphLayout.labels(0.6) && !QuestGraphLayout.labels(0.59));
        List<QuestGraphLayout.Rect> taken = new ArrayList<>();
        // Inside the graph area and clear of every taken rect, so it is reserved and added.
        assertTrue(QuestGraphLayout.reserveLabel(GRAPH, new QuestGraphLayout.Rect(30, 100, 20, 10), taken));
        // It starts exactly where the first ends, at x 50; edges that only touch do not count as
        // overlap.
        assertTrue(QuestGraphLayout.reserveLabel(GRAPH, new QuestGraphLayout.Rect(50, 100, 20, 10), taken));
        // Overlaps both reserved labels and is refused.
        assertFalse(QuestGraphLayout.reserveLabel(GRAPH, new QuestGraphLayout.Rect(45, 105, 20, 10), taken));
        // Overlaps the first label and also starts left of the area's x 24, so it is refused.
        assertFalse(QuestGraphLayout.reserveLabel(GRAPH, new QuestGraphLayout.Rect(20, 100, 20, 10), taken));
        // Refused rects are not added to taken.
        assertEquals(2, taken.size());
        // A quest of a chapter the list lacks still gets its same-chapter edges.
        QuestBook.Quest a = quest("a", 0, false), b = quest("b", 0, false, "a");
        // The book lists only chapter other, yet edges for start still yields the dependency from
        // a to b.
        assertEquals(List.of(new QuestGraphIndex.Edge(a, b)), new QuestGraphIndex(new QuestBook(1, List.of(chapter("other", "", "", "")), List.of(a, b))).edges("start"));
    }

    @Test
    void journalPathKeepsSideQuestsUnderTheirStoryQuestAndScrollsToReveal() {
        QuestBook.Quest a = quest("a", 0, false), b = quest("b", 100, false), side = quest("s", 200, true, "a");
        // Input order b, side, a comes out as a, side, b: story quests follow x order, and the
        // side quest follows a, the quest it depends on. It is indented from x 30 to 54, with rows
        // 44 apart from y 134.
        QuestJournalLayout.Path path = QuestJournalLayout.path(List.of(b, side, a), QuestJournalLayout.Filter.ALL, Set.of());
        assertEquals(List.of(new QuestJournalLayout.Point(a, 30, 134), new QuestJournalLayout.Point(side, 54, 178),
                new QuestJournalLayout.Point(b, 30, 222)), path.points());
        // Height 116 is 28 plus the two row gaps of 44.
        assertEquals(116f, path.height());
        assertEquals(List.of(side), path(List.of(a, b, side), QuestJournalLayout.Filter.SIDE, Set.of()));
        assertEquals(List.of(a, b), path(List.of(a, b, side), QuestJournalLayout.Filter.STORY, Set.of()));
        // DONE keeps only the quests whose ids are in the done set.
        assertEquals(List.of(b), path(List.of(a, b, side), QuestJournalLayout.Filter.DONE, Set.of("b")));
        // Twenty quests are 32 apart: 28 + 19 * 32 = 636 tall in a 354 rail.
        QuestJournalLayout.Path long_ = QuestJournalLayout.path(IntStream.range(0, 20).mapToObj(i -> quest("q" + (char) ('a' + i), i, false)).toList(),
                QuestJournalLayout.Filter.ALL, Set.of());
        // Max scroll is 636 - 354 = 282.
        assertEquals(282f, long_.maxScroll());
        // Revealing the last quest from scroll 0 scrolls all the way to 282.
        assertEquals(282f, long_.reveal("qt", 0));
        // Revealing the first quest from 200 scrolls back to 0.
        assertEquals(0f, long_.reveal("qa", 200));
        // An unknown id still gets a scroll within range: the given 900 comes back as 282.
        assertEquals(282f, long_.reveal("unknown", 900));
        assertEquals(38f, QuestJournalLayout.clampScroll(500, 400));
        assertEquals(0f, QuestJournalLayout.clampScroll(50, 300));
        assertEquals(List.of(new QuestJournalLayout.Point(a, 812, 353)), QuestJournalLayout.miniMap(List.of(a)));
        // Quests at x 0 and 200 spread to 752 and 872, 60 on each side of the lone quest's x 812.
        assertEquals(List.of(752f, 872f), QuestJournalLayout.miniMap(List.of(a, quest("z", 200, false))).stream().map(QuestJournalLayout.Point::x).toList());
        assertEquals(new QuestJournalLayout.Rect(146, 11, 22, 22), QuestJournalLayout.chapterArrow(100, true));
    }

    private static List<QuestBook.Quest> path(List<QuestBook.Quest> quests, QuestJournalLayout.Filter filter, Set<String> done) {
        return QuestJournalLayout.path(quests, filter, done).points().stream().map(QuestJournalLayout.Point::quest).toList();
    }

    @Test
    void chaptersGroupInOrderOfAppearanceAndTakeRomanBadges() {
        QuestBook.Chapter one = chapter("one", "", "", ""), two = chapter("two", "Side", "", ""), three = chapter("three", " ", "✦", "The Pact");
        // A blank group and an empty one both fall under Chapters, and groups are listed in the
        // order they first appear.
        assertEquals(List.of("Chapters", "Side"), QuestChapterNavigation.groups(List.of(one, two, three)));
        // Chapters keeps book order and skips two, which belongs to Side.
        assertEquals(List.of(one, three), QuestChapterNavigation.chapters(List.of(one, two, three), "Chapters"));
        // The index counts from zero, so index 3 reads IV; a null chapter still gets a numeral,
        // XIV for 13.
        assertEquals("IV", QuestChapterNavigation.badge(one, 3));
        assertEquals("XIV", QuestChapterNavigation.badge(null, 13));
        // A chapter's own badge replaces the numeral.
        assertEquals("✦", QuestChapterNavigation.badge(three, 0));
        // With no subtitle the heading is Chapter plus the numeral; a subtitle replaces it.
        assertEquals("Chapter IV", QuestChapterNavigation.heading(one, 3));
        assertEquals("The Pact", QuestChapterNavigation.heading(three, 0));
    }

    /**
     * Chapter titled by its id, with the given group, badge and subtitle.
     */
    static QuestBook.Chapter chapter(String id, String group, String badge, String subtitle) {
        return new QuestBook.Chapter(id, id, subtitle, "", null, "", 0, List.of(), group, badge);
    }

    @Test
    void bulkClaimMailboxMatchesItsOwnReceiptAndRetriesTheSameIdAfterTheTimeout() {
        // One-slot array, so the clock lambda sees the test move time forward.
        long[] now = {0};
        BulkClaimMailbox mailbox = new BulkClaimMailbox(() -> now[0]);
        String id = mailbox.begin();
        // Only one request runs at a time: a second begin while one is pending gets null.
        assertNull(mailbox.begin());
        // A receipt for another request id is ignored, so the request stays pending and take finds
        // nothing.
        mailbox.receive(receipt("other"));
        assertTrue(mailbox.pending());
        assertNull(mailbox.take());
        now[0] = 60_000_000_000L;
        // By 60_000_000_000 on this clock the request has timed out.
        assertFalse(mailbox.pending());
        // The retry reuses the first id, and the receipt for that id below still matches.
        assertEquals(id, mailbox.begin());
        now[0] = 200_000_000_000L;
        mailbox.receive(receipt(id));
        // A held matching receipt keeps pending true 140_000_000_000 after the retry began, until
        // it is taken.
        assertTrue(mailbox.pending());
        assertEquals(id, mailbox.take().requestId());
        // take hands the receipt over once; after that nothing is pending.
        assertNull(mailbox.take());
        assertFalse(mailbox.pending());
        String next = mailbox.begin();
        // Once a receipt is taken, the next request gets a fresh id.
        assertFalse(id.equals(next));
        // clear drops the pending request, so the receipt for next finds nothing to match.
        mailbox.clear();
        mailbox.receive(receipt(next));
        assertNull(mailbox.take());
    }

    static BulkClaimReceipt receipt(String id) { return new BulkClaimReceipt(id, 1, 0, false, 0L, List.of(), "Collected 1 reward set."); }

    @Test
    void textMetricsFitWithAnEllipsisAndMeasureInk() {
        // Each code point measures 6, so a string's width is 6 times its code point count.
        java.util.function.ToDoubleFunction<String> six = text -> 6 * text.codePointCount(0, text.length());
        assertEquals("ab cd", QuestTextMetrics.fit("ab cd", 30, six));
        // At 24 the 30-wide string is cut. "ab …" would fit at 24, but the space before the
        // ellipsis is dropped, leaving "ab…" at 18.
        assertEquals("ab…", QuestTextMetrics.fit("ab cd", 24, six));
        // The emoji is one code point made of two chars and is not split: "x😀…" would be 18
        // against 12, so the result is "x…".
        assertEquals("x…", QuestTextMetrics.fit("x😀yz", 12, six));
        assertEquals("", QuestTextMetrics.fit("ab", 0, six));
        // Under 6 not even the ellipsis fits, so the result is empty.
        assertEquals("", QuestTextMetrics.fit("ab", 5, six));
        // With no glyph the band falls back to 0 to 7.
        assertEquals(new QuestTextMetrics.Band(0, 7), QuestTextMetrics.glyph(null));
        // The band runs from the top bearing 2 down by pixel height over oversample: 2 + 8 / 2 =
        // 6.
        assertEquals(new QuestTextMetrics.Band(2, 6), QuestTextMetrics.glyph(glyph(2, 8, 2)));
        Map<Integer, QuestTextMetrics.Band> bands = Map.of((int) 'a', new QuestTextMetrics.Band(3, 7), (int) 'T', new QuestTextMetrics.Band(1, 7), (int) 'g', new QuestTextMetrics.Band(3, 9));
        // A string's ink is the union of its glyph bands: T gives top 1 and g gives bottom 9. The
        // space has no entry in the map and is passed over.
        assertEquals(new QuestTextMetrics.Band(1, 9), QuestTextMetrics.ink("Ta g", bands::get));
        assertEquals(new QuestTextMetrics.Band(0, 7), QuestTextMetrics.ink("  ", bands::get));
        // An inverted band has height 0, not -3.
        assertEquals(0f, new QuestTextMetrics.Band(5, 2).height());
        assertEquals(8f, new QuestTextMetrics.Band(1, 7).drawY(10, 2));
        assertEquals(2f, new QuestTextMetrics.Band(1, 7).centreY(10, 2));
    }

    /**
     * A glyph 6 wide whose sheet values can be read only through bake, which hands the sheet to
     * whatever baker it is given.
     */
    static GlyphInfo glyph(float bearingTop, int pixelHeight, float oversample) {
        SheetGlyphInfo sheet = new SheetGlyphInfo() {
            @Override public int getPixelHeight() { return pixelHeight; }
            @Override public float getOversample() { return oversample; }
            @Override public float getBearingTop() { return bearingTop; }
        };
        return new GlyphInfo() {
            @Override public float getAdvance() { return 6; }
            @Override public BakedGlyph bake(Function<SheetGlyphInfo, BakedGlyph> baker) { return baker.apply(sheet); }
        };
    }

    @Test
    void rewardPresentationFollowsTheClaimLifecycle() {
        QuestBook.Quest quest = quest("a", 0, false);
        QuestBook.Reward levels = new QuestBook.Reward("levels", "", 2, "levels", "");
        // Open and not ready: status OTHER, label Objectives pending.
        assertEquals(QuestRewardPresentation.Status.OTHER, QuestRewardPresentation.status(quest, progress(false, false, false, false, null)));
        assertEquals("Objectives pending", QuestRewardPresentation.claimLabel(quest, progress(false, false, false, false, null)));
        // Ready but not completed offers Complete & claim and can be claimed.
        assertEquals("Complete & claim", QuestRewardPresentation.claimLabel(quest, progress(false, false, true, false, null)));
        assertTrue(QuestRewardPresentation.canClaim(progress(false, false, true, false, null)));
        // Server-sent rewards replace the book's once the quest is completed.
        QuestSnapshot.Progress pending = progress(true, false, false, true, List.of(levels));
        assertEquals(List.of(levels), QuestRewardPresentation.rewards(quest, pending));
        assertEquals(QuestRewardPresentation.Status.PENDING, QuestRewardPresentation.status(quest, pending));
        assertEquals("Claim rewards", QuestRewardPresentation.claimLabel(quest, pending));
        QuestSnapshot.Progress claimed = progress(true, true, false, false, List.of());
        // Claimed with an empty server reward list is COMPLETE; the same progress with a null
        // list, below, is CLAIMED.
        assertEquals(QuestRewardPresentation.Status.COMPLETE, QuestRewardPresentation.status(quest, claimed));
        assertEquals("Quest completed", QuestRewardPresentation.claimLabel(quest, claimed));
        assertFalse(QuestRewardPresentation.canClaim(claimed));
        assertEquals(QuestRewardPresentation.Status.CLAIMED, QuestRewardPresentation.status(quest, progress(true, true, false, false, null)));
        QuestBook.Quest deliver = new QuestBook.Quest("d", "start", "d", "", "", null, List.of(), List.of(),
                List.of(new QuestBook.Objective("o", "item", "minecraft:apple", 2, "", true, 0, 0, 0, 8, "")), List.of(XP), 0, 0, false, false, 0, false);
        // An objective whose sixth argument is true turns the ready label into Deliver & claim.
        assertEquals("Deliver & claim", QuestRewardPresentation.claimLabel(deliver, progress(false, false, true, false, null)));
        QuestBook book = new QuestBook(1, List.of(), List.of(quest, deliver, quest("gone", 0, false)));
        // Only a counts: d is claimed and gone has no progress entry.
        assertEquals(1, QuestRewardPresentation.pendingCount(new QuestSnapshot(book, Map.of("a", pending, "d", claimed), "", false, "", 1)));
    }

    @Test
    void onlyProgressThatShowsAsksForARebuild() {
        QuestSnapshot.Progress open = progress(false, false, false, false, null);
        // A null previous map asks for a rebuild.
        assertTrue(QuestPresentationChanges.requiresRebuild(null, Map.of("a", open)));
        assertFalse(QuestPresentationChanges.requiresRebuild(Map.of("a", open), Map.of("a", progress(false, false, false, false, null))));
        assertTrue(QuestPresentationChanges.requiresRebuild(Map.of("a", open), Map.of("a", progress(false, false, true, false, null))));
        // A changed or grown set of ids rebuilds even when each entry is equal.
        assertTrue(QuestPresentationChanges.requiresRebuild(Map.of("a", open), Map.of("b", open)));
        assertTrue(QuestPresentationChanges.requiresRebuild(Map.of("a", open), Map.of("a", open, "b", open)));
        QuestSnapshot.Progress team = new QuestSnapshot.Progress(Map.of("o", 1L), false, false, false, true, 0, 0, false, null, false, true);
        QuestSnapshot.Progress later = new QuestSnapshot.Progress(Map.of("o", 1L), false, false, false, true, 3, 40, false, null, false, false);
        // These two differ only in the two numbers and the trailing flag, and that does not ask
        // for a rebuild.
        assertFalse(QuestPresentationChanges.requiresRebuild(Map.of("a", team), Map.of("a", later)));
        // Objective progress moving from 1 to 2 does.
        assertTrue(QuestPresentationChanges.requiresRebuild(Map.of("a", open), Map.of("a", new QuestSnapshot.Progress(Map.of("o", 2L), false, false, false, true, 0, 0))));
    }

    @Test
    void withoutTheGuiLibraryStylesFallBack() {
        // Each style switch reads off, and color returns the fallback it is given.
        assertFalse(QuestStyleSettings.reducedMotion());
        assertFalse(QuestStyleSettings.highContrast());
        assertFalse(QuestStyleSettings.pixelFont());
        assertEquals(7, QuestStyleSettings.color("CYAN", 7));
        assertFalse(QuestStyleSettings.filtering());
    }

    @Test
    void hudPanelDropsObjectiveRowsUntilItFitsTheScreen() {
        // A 240-tall screen fits 3 of the 5 objective rows.
        assertEquals(new QuestHudLayout(12, 52, 142, 136, 3), QuestHudLayout.placed(427, 240, 5));
        // On a 100 tall screen only one row and the overflow line fit: 43 + 27 + 12 = 82, raised to 14.
        assertEquals(new QuestHudLayout(12, 14, 135, 82, 1), QuestHudLayout.placed(300, 100, 5));
        // At 40 tall not even one row fits, so there is no panel.
        assertNull(QuestHudLayout.placed(300, 40, 5));
        // The blocker at x 150 overlaps the panel spanning x 12 to 154, so there is nowhere to put
        // it; the null entry is passed over without failing.
        assertNull(OverlaySpace.place(427, 240, 12, 85, 142, 70, new int[][] {null, {150, 100, 20, 20}}));
        // A blocker starting at 161 clears the panel's right edge, so the panel comes back at the
        // position it asked for.
        assertArrayEquals(new int[] {12, 85, 142, 70}, OverlaySpace.place(427, 240, 12, 85, 142, 70, new int[][] {{161, 100, 20, 20}}));
    }
}
