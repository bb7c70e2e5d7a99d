/*
 * A full-screen quest journal that lays out a fixed 960 by 540 board, scaled into the window, and
 * switches between four pages: a chapter gallery, a zoomable quest graph with a detail card, a
 * journal entry with a path list and mini map, and search results. Any change only sets the
 * rebuild flag, and the next tick clears every widget and creates them again through build(). Data
 * is read through state() from the client's snapshot, and a QuestGraphIndex is cached per snapshot
 * revision. Claims, tracking and objective checks go out as network requests, and tick() watches
 * later snapshots to play sounds or open a completion screen. render() plays the opening and
 * closing animations, draws the board, and then lays the previous page's held frame over it during
 * page transitions.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.BulkClaimReceipt;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;
import com.chad.tensuraquests.network.QuestNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/**
 * The screen does not pause the game and draws no default background; the lake painted in
 * renderContent covers the whole window instead.
 */
public final class QuestScreen extends Screen {
	/**
	 * Logical board size. board() scales it by one factor on both axes, so the board keeps this
	 * shape and is centred in the window with empty margins on the longer side.
	 */
	private static final float W = 960f;
	private static final float H = 540f;
	/**
	 * The closing animation lasts OUTRO seconds. render() drives the opening timeline backwards
	 * from OUTRO_FROM to 0.44 over that span, then really closes the screen.
	 */
	private static final float OUTRO = 0.95f;
	private static final float OUTRO_FROM = 1.6f;
	/**
	 * Packed colour int shared by headings, selected labels and active button text across the
	 * painters below.
	 */
	private static final int DISPLAY_IVORY = -724504;
	/**
	 * page picks which build and render methods run. shownPage holds the page that was last built,
	 * so pageChanged fires exactly once per switch.
	 */
	private enum Page { CHAPTERS, GRAPH, JOURNAL, SEARCH }
	/**
	 * Draw callback for a Spot. It receives board coordinates, an eased hover/focus weight (hot)
	 * and whether the button is active, and paints inside the board transform that Spot sets up.
	 */
	private interface Painter { void paint(GuiGraphics graphics, float x, float y, float width, float height, float hot, boolean active); }
	/**
	 * Cached star layout for one chapter: stars holds normalised positions, each link refers to
	 * two indices in stars, and at maps a quest id to its star index.
	 */
	private record Cons(List<QuestSummon.Star> stars, List<QuestSummon.Link> links, Map<String, Integer> at) {}

	/**
	 * Progress returned for any quest that has no entry in the snapshot's progress map: empty
	 * counts, false flags and zero numbers.
	 */
	private static final QuestSnapshot.Progress EMPTY = new QuestSnapshot.Progress(Map.of(), false, false, false, false, 0, 0L);
	/**
	 * Placeholder snapshot with an empty book, an empty tracked id, a loading message and revision
	 * -1. state() returns it until the client has received real data.
	 */
	private static final QuestSnapshot LOADING = new QuestSnapshot(new QuestBook(QuestBook.SCHEMA, List.of(), List.of()), Map.of(), "", false, "Opening your quest journal…", -1L);
	private Page page = Page.CHAPTERS;
	/**
	 * searchReturn is the page to go back to when the search query is cleared. It is captured in
	 * tick() when typing first moves to the search page.
	 */
	private Page searchReturn = Page.CHAPTERS;
	/**
	 * shownPage starts as null, so the first build calls pageChanged with no previous page, which
	 * snaps the horizon into place without a sound or a transition.
	 */
	private Page shownPage; private QuestJournalLayout.Filter pathFilter = QuestJournalLayout.Filter.ALL;
	/**
	 * Both are recomputed in buildJournal and read by renderJournal, the mouse handlers and the
	 * path keyboard navigation.
	 */
	private QuestJournalLayout.Path journalPath = new QuestJournalLayout.Path(List.of(), 0f); private List<QuestJournalLayout.Point> journalMap = List.of();
	/**
	 * The two drag flags are set by a press on a journal scrollbar and cleared on release.
	 * restoringFocus stops Spot.setFocused from scrolling the path list while build() re-focuses
	 * the widget that was focused before the rebuild.
	 */
	private float pathScroll; private boolean entryBarDrag; private boolean pathBarDrag; private boolean restoringFocus;
	/**
	 * An empty string means nothing is selected. gallerySelection is the highlighted card in the
	 * gallery, which can differ from chapterId, the chapter whose graph or entry is open.
	 */
	private String chapterId = "", questId = "", query = "", gallerySelection = "", chapterGroup = "";
	/**
	 * Recreated on every build. Its text, cursor and focus are carried across through query and
	 * the values captured at the start of build().
	 */
	private QuestTheme.SearchField search;
	/**
	 * lastAdmin and lastPixel record the values seen at the last build so tick() can detect
	 * changes. chooseInitialChapter stays true until a chapter has been picked, and it also blocks
	 * remember(). graphFit asks the next buildGraph to refit the camera.
	 */
	private boolean showCompleted = true, showOptional = true, rebuild, lastAdmin, lastPixel, chooseInitialChapter = true, graphFit = true, dragging;
	/**
	 * Animated visibility of side quests. Links, node size and node alpha are scaled by its value,
	 * and matches() keeps side quests while it is running so they can fade out rather than vanish.
	 */
	private final QuestFilterMotion sideFilter = new QuestFilterMotion();
	/**
	 * Set when side quests are hidden. Once the fade ends, tick() clears it and rebuilds, so
	 * matches() finally drops the hidden quests from the graph.
	 */
	private boolean cullSideAfterMotion;
	/**
	 * queryChanged is the wall-clock millisecond of the last search edit, with 0 meaning nothing
	 * is pending. tick() acts on it once 130 ms have passed without typing.
	 */
	private long queryChanged, lastRevision = -1;
	/**
	 * Both are compared by reference with the snapshot's progress map. shownProgress is the map
	 * used by the last build; observedProgress is the last map tick() looked at, so each new map
	 * is checked only once.
	 */
	private Map<String, QuestSnapshot.Progress> shownProgress, observedProgress;
	private int chapterPage, resultPage;
	/**
	 * Graph camera: a quest's board position is pan plus its layout coordinate times zoom.
	 * contentHeight and detailHeight come from measuring passes in build and bound the scrolling
	 * and the detail hit area.
	 */
	private float scroll, contentHeight, detailHeight; private double panX, panY, zoom = 1;
	/**
	 * Long.MIN_VALUE never equals a real revision, so the first ensureIndex always builds the
	 * index.
	 */
	private QuestGraphIndex index; private long indexedRevision = Long.MIN_VALUE;
	/**
	 * The graph page's quests after filtering, and only the edges whose two ends are both in that
	 * list.
	 */
	private List<QuestBook.Quest> graphQuests = List.of(); private List<QuestGraphIndex.Edge> graphEdges = List.of();
	/**
	 * hovered is cleared and then set again by Node.paint on every graph frame. It drives the
	 * tooltip in renderContent.
	 */
	private final List<Node> nodes = new ArrayList<>(); private QuestBook.Quest hovered;
	/**
	 * awaitingClaim is the id of a quest whose claim request is in flight. claimBefore is its
	 * progress at request time, which tick() compares with later snapshots to detect that the
	 * claim went through.
	 */
	private String awaitingClaim = "", lastNotice = ""; private QuestSnapshot.Progress claimBefore;
	private boolean shownBulkPending; private final QuestSoundState soundState = new QuestSoundState();
	/**
	 * pendingTrackSound is null when no track request is waiting. An empty string means an untrack
	 * is waiting, and any other value is the quest id expected to become tracked.
	 */
	private boolean soundOpened; private String pendingTrackSound, checkSoundQuest = "", checkSoundObjective = "";
	/**
	 * Deadlines are System.nanoTime values, after which tick() gives up waiting for the matching
	 * snapshot change and stays silent.
	 */
	private long trackSoundDeadline, checkSoundDeadline, checkSoundBefore, claimDeadline, noticeStarted;
	/**
	 * Constellation cache keyed by chapter id. It is emptied when the index is rebuilt or the
	 * progress map object changes, because star states and lit links depend on both.
	 */
	private final Map<String, Cons> constellations = new HashMap<>(); private Map<String, QuestSnapshot.Progress> consProgress;
	/**
	 * u, ox and oy map board units to screen pixels (screen = offset + board × u). pageStart is
	 * the time base for appear() and most entrance animations.
	 */
	private float u = 1, ox, oy; private long pageStart = System.nanoTime(), transitionStart, unlockStart, horizonStart;
	/**
	 * horizon is the current waterline as a fraction of board height, animated from horizonFrom to
	 * horizonTo. diveX and diveY are the board point the dive transition scales around.
	 */
	private String transition = "", unlockFrom = ""; private float horizon = 0.72f, horizonFrom = 0.72f, horizonTo = 0.72f, diveX, diveY;
	/**
	 * worldFrame captures the game world during the opening. lastFrame keeps every rendered frame.
	 * leavingFrame receives lastFrame when the page changes, so the transition can draw the page
	 * being left.
	 */
	private final QuestFrame worldFrame = new QuestFrame(), lastFrame = new QuestFrame(), leavingFrame = new QuestFrame();
	private final QuestSummon.Scene scene = new QuestSummon.Scene(); private boolean intro, opening; private long introStart, outroStart, introVoice; private float introSkip, openingTime, lakeAppear = 1f; private int openingWorld;
	/**
	 * Navigation state stored between openings under the key "journal": the page, path filter,
	 * chapter, quest, section, gallery choice, gallery page and the two visibility toggles.
	 */
	private record Bookmark(Page page, QuestJournalLayout.Filter filter, String chapter, String quest, String group, String gallery, int galleryPage, boolean completed, boolean optional) {}
	/**
	 * Read once per screen instance. restoreBookmark consumes it on the first build that has a
	 * book, and unlocked() discards it so an explicit target wins.
	 */
	private Bookmark bookmark = QuestNavigationMemory.read("journal", Bookmark.class);
	/**
	 * Start time of the typed notice under the gallery. Each change of selection resets it, so the
	 * sealed message types out again.
	 */
	private long chapterTyped;
	/**
	 * GX..GH repeat the graph rectangle returned by graphRect(). DX, DY and DW place the detail
	 * card to the right of the graph.
	 */
	private static final float GX = 24f, GY = 96f, GW = 664f, GH = 346f, DX = QuestJournalLayout.DETAIL_X, DY = QuestJournalLayout.MAP_DETAIL_TOP, DW = QuestJournalLayout.DETAIL_WIDTH;
	/**
	 * Saves only after a chapter has been chosen and the book has chapters, so closing while the
	 * book is still loading does not overwrite a stored bookmark with empty ids.
	 */
	private void remember() { if (!chooseInitialChapter && !book().chapters().isEmpty()) QuestNavigationMemory.save("journal", new Bookmark(page, pathFilter, chapterId, questId, chapterGroup, gallerySelection, chapterPage, showCompleted, showOptional)); }
	private void restoreBookmark() {
		// The bookmark is cleared before the checks below, so a restore that fails (unknown
		// section, no chapters) is not retried on later builds.
		if (bookmark == null || book().chapters().isEmpty()) return; Bookmark previous = bookmark; bookmark = null;
		if (previous.group() == null || !QuestChapterNavigation.groups(index.chapters()).contains(previous.group())) return;
		chapterGroup = previous.group(); List<QuestBook.Chapter> visible = chapters(); if (visible.isEmpty()) return;
		// Falls back to the first chapter of the restored section when the saved chapter no longer
		// exists in it.
		chapterId = visible.stream().noneMatch(chapter -> chapter.id().equals(previous.chapter())) ? visible.getFirst().id() : previous.chapter();
		questId = previous.quest() != null && index.quest(previous.quest()) != null ? previous.quest() : "";
		// A journal page needs a quest, and the search page cannot return because the query is not
		// stored, so both fall back to the graph.
		page = previous.page() == null ? Page.CHAPTERS : previous.page(); if (page == Page.JOURNAL && questId.isEmpty() || page == Page.SEARCH) page = Page.GRAPH;
		pathFilter = previous.filter() == null ? QuestJournalLayout.Filter.ALL : previous.filter(); gallerySelection = previous.gallery() == null ? chapterId : previous.gallery();
		// Clamps the saved gallery page to the current chapter count; with 12 visible chapters and
		// 5 per page the highest page is (12 - 1) / 5 = 2.
		chapterPage = Math.clamp(previous.galleryPage(), 0, Math.max(0, (visible.size() - 1) / cardColumns()));
		// Clearing chooseInitialChapter keeps build() from replacing the restored chapter with the
		// tracked quest's chapter.
		showCompleted = previous.completed(); showOptional = previous.optional(); chooseInitialChapter = false; graphFit = true;
		// The horizon is set directly instead of animated, so a restored page opens at its resting
		// waterline.
		horizonFrom = horizonTo = horizon = horizonFor(page);
	}
	/**
	 * Editing needs the snapshot's admin flag together with a player in creative mode holding
	 * permission level 2; tick() rebuilds when the result changes.
	 */
	private boolean canEdit() { return state().admin() && minecraft.player != null && minecraft.player.isCreative() && minecraft.player.hasPermissions(2); }

	/**
	 * A start time of 0 means no opening animation, so the screen opens straight onto its pages.
	 */
	public QuestScreen() { this(0, false); }
	/** With a non-zero start time, plays the opening animation from that moment; the flag skips straight to its end. */
	QuestScreen(long introStart, boolean finalImmediately) { super(Component.literal("Tensura: Quests — World of Monsters")); intro = introStart != 0 && !QuestMotion.reduced() && QuestMimicry.ready() && QuestSummon.ready(); this.introStart = intro ? introStart : System.nanoTime(); if (intro) { soundOpened = true; pageStart = this.introStart + 1_300_000_000L; introVoice = this.introStart + 1_650_000_000L; if (finalImmediately) skipOpening(); } }

	/** Opens the graph on the given quest and marks it as the source of newly unlocked entries. */
	public QuestScreen unlocked(QuestBook.Quest quest) {
		// Clears the bookmark so build() keeps this target, and stamps unlockStart, which times
		// the dimmed reveal of dependent nodes and links and the "new entries" notice.
		if (quest != null) { bookmark = null; unlockFrom = quest.id(); unlockStart = System.nanoTime(); chapterId = quest.chapter(); selectChapterGroup(chapterId); questId = quest.id(); page = Page.GRAPH; chooseInitialChapter = false; changed(); }
		return this;
	}

	/**
	 * Every reader goes through here, so code after a snapshot arrives sees the new data while the
	 * loading placeholder covers the gap before it.
	 */
	private QuestSnapshot state() { return QuestClient.state == null ? LOADING : QuestClient.state; }
	private QuestBook book() { return state().book(); }
	/**
	 * Missing progress entries read as EMPTY, so callers never have to check for null.
	 */
	private QuestSnapshot.Progress progress(QuestBook.Quest quest) { return state().progress().getOrDefault(quest.id(), EMPTY); }
	/**
	 * Keyed on the snapshot revision, so a new book from the server rebuilds the index once. The
	 * constellation cache is dropped with it because it holds quests taken from the old index.
	 */
	private void ensureIndex() { if (index == null || indexedRevision != state().revision()) { index = new QuestGraphIndex(book()); indexedRevision = state().revision(); constellations.clear(); } }
	private QuestBook.Quest selected() { ensureIndex(); return index.quest(questId); }
	private List<QuestBook.Reward> visibleRewards(QuestBook.Quest quest) { return QuestRewardPresentation.rewards(quest, progress(quest)); }
	private QuestBook.Chapter chapter() { ensureIndex(); return index.chapter(chapterId); }
	/**
	 * Besides listing the chapters of the current section, this repairs chapterGroup when the
	 * section has disappeared, falling back to the first section or to "" when there are none.
	 */
	private List<QuestBook.Chapter> chapters() {
		ensureIndex(); var groups = QuestChapterNavigation.groups(index.chapters());
		if (!groups.contains(chapterGroup)) chapterGroup = groups.isEmpty() ? "" : groups.getFirst();
		return QuestChapterNavigation.chapters(index.chapters(), chapterGroup);
	}
	/**
	 * Unknown chapter ids leave the current section unchanged.
	 */
	private void selectChapterGroup(String selectedChapter) { QuestBook.Chapter selectedChapterValue = book().chapter(selectedChapter); if (selectedChapterValue != null) chapterGroup = QuestChapterNavigation.group(selectedChapterValue); }
	private String chapterHeading(QuestBook.Chapter value, int number) { return QuestChapterNavigation.heading(value, number).toUpperCase(java.util.Locale.ROOT); }
	private String chapterBadge(QuestBook.Chapter value, int number) { return QuestChapterNavigation.badge(value, number); }
	/**
	 * A chapter is open when, for each dependency id, every non-optional quest listed under it has
	 * been completed at least once. No dependencies, or a dependency with only optional quests,
	 * counts as open because allMatch on an empty stream is true.
	 */
	private boolean chapterUnlocked(QuestBook.Chapter chapter) {
		return chapter.dependencies().stream().allMatch(dependency -> index.quests(dependency).stream().filter(quest -> !quest.optional()).allMatch(quest -> progress(quest).everCompleted()));
	}
	/**
	 * Filter shared by the graph and search. Completed quests whose reward can still be taken stay
	 * visible even with completed quests hidden, and hidden side quests remain while sideFilter is
	 * still fading them.
	 */
	private boolean matches(QuestBook.Quest quest) {
		if (!showCompleted && progress(quest).completed() && !progress(quest).rewardAvailable()) return false;
		if (!showOptional && quest.optional() && !sideFilter.running(System.nanoTime(), QuestMotion.reduced())) return false;
		// The search is a case-insensitive substring test over title, subtitle, id and tags joined
		// with spaces, so a query can also match across the boundary between two fields.
		String probe = query.toLowerCase(java.util.Locale.ROOT).strip();
		return probe.isEmpty() || (quest.title() + " " + quest.subtitle() + " " + quest.id() + " " + String.join(" ", quest.tags())).toLowerCase(java.util.Locale.ROOT).contains(probe);
	}
	private List<QuestBook.Quest> chapterQuests() { ensureIndex(); return index.quests(chapterId).stream().filter(this::matches).toList(); }
	private void changed() { rebuild = true; }

	/**
	 * Returns the position within the current section's chapters. An unknown id gives 0, which
	 * makes it behave like the first chapter in page and rail arithmetic.
	 */
	private int chapterNumber(String id) { var values = chapters(); for (int i = 0; i < values.size(); i++) if (values.get(i).id().equals(id)) return i; return 0; }
	/**
	 * Numeric state code read by the painters and by other checks here: 4 reward pending, 5
	 * claimed, 0 complete, otherwise 3 locked, 2 unlocked side quest and 1 unlocked main quest.
	 * Node sparks test for 1 and the journal's sealed text tests for 3.
	 */
	private int starState(QuestBook.Quest quest) {
		QuestSnapshot.Progress progress = progress(quest);
		return switch (QuestRewardPresentation.status(quest, progress)) {
			case PENDING -> 4;
			case CLAIMED -> 5;
			case COMPLETE -> 0;
			case OTHER -> !progress.unlocked() ? 3 : quest.optional() ? 2 : 1;
		};
	}
	private Cons cons(QuestBook.Chapter chapter) {
		// Comparing the progress map by reference rebuilds all star states and link flags whenever
		// the client installs a new progress map.
		ensureIndex(); if (consProgress != state().progress()) { constellations.clear(); consProgress = state().progress(); }
		if (chapter == null) return new Cons(List.of(), List.of(), Map.of());
		return constellations.computeIfAbsent(chapter.id(), key -> {
			// Stars are ordered left to right, then top to bottom, and at most 48 are kept; the
			// sort order also sets each star's entrance delay.
			List<QuestBook.Quest> quests = new ArrayList<>(index.quests(key)); quests.sort(Comparator.comparingDouble(QuestBook.Quest::x).thenComparingDouble(QuestBook.Quest::y));
			if (quests.size() > 48) quests = quests.subList(0, 48);
			double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			for (QuestBook.Quest quest : quests) { minX = Math.min(minX, quest.x()); maxX = Math.max(maxX, quest.x()); minY = Math.min(minY, quest.y()); maxY = Math.max(maxY, quest.y()); }
			// Normalises into the quests' bounding box. The 0.000001 floor avoids dividing by
			// zero, and when every quest shares an x (or y) that coordinate is set to 0.
			double centerX = (minX + maxX) / 2, centerY = (minY + maxY) / 2, radiusX = Math.max(0.000001, (maxX - minX) / 2), radiusY = Math.max(0.000001, (maxY - minY) / 2);
			// The entrance delay step is capped at 0.07 s: 11 quests give 0.5 / 10 = 0.05, so
			// delays run from 0.62 to 1.12 s, while 3 quests would give 0.25 and are capped.
			float cadence = Math.min(0.07f, 0.5f / Math.max(1, quests.size() - 1)); List<QuestSummon.Star> stars = new ArrayList<>();
			Map<String, Integer> positions = new HashMap<>();
			// Example: quests spanning x 0 to 200 give centre 100 and radius 100, so a quest at x
			// 50 is placed at -0.5.
			for (int i = 0; i < quests.size(); i++) { QuestBook.Quest quest = quests.get(i); float x = maxX - minX < 0.000001 ? 0 : (float) ((quest.x() - centerX) / radiusX), y = maxY - minY < 0.000001 ? 0 : (float) ((quest.y() - centerY) / radiusY); positions.put(quest.id(), i); stars.add(new QuestSummon.Star(quest.id(), x, y, starState(quest), 0.62f + i * cadence)); }
			List<QuestSummon.Link> links = new ArrayList<>();
			// A link is kept only when both ends are among the kept stars. It is lit when the
			// parent has ever been completed and the child is unlocked.
			for (QuestBook.Quest quest : quests) for (String dependency : quest.dependencies()) { Integer from = positions.get(dependency), to = positions.get(quest.id()); if (from != null && to != null) { QuestBook.Quest parent = index.quest(dependency); links.add(new QuestSummon.Link(from, to, parent != null && progress(parent).everCompleted() && progress(quest).unlocked())); } }
			return new Cons(stars, links, positions);
		});
	}
	/**
	 * Picks the focused quest's star, else the first unlocked main-quest star, and returns its
	 * angle from the centre with the two axes scaled. It returns 0 when there is no such star or
	 * the star sits at the centre.
	 */
	private double markerOf(Cons constellation, String focused, float scaleX, float scaleY) {
		QuestSummon.Star marker = null;
		if (focused != null && constellation.at().containsKey(focused)) marker = constellation.stars().get(constellation.at().get(focused));
		if (marker == null) for (QuestSummon.Star star : constellation.stars()) if (star.state() == 1) { marker = star; break; }
		if (marker == null || Math.abs(marker.x()) + Math.abs(marker.y()) < 0.0001) return 0;
		return Math.atan2(marker.y() * scaleY, marker.x() * scaleX);
	}

	/**
	 * Example: a 1280 by 540 window gives u = min(1.333, 1) = 1, ox = 160 and oy = 0, leaving
	 * 160-pixel side margins.
	 */
	private void board() { u = Math.min(width / W, height / H); ox = (width - W * u) / 2; oy = (height - H * u) / 2; }
	/**
	 * Inverse of the board transform, turning screen mouse positions into board units for hit
	 * tests.
	 */
	private float bx(double x) { return (float) ((x - ox) / u); } private float by(double y) { return (float) ((y - oy) / u); }
	/**
	 * Every enter must be matched by leave, since it pushes a pose; callers use try/finally for
	 * that.
	 */
	private void enter(GuiGraphics graphics) { graphics.pose().pushPose(); graphics.pose().translate(ox, oy, 0); graphics.pose().scale(u, u, 1); }
	private void leave(GuiGraphics graphics) { graphics.pose().popPose(); }
	/**
	 * Flushes first so earlier draws are not cut by the new scissor. The box is converted to
	 * screen pixels here with floor and ceil, so partial pixels stay inside, and the pose is set
	 * to identity while the scissor is installed.
	 */
	private void clip(GuiGraphics graphics, float x, float y, float width, float height) {
		graphics.flush(); graphics.pose().pushPose(); graphics.pose().setIdentity();
		graphics.enableScissor((int) Math.floor(ox + x * u), (int) Math.floor(oy + y * u), (int) Math.ceil(ox + (x + width) * u), (int) Math.ceil(oy + (y + height) * u));
		graphics.pose().popPose();
	}
	/**
	 * Flushes before removing the scissor so the clipped draws are actually cut by it.
	 */
	private void unclip(GuiGraphics graphics) { graphics.flush(); graphics.disableScissor(); }
	/**
	 * Entrance progress for an element, measured from pageStart after delay seconds and lasting
	 * duration seconds. Values near 0 are treated as invisible by the painters.
	 */
	private float appear(float delay, float duration) { return QuestMotion.in(pageStart, delay, duration); }

	/** Horizon height, as a fraction of the board, for each page. */
	private float horizonFor(Page value) { return switch (value) { case CHAPTERS -> 0.72f; case GRAPH -> 0.82f; default -> 0.90f; }; }
	/**
	 * Ignores an unchanged target so an animation in progress is not restarted. A new target
	 * starts from the current horizon, so retargeting mid-move stays continuous.
	 */
	private void aimHorizon(float target) { if (Math.abs(target - horizonTo) < 0.0001) return; horizonFrom = horizon; horizonTo = target; horizonStart = System.nanoTime(); }
	/**
	 * Moves horizon toward its target over 1.1 s on each call, and jumps straight there when
	 * reduced motion is on. The lake and the reflections read the stored value.
	 */
	private float waterline() { horizon = QuestMotion.reduced() ? horizonTo : QuestMotion.lerp(horizonFrom, horizonTo, QuestMotion.inOut(QuestMotion.since(horizonStart) / 1.1f)); return horizon; }

	/**
	 * Called on open and on every resize. board() must run before build() because Spot converts
	 * its board rectangle to pixels at construction. The open sound plays only once; the intro
	 * constructor has already set soundOpened.
	 */
	@Override protected void init() { board(); build(); if (!soundOpened) { soundOpened = true; QuestSounds.play(QuestAudioCue.OPEN_STILL); } }
	private void build() {
		// Order matters: the index must exist before the bookmark or the initial chapter is
		// resolved, and board() before any Spot is made.
		ensureIndex(); restoreBookmark(); board();
		if (chooseInitialChapter && !chapters().isEmpty()) {
			// The first chapter shown is the tracked quest's chapter when there is one, else the
			// first chapter. The gallery page is its position divided by 5, so position 7 opens
			// page 1.
			QuestBook.Quest tracked = index.quest(state().tracked()); chapterId = tracked == null ? chapters().getFirst().id() : tracked.chapter(); selectChapterGroup(chapterId); gallerySelection = chapterId; questId = tracked == null ? "" : tracked.id(); page = Page.CHAPTERS; chooseInitialChapter = false; graphFit = true; chapterPage = Math.max(0, chapterNumber(chapterId) / Math.max(1, cardColumns()));
		}
		// Focus and cursor are captured before clearWidgets, because every widget, the search
		// field included, is replaced below.
		boolean focusedSearch = search != null && search.isFocused(); int cursor = search == null ? query.length() : search.getCursorPosition();
		// Spots are matched again later by their label text, so two Spots with the same label
		// restore focus to the first one.
		String focusedNode = getFocused() instanceof Node node ? node.quest.id() : "", focusedWidget = getFocused() instanceof Spot spot ? spot.getMessage().getString() : "";
		clearWidgets(); nodes.clear();
		// Each edit resets the result page and stamps the time; tick() switches to or from the
		// search page once 130 ms pass without typing.
		search = QuestTheme.SearchField.onBoard(QuestType.readingFont(), QuestJournalLayout.HEADER_SEARCH, ox, oy, u, QuestTheme.body("Search quests by title, subtitle, ID or tag")); search.setMaxLength(160); search.setHint(QuestTheme.body("Search quests…")); search.setValue(query); search.setResponder(value -> { query = value; queryChanged = System.currentTimeMillis(); resultPage = 0; }); addRenderableWidget(search); if (focusedSearch) { setFocused(search); search.setCursorPosition(cursor); }
		if (canEdit()) { QuestJournalLayout.Rect edit = QuestJournalLayout.HEADER_EDIT; spot(edit.x(), edit.y(), edit.width(), edit.height(), "Edit quests", small("Edit quests"), () -> minecraft.setScreen(new QuestEditorScreen(this, selected()))); }
		// Claim all is active only when rewards are pending, no bulk claim is running and no
		// single claim is awaited. The action checks again because the state can change between
		// build and click.
		long pending = QuestRewardPresentation.pendingCount(state()); QuestJournalLayout.Rect all = QuestJournalLayout.HEADER_CLAIM_ALL; boolean claimingAll = QuestClient.bulkPending(); String allLabel = claimingAll ? "Claiming rewards..." : "Claim all (" + pending + ")"; Spot allRewards = spot(all.x(), all.y(), all.width(), all.height(), allLabel + ". Collect pending rewards across all chapters; manual quests and deliveries are unchanged.", (g, x, y, width, height, hot, enabled) -> QuestJournalSkin.claimAction(g, x, y, width, height, allLabel, hot, enabled, appear(0.20f, 0.60f)), () -> { if (!QuestClient.bulkPending() && awaitingClaim.isEmpty()) { QuestClient.claimAll(); changed(); } }); allRewards.active = pending > 0 && !claimingAll && awaitingClaim.isEmpty(); allRewards.setTooltip(Tooltip.create(Component.literal("Collect pending rewards from all chapters. Manual quests and item deliveries stay unchanged.")));
		switch (page) { case CHAPTERS -> buildChapters(); case GRAPH -> buildGraph(); case JOURNAL -> buildJournal(); case SEARCH -> buildSearch(); }
		// Cleared after the page builders run, so a changed() made while building does not trigger
		// a second rebuild.
		rebuild = false;
		// Nodes are matched by quest id, so keyboard focus stays on the same quest even though
		// every Node object is new.
		if (!focusedSearch && !focusedNode.isEmpty()) for (Node node : nodes) if (node.quest.id().equals(focusedNode)) { setFocused(node); break; }
		// Re-focusing a path row must not scroll the path list, which Spot.setFocused would
		// otherwise do.
		restoringFocus = true;
		try { if (!focusedSearch && !focusedWidget.isEmpty()) for (var widget : children()) if (widget instanceof Spot spot && spot.getMessage().getString().equals(focusedWidget)) { setFocused(spot); break; } }
		finally { restoringFocus = false; }
		// Records what this build was based on (revision, edit rights, font setting, progress
		// map), which tick() compares to decide when to rebuild.
		if (shownPage != page) { pageChanged(shownPage, page); shownPage = page; } lastRevision = state().revision(); lastAdmin = canEdit(); lastPixel = QuestStyleSettings.pixelFont(); shownProgress = state().progress(); observedProgress = shownProgress;
	}

	/** Plays the page-change sound and sets up the transition from the previous page's held frame. */
	private void pageChanged(Page from, Page to) {
		// Always retargets the horizon, so the waterline glides to the new page's level.
		aimHorizon(horizonFor(to));
		// First build: the horizon snaps into place, with no sound and no transition.
		if (from == null) { horizonFrom = horizonTo = horizon = horizonFor(to); return; }
		// Directional cues (dive, rise, sweep) are used only when a held frame exists and motion
		// is not reduced; otherwise the generic page cue plays.
		QuestSounds.play(QuestMotion.reduced() || !lastFrame.held() ? QuestAudioCue.PAGE : from == Page.CHAPTERS && to == Page.GRAPH ? QuestAudioCue.DIVE : from == Page.GRAPH && to == Page.CHAPTERS ? QuestAudioCue.RISE : (from == Page.GRAPH && to == Page.JOURNAL || from == Page.JOURNAL && to == Page.GRAPH) ? QuestAudioCue.SWEEP : QuestAudioCue.PAGE);
		pageStart = System.nanoTime();
		// Without a held frame there is nothing to animate from, so only the entrance timing
		// restarts.
		if (QuestMotion.reduced() || !lastFrame.held()) return;
		// The last rendered frame of the old page moves to leavingFrame, and transition() draws it
		// over the new page.
		leavingFrame.swap(lastFrame); transitionStart = System.nanoTime();
		// Aims the dive at the centre of the selected card (160 by 190). With 9 chapters and the
		// chapter at position 7, base = 5 and count = 4, so card slot 2 sits at x 487 and the dive
		// point is (567, 294).
		if (from == Page.CHAPTERS) { int columns = cardColumns(), absolute = chapterNumber(chapterId), base = absolute / columns * columns, count = Math.max(1, Math.min(columns, chapters().size() - base)); float[] box = cardRect(Math.min(absolute - base, count - 1), count); diveX = box[0] + 80; diveY = box[1] + 95; }
		transition = from == Page.CHAPTERS && to == Page.GRAPH ? "dive" : from == Page.GRAPH && to == Page.CHAPTERS ? "rise" : to == Page.JOURNAL && from == Page.GRAPH ? "sweepRight" : from == Page.JOURNAL && to == Page.GRAPH ? "sweepLeft" : "fade";
		// Pushes pageStart into the future, so the new page's entrances wait 0.45 s behind a dive
		// or 0.25 s behind a sweep.
		if (transition.equals("dive") || transition.equals("sweepRight") || transition.equals("sweepLeft")) pageStart = System.nanoTime() + (transition.equals("dive") ? 450_000_000L : 250_000_000L);
	}
	/**
	 * Spots go through addRenderableWidget, so they are drawn by super.render and take input;
	 * build() clears them all on every rebuild.
	 */
	private Spot spot(float x, float y, float width, float height, String name, Painter painter, Runnable action) { return addRenderableWidget(new Spot(x, y, width, height, name, painter, action)); }

	/**
	 * Framed small button painter. Its text brightens when hot passes 0.5 and uses a dimmer colour
	 * when inactive.
	 */
	private Painter small(String text) { return (g, x, y, wd, h, hot, active) -> {
		QuestRunes.frame(g, x, y, wd, h, hot, active, 1);
		QuestType.draw(g, QuestType.Face.DISPLAY, text.toUpperCase(java.util.Locale.ROOT), x + wd / 2, y + h / 2 - 3.2f, 7.2f, 0.9f, active ? hot > .5f ? -2558209 : DISPLAY_IVORY : -8879208, 0);
	}; }
	/**
	 * Single centred character with no frame, used for the zoom buttons.
	 */
	private Painter glyph(String value) { return (g, x, y, wd, h, hot, active) -> QuestType.centred(g, QuestType.Face.DISPLAY, value, x + wd / 2, y + h / 2, 9, 0, hot > .5f ? -2558209 : DISPLAY_IVORY); }
	/**
	 * Checkbox-style painter. The filled diamond and halo show on, and the underline brightens
	 * with hot.
	 */
	private Painter toggle(String text, boolean on) { return (g, x, y, wd, h, hot, active) -> {
		if (on) { QuestGlow.begin(g); QuestGlow.halo(x + 6, y + h / 2, 6, -15299585, .35f); QuestGlow.end(); }
		QuestRunes.line(g, x, y + h, x + wd, y + h, .5f, QuestRunes.a(on ? -10233601 : -11311751, .6f + .4f * hot));
		QuestRunes.diamond(g, x + 6, y + h / 2, 2.6f, -10233601, on ? -10233601 : 0);
		QuestType.draw(g, QuestType.Face.DISPLAY, text.toUpperCase(java.util.Locale.ROOT), x + 14, y + h / 2 - 3, 7, .9f, on || hot > .5f ? DISPLAY_IVORY : -5654580, -1);
	}; }
	/**
	 * Back or close button; its entrance is tied to the page appear timing.
	 */
	private Painter backPainter(String label) { return (g, x, y, wd, h, hot, active) -> QuestRunes.back(g, x, y, label, hot, appear(.5f, .6f)); }
	/**
	 * Steps back one level: journal to graph, search to the page it came from with the query
	 * cleared, graph to the gallery, and the gallery closes the screen.
	 */
	private void back() {
		if (page == Page.JOURNAL) { page = Page.GRAPH; scroll = 0; changed(); }
		else if (page == Page.SEARCH) { query = ""; if (search != null) search.setValue(""); page = searchReturn; changed(); }
		else if (page == Page.GRAPH) showChapters();
		else onClose();
	}
	/**
	 * Opens a chapter's graph with a fresh camera fit and no quest chosen, so buildGraph selects a
	 * default quest.
	 */
	public void openChapter(String chapter) { chapterId = chapter; selectChapterGroup(chapterId); gallerySelection = chapter; questId = ""; page = Page.GRAPH; query = ""; graphFit = true; scroll = 0; chooseInitialChapter = false; changed(); }
	/**
	 * Resets the path filter and scroll, so the opened quest is listed and revealed in the journal
	 * path.
	 */
	public void openQuest(QuestBook.Quest quest) { chapterId = quest.chapter(); selectChapterGroup(chapterId); questId = quest.id(); pathFilter = QuestJournalLayout.Filter.ALL; pathScroll = 0; page = Page.JOURNAL; query = ""; scroll = 0; changed(); }
	/**
	 * Points the gallery at the current chapter and turns to the page holding it.
	 */
	public void showChapters() { chooseInitialChapter = false; page = Page.CHAPTERS; selectChapterGroup(chapterId); gallerySelection = chapterId; chapterPage = chapterNumber(chapterId) / Math.max(1, cardColumns()); query = ""; changed(); }
	/**
	 * Ignored during a bulk claim. The progress at request time and a 10 s deadline let tick()
	 * notice the server's answer or give up quietly.
	 */
	private void requestClaim(QuestBook.Quest quest) { if (QuestClient.bulkPending()) return; awaitingClaim = quest.id(); claimBefore = progress(quest); claimDeadline = System.nanoTime() + 10_000_000_000L; QuestNetwork.request("claim", quest.id(), ""); }
	/**
	 * Sending an empty id untracks. tick() plays the matching sound once the snapshot's tracked id
	 * equals the requested one, or drops it after 8 s.
	 */
	private void toggleTrack(QuestBook.Quest quest) { pendingTrackSound = state().tracked().equals(quest.id()) ? "" : quest.id(); trackSoundDeadline = System.nanoTime() + 8_000_000_000L; QuestNetwork.request("track", pendingTrackSound, ""); }
	/**
	 * Saves the objective's current count so tick() can play the confirm sound once the count
	 * rises, within 8 s.
	 */
	private void confirmObjective(QuestBook.Quest quest, QuestBook.Objective objective) { checkSoundQuest = quest.id(); checkSoundObjective = objective.id(); checkSoundBefore = progress(quest).counts().getOrDefault(objective.id(), 0L); checkSoundDeadline = System.nanoTime() + 8_000_000_000L; QuestNetwork.request("check", quest.id(), objective.id()); }
	/**
	 * Starts the fade in either direction. When hiding, cullSideAfterMotion makes tick() rebuild
	 * once the fade ends so the side quests are removed.
	 */
	private void toggleSideQuests() { showOptional = !showOptional; QuestSounds.play(showOptional ? QuestAudioCue.FILTER_ON : QuestAudioCue.FILTER_OFF); sideFilter.show(showOptional, System.nanoTime(), QuestMotion.reduced()); cullSideAfterMotion = !showOptional; changed(); }

	private int cardColumns() { return 5; }
	/**
	 * Centres count cards 160 wide with 14-unit gaps: with 5 cards the row is 856 wide, starting
	 * at x 52, and slot i sits at 52 + 174 × i, all at y 199.
	 */
	private float[] cardRect(int position, int count) { return new float[] { W / 2 - (count * 160 + (count - 1) * 14) / 2f + position * 174, 199, 160, 190 }; }
	/**
	 * Moves to the first page of the new section and highlights its first chapter.
	 */
	private void switchChapterGroup(String group) { chapterGroup = group; chapterPage = 0; var values = chapters(); gallerySelection = values.isEmpty() ? "" : values.getFirst().id(); chapterTyped = System.nanoTime(); changed(); }
	private void buildChapterGroups() {
		// The section tabs appear only when there are at least two sections.
		var groups = QuestChapterNavigation.groups(index.chapters()); if (groups.size() < 2) return;
		// Shows up to 5 tabs, trying to keep the current one in the middle: with 8 sections and
		// the current at 6, first = clamp(4, 0, 3) = 3, showing sections 3 to 7.
		int current = groups.indexOf(chapterGroup), visible = Math.min(5, groups.size()), first = Math.clamp(current - 2, 0, Math.max(0, groups.size() - visible));
		// Five 150-wide tabs with 8-unit gaps span 782 units, starting at x 89.
		float cell = 150, gap = 8, originX = W / 2 - (visible * cell + (visible - 1) * gap) / 2f;
		for (int visibleIndex = 0; visibleIndex < visible; visibleIndex++) { String group = groups.get(first + visibleIndex); boolean selected = group.equals(chapterGroup);
			spot(originX + visibleIndex * (cell + gap), 165, cell, 22, group + ". " + QuestChapterNavigation.chapters(index.chapters(), group).size() + " chapters", (g, x, y, width, height, hot, active) -> { QuestRunes.frame(g, x, y, width, height, selected ? 1 : hot, true, appear(.35f, .60f)); QuestType.fitted(g, QuestType.Face.DISPLAY, group.toUpperCase(java.util.Locale.ROOT), x + width / 2, y + 7, width - 24, 7.5f, 1, selected ? DISPLAY_IVORY : -5654580, 0); }, () -> switchChapterGroup(group)); }
		// Arrows appear only when tabs are hidden on that side, and jump to the section just
		// outside the visible range.
		if (first > 0) spot(originX - 29, 165, 22, 22, "Previous section", (g, x, y, width, height, hot, active) -> chevron(g, x + width / 2, y + height / 2, -1, hot, active), () -> switchChapterGroup(groups.get(first - 1)));
		if (first + visible < groups.size()) spot(originX + visible * (cell + gap) - gap + 7, 165, 22, 22, "Next section", (g, x, y, width, height, hot, active) -> chevron(g, x + width / 2, y + height / 2, 1, hot, active), () -> switchChapterGroup(groups.get(first + visible)));
	}
	private void buildChapters() {
		// Clamps the page against the current count, since chapters can vanish between builds;
		// first and count give the slice of cards on this page.
		var chapters = chapters(); int per = cardColumns(); buildChapterGroups(); chapterPage = Math.clamp(chapterPage, 0, Math.max(0, (chapters.size() - 1) / per)); int first = chapterPage * per, count = Math.min(per, chapters.size() - first);
		// When the highlighted chapter is not in this section, the first card on the current page
		// is highlighted instead.
		if (chapters.stream().noneMatch(value -> value.id().equals(gallerySelection)) && !chapters.isEmpty()) gallerySelection = chapters.get(first).id();
		// The first click on a card only highlights it and restarts the typed notice; clicking the
		// highlighted card opens its graph.
		for (int slot = 0; slot < count; slot++) { QuestBook.Chapter value = chapters.get(first + slot); float[] r = cardRect(slot, count); int position = slot, absolute = first + slot; spot(r[0], r[1], r[2], r[3], chapterHeading(value, absolute) + ". " + value.title() + ". " + value.subtitle(), (g, x, y, width, height, hot, act) -> card(g, value, absolute, position, x, y, hot, false), () -> { if (gallerySelection.equals(value.id())) openChapter(value.id()); else { gallerySelection = value.id(); chapterTyped = System.nanoTime(); changed(); } }); }
		// The page arrows are only built when there is more than one page of cards, and each is
		// disabled at its end.
		if (chapters.size() > per) { spot(36, 276, 22, 22, "Previous chapters", (g, x, y, width, height, hot, act) -> chevron(g, x + width / 2, y + height / 2, -1, hot, act), () -> { chapterPage--; changed(); }).active = chapterPage > 0; spot(902, 276, 22, 22, "Next chapters", (g, x, y, width, height, hot, act) -> chevron(g, x + width / 2, y + height / 2, 1, hot, act), () -> { chapterPage++; changed(); }).active = first + count < chapters.size(); }
		// The rail shows up to 7 chapter diamonds 47 units apart, keeping the highlighted one near
		// the middle: with 12 chapters and the selection at 10, firstDot = clamp(7, 0, 5) = 5.
		int visible = Math.min(7, chapters.size()), firstDot = Math.clamp(chapterNumber(gallerySelection) - 3, 0, Math.max(0, chapters.size() - visible)); float startX = W / 2 - (visible - 1) * 47 / 2f;
		// Choosing a dot also turns the gallery to the page holding that chapter.
		for (int slot = 0; slot < visible; slot++) { QuestBook.Chapter value = chapters.get(firstDot + slot); float x = startX + slot * 47; int absolute = firstDot + slot; spot(x - 12, 411, 24, 24, chapterHeading(value, absolute) + ". " + value.title(), (g, left, top, width, height, hot, active) -> railDiamond(g, left + width / 2, top + height / 2, chapterBadge(value, absolute), value.id().equals(gallerySelection), hot), () -> { gallerySelection = value.id(); chapterTyped = System.nanoTime(); chapterPage = chapterNumber(value.id()) / per; changed(); }); }
		// The label reads preview for a sealed chapter, but the action still opens its graph. The
		// button is disabled only when nothing is highlighted.
		QuestBook.Chapter selected = book().chapter(gallerySelection); spot(W / 2 - 110, 458, 220, 31, "Open chapter", (g, x, y, width, height, hot, active) -> { float reveal = appear(.86f, .80f); g.pose().pushPose(); g.pose().translate(0, 5 * (1 - reveal), 0); QuestRunes.frame(g, x, y, width, height, hot, active, reveal); boolean preview = selected != null && !chapterUnlocked(selected); float centreY = y + height / 2f; String label = preview ? "PREVIEW CHAPTER" : "OPEN CHAPTER"; QuestType.draw(g, QuestType.Face.DISPLAY, label, x + width / 2, centreY - 4.4f, 10.5f, 2.1f, QuestRunes.a(active ? DISPLAY_IVORY : -8879208, reveal), 0); float advance = QuestType.width(QuestType.Face.DISPLAY, label, 10.5f, 2.1f); QuestRunes.diamond(g, x + width / 2 - advance / 2 - 11, centreY, 1.6f, QuestRunes.a(-7343105, reveal), QuestRunes.a(-7343105, reveal)); QuestRunes.diamond(g, x + width / 2 + advance / 2 + 11, centreY, 1.6f, QuestRunes.a(-7343105, reveal), QuestRunes.a(-7343105, reveal)); g.pose().popPose(); }, () -> { if (selected != null) openChapter(selected.id()); }).active = selected != null;
		// This builder only runs on the gallery page, so the label is always "Close".
		spot(28, 494, 110, 24, page == Page.CHAPTERS ? "Close" : "Back", backPainter("Close"), this::onClose);
		if (canEdit()) { spot(W - 142, 496, 118, 20, "New chapter", small("New chapter"), () -> minecraft.setScreen(QuestEditorScreen.chapter(this, null))); if (selected != null) spot(W - 268, 496, 118, 20, "Edit chapter", small("Edit chapter"), () -> minecraft.setScreen(QuestEditorScreen.chapter(this, selected))); }
	}
	private void chevron(GuiGraphics g, float cx, float cy, int direction, float hot, boolean active) { QuestJournalSkin.chevron(g, cx, cy, direction, hot, active); }
	/**
	 * Rail diamond showing a chapter's badge text, with a glow when selected.
	 */
	private void railDiamond(GuiGraphics g, float cx, float cy, String numeral, boolean selected, float hot) { float a = appear(.80f, .5f); if (selected) { QuestGlow.begin(g); QuestGlow.dot(cx, cy, 0, 1477631, .55f * a, 11); QuestGlow.end(); } QuestRunes.diamond(g, cx, cy, 8.5f, QuestRunes.a(selected ? -10233601 : hot > .5f ? -2558209 : -5654580, a * (selected ? 1 : .7f)), QuestRunes.a(selected ? -16045483 : -653913558, a)); QuestType.draw(g, QuestType.Face.DISPLAY, numeral, cx, cy - 3.3f, 8, 0, QuestRunes.a(selected ? DISPLAY_IVORY : -5654580, a), 0); }

	/**
	 * Draws one chapter card. The reflected pass skips the upward slide and the selection glow.
	 * During the opening, its timings come from openingTime with a per-slot stagger instead of
	 * from pageStart.
	 */
	private void card(GuiGraphics g, QuestBook.Chapter chapter, int absolute, int slot, float x, float y, float hot, boolean reflection) {
		boolean selected = chapter.id().equals(gallerySelection), sealed = !chapterUnlocked(chapter);
		// Reflected and opening draws show the card at full entrance so the lake echo and the
		// opening sequence are not delayed again.
		float in = reflection || opening ? 1 : appear(0.25f + slot * 0.09f, .90f); if (in <= .004f) return;
		float glow = opening ? QuestMotion.smooth(openingTime, 1.10f + .06f * slot, 1.42f + .06f * slot) : in;
		if (glow <= .004f) return; float text = opening ? QuestMotion.smooth(openingTime, 1.30f + .06f * slot, 1.85f + .06f * slot) : in;
		g.pose().pushPose();
		try {
			// The card rises 12 units into place as it appears.
			if (!reflection) g.pose().translate(0, 12 * (1 - in), 0);
			QuestGlow.beginPaint(g); QuestGlow.gradient(x, y, 160, 190, QuestRunes.a(-1811144128, glow), QuestRunes.a(-704377830, glow)); QuestGlow.end();
			if (selected && !reflection) {
				// Glowing border and halo around the selected card.
				QuestGlow.begin(g);
				QuestGlow.line(x, y, x + 160, y, 0.6f, 1477631, 0.50f * text, 7);
				QuestGlow.line(x, y + 190, x + 160, y + 190, 0.6f, 1477631, 0.50f * text, 7);
				QuestGlow.line(x, y, x, y + 190, 0.6f, 1477631, 0.50f * text, 7);
				QuestGlow.line(x + 160, y, x + 160, y + 190, 0.6f, 1477631, 0.50f * text, 7);
				QuestGlow.halo(x + 80, y + 88, 70, 1477631, 0.12f * text);
				QuestGlow.end();
			}
			// Border colour: selected, then hovered (hot above 0.5), then idle, all faded by glow.
			int edge = selected ? QuestRunes.a(-10233601, glow) : hot > .5f ? QuestRunes.a(-1713834241, glow) : QuestRunes.a(1302968268, glow);
			QuestRunes.line(g, x, y, x + 160, y, .5f, edge); QuestRunes.line(g, x + 160, y, x + 160, y + 190, .5f, edge); QuestRunes.line(g, x + 160, y + 190, x, y + 190, .5f, edge); QuestRunes.line(g, x, y + 190, x, y, .5f, edge);
			float sealAppear = opening ? QuestMotion.smooth(openingTime, 1.42f + .07f * slot, 1.90f + .07f * slot) : reflection ? 1 : appear(0.45f + slot * 0.09f, .55f);
			QuestRunes.chapterSeal(g, x + 80, y + 88, chapterBadge(chapter, absolute), selected, sealed, text, sealAppear);
			QuestType.fitted(g, QuestType.Face.DISPLAY, chapter.title().toUpperCase(java.util.Locale.ROOT), x + 80, y + 145, 138, 8.5f, 1.1f, QuestRunes.a(selected ? DISPLAY_IVORY : -5654580, text), 0);
			QuestType.fitted(g, QuestType.Face.BODY, sealed ? "Sealed" : chapter.subtitle(), x + 80, y + 160, 140, 8.5f, 0, QuestRunes.a(-5654580, text), 0);
			// The progress bar is 100 units at full. Example: 3 of 12 quests completed fill 25
			// units; nothing is drawn at zero or for an empty chapter.
			var quests = index.quests(chapter.id()); long done = quests.stream().filter(quest -> progress(quest).everCompleted()).count();
			QuestRunes.line(g, x + 22, y + 177, x + 122, y + 177, 1, QuestRunes.a(866760652, text));
			if (!quests.isEmpty() && done > 0) { QuestGlow.beginPaint(g); QuestGlow.sideways(x + 22, y + 176.5f, 100f * done / quests.size(), 1, QuestRunes.a(-15299585, text), QuestRunes.a(-7343105, text)); QuestGlow.end(); }
			QuestType.draw(g, QuestType.Face.DISPLAY, done + " / " + quests.size(), x + 138, y + 174, 6.5f, 0, QuestRunes.a(-8879208, text), 1);
		} finally { g.pose().popPose(); }
	}

	private void renderChapters(GuiGraphics g) {
		// raised starts 0.15 s after pageStart; flanks receives it clamped at 0 so it stays at
		// rest before then.
		float crest = appear(0, 1.0f), raised = QuestMotion.inOut(QuestMotion.since(pageStart) - 0.15f), title = appear(0.10f, 1.2f);
		if (crest > 0) QuestRunes.star8(g, W / 2, 59, 10, QuestRunes.a(DISPLAY_IVORY, crest));
		QuestRunes.flanks(g, W / 2, 59, 18, 72, Math.max(0, raised), 1);
		QuestType.draw(g, QuestType.Face.DISPLAY, "World of Monsters", W / 2, 70, 34, 1.4f + 4 * (1 - title), QuestRunes.a(DISPLAY_IVORY, title), 0);
		float tag = appear(0.35f, .8f); QuestType.draw(g, QuestType.Face.DISPLAY, "QUESTLINE", W / 2, 108, 9, 3.1f, QuestRunes.a(-5654580, tag), 0); QuestRunes.flanks(g, W / 2, 112, 48, 72, Math.max(0, raised), 1);
		QuestType.draw(g, QuestType.Face.BODY, "Small slime. A greater world.", W / 2, 124, 8, 1.1f, QuestRunes.a(-5654580, appear(.45f, .8f)), 0);
		// The opening's notice line types out from introVoice, fades between 4.6 and 5.3 s and is
		// dropped after 5.4 s; it is skipped while the closing animation runs.
		if (introVoice != 0 && outroStart == 0) { float age = (System.nanoTime() - introVoice) / 1_000_000_000f; if (age > 5.4f) introVoice = 0; else if (age > 0) voice(g, "Notice.", "The journal is open.", W / 2, 147, 8.5f, introVoice, QuestMotion.reduced() ? 1 : 1 - QuestMotion.smooth(age, 4.6f, 5.3f), 0); }
		// An empty book shows a placeholder and skips the cards, the rail and the reflections.
		if (book().chapters().isEmpty()) { QuestType.draw(g, QuestType.Face.TITLE, "A story waiting to be written", W / 2, 250, 20, 0, DISPLAY_IVORY, 0); QuestType.draw(g, QuestType.Face.BODY, canEdit() ? "Use New chapter to begin your quest book." : "Your server has not published a quest book yet.", W / 2, 280, 8.5f, 0, -5654580, 0); return; }
		var chapters = chapters(); int per = cardColumns(), first = chapterPage * per, count = Math.min(per, chapters.size() - first); float waterTop = horizon * H;
		// Translucent in-lake card echoes, cropped by the same waterline that carries them.
		float reflect = opening ? 1 : appear(0.25f, 0.9f);
		// Mirrors the cards about the waterline (y becomes 2 × waterTop − y) and shows them
		// through four 18-unit bands of falling alpha. At the gallery horizon of 0.72 the water
		// starts at y 388.8, so the echo reaches down to 460.8.
		for (int band = 0; band < 4; band++) { float alpha = new float[] {.15f, .10f, .055f, .025f}[band] * reflect; clip(g, 0, waterTop + band * 18, W, 18); QuestMotion.fade(g, alpha, () -> { g.pose().pushPose(); g.pose().translate(0, 2f * waterTop, 0); g.pose().scale(1, -1, 1); for (int i = 0; i < count; i++) { float[] r = cardRect(i, count); card(g, chapters.get(first + i), first + i, i, r[0], r[1], 0, true); } g.pose().popPose(); }); unclip(g); }
		// For an open chapter, shows "done / total entries complete" centred as one run. For a
		// sealed one it types a notice naming the chapter of its first dependency, or a generic
		// phrase when that chapter is unknown.
		QuestBook.Chapter selected = book().chapter(gallerySelection); if (selected != null) { float sub = appear(.70f, .7f); if (chapterUnlocked(selected)) { var quests = index.quests(selected.id()); String progressValue = quests.stream().filter(quest -> progress(quest).everCompleted()).count() + " / " + quests.size(); float fraction = QuestType.width(QuestType.Face.DISPLAY, progressValue, 10, 0), label = QuestType.width(QuestType.Face.BODY, "entries complete", 7.5f, 0), leftInset = W / 2 - (fraction + 6 + label) / 2; QuestType.draw(g, QuestType.Face.DISPLAY, progressValue, leftInset, 402, 10, 0, QuestRunes.a(DISPLAY_IVORY, sub), -1); QuestType.draw(g, QuestType.Face.BODY, "entries complete", leftInset + fraction + 6, 403.5f, 7.5f, 0, QuestRunes.a(-5654580, sub), -1); } else { QuestBook.Chapter previous = selected.dependencies().isEmpty() ? null : index.chapter(selected.dependencies().getFirst()); voice(g, "Notice.", "Sealed until " + (previous == null ? "the chapter before it" : previous.title()) + " is complete.", W / 2, 402, 8.5f, chapterTyped, sub, 0); } }
		// The rail line extends 34 units past the first and last dot and ends in small diamonds,
		// matching the dot positions of buildChapters.
		int visible = Math.min(7, chapters.size()); float startX = W / 2 - (visible - 1) * 47 / 2f, rail = appear(.80f, .6f); QuestRunes.line(g, startX - 34, 423, startX + (visible - 1) * 47 + 34, 423, .5f, QuestRunes.a(1504294860, rail)); QuestRunes.diamond(g, startX - 37, 423, 2.4f, QuestRunes.a(-1935034420, rail), 0); QuestRunes.diamond(g, startX + (visible - 1) * 47 + 37, 423, 2.4f, QuestRunes.a(-1935034420, rail), 0);
	}

	/**
	 * Graph viewport in board units; the same values as GX, GY, GW and GH.
	 */
	private QuestGraphLayout.Rect graphRect() { return new QuestGraphLayout.Rect(24, 96, 664, 346); }
	private void buildGraph() {
		// When the chapter no longer exists, the gallery is built instead; the nested build() also
		// clears rebuild.
		if (chapter() == null) { page = Page.CHAPTERS; build(); return; }
		graphQuests = chapterQuests(); HashSet<String> visible = new HashSet<>(); graphQuests.forEach(quest -> visible.add(quest.id()));
		graphEdges = index.edges(chapterId).stream().filter(edge -> visible.contains(edge.parent().id()) && visible.contains(edge.child().id())).toList();
		// If the selected quest is missing or filtered out, selects the first unlocked, unfinished
		// quest, or else the first visible one.
		if ((selected() == null || !visible.contains(questId)) && !graphQuests.isEmpty()) questId = graphQuests.stream().filter(quest -> progress(quest).unlocked() && !progress(quest).completed()).findFirst().orElse(graphQuests.getFirst()).id();
		// The camera is fitted only when requested, so rebuilds after a state change keep the
		// user's pan and zoom.
		if (graphFit) { fitGraph(graphQuests); graphFit = false; }
		// Nodes are created for every matching quest. Side quests still fading out get a Node but
		// are inactive, so they cannot be clicked or reached by keyboard.
		for (QuestBook.Quest quest : graphQuests) { Node node = new Node(quest); node.active = !quest.optional() || showOptional; nodes.add(node); addWidget(node); }
		// The chapter arrows sit just after the drawn heading, whose width depends on the heading
		// text.
		var chapters = chapters(); int position = chapterNumber(chapterId); float arrowX = 96 + QuestJournalSkin.headingWidth(chapterHeading(chapter(), position));
		QuestJournalLayout.Rect previous = QuestJournalLayout.chapterArrow(arrowX, false), next = QuestJournalLayout.chapterArrow(arrowX, true);
		// The arrows index the chapter list captured at build time, and their active flags keep
		// position ± 1 in range.
		spot(previous.x(), previous.y(), previous.width(), previous.height(), "Previous chapter", (g, x, y, width, height, hot, active) -> chevron(g, x + width / 2, y + height / 2, -1, hot, active), () -> openChapter(chapters.get(position - 1).id())).active = position > 0;
		spot(next.x(), next.y(), next.width(), next.height(), "Next chapter", (g, x, y, width, height, hot, active) -> chevron(g, x + width / 2, y + height / 2, 1, hot, active), () -> openChapter(chapters.get(position + 1).id())).active = position + 1 < chapters.size();
		// Measures the detail card and adds its buttons; the height is stored for hit tests and
		// for the card's background.
		QuestBook.Quest selectedQuest = selected(); if (selectedQuest != null) buildDetail(selectedQuest);
		spot(28, 494, 100, 24, "Back", backPainter("Back"), this::back);
		spot(GX + 126, 498, 96, 18, "Show completed quests", toggle("Completed", showCompleted), () -> { showCompleted = !showCompleted; QuestSounds.play(showCompleted ? QuestAudioCue.FILTER_ON : QuestAudioCue.FILTER_OFF); changed(); });
		spot(GX + 228, 498, 104, 18, "Show side quests", toggle("Side quests", showOptional), this::toggleSideQuests);
		// Zoom buttons scale around the viewport centre by 0.83 or 1.2; Focus is disabled when no
		// quest is selected.
		spot(DX + 14, 497, 24, 20, "Zoom out", glyph("−"), () -> changeZoom(.83, GX + GW / 2, GY + GH / 2)); spot(DX + 62, 497, 24, 20, "Zoom in", glyph("+"), () -> changeZoom(1.2, GX + GW / 2, GY + GH / 2)); spot(DX + 94, 497, 56, 20, "Fit the chapter", small("Fit"), () -> fitGraph(graphQuests)); spot(DX + 154, 497, 74, 20, "Focus the selected quest", small("Focus"), this::focusSelected).active = selectedQuest != null;
	}
	private int detailTop() { return (int) DY; }

	/** Draws the selected quest's card, or only measures it when graphics is null; with build set it also adds the card's buttons. */
	private float detail(GuiGraphics g, QuestBook.Quest quest, boolean build) {
		// Two modes: with graphics it draws, with null it only measures, and the measured height
		// must match the drawn layout, so both branches advance the same y values.
		float x = DX + 14, width = DW - 28, y = DY + 14, reveal = g == null ? 1 : appear(.90f, .60f);
		QuestSnapshot.Progress progress = progress(quest);
		int state = starState(quest); boolean optional = quest.optional();
		QuestRunes.finished(state);
		// The title wraps to at most two lines; when it needs more, the second line is shortened
		// to fit with an ellipsis.
		boolean locked = !progress.unlocked(); List<FormattedCharSequence> titleLines = QuestType.lines(QuestType.Face.TITLE, quest.title(), 17, width - 46); int titleLineCount = Math.max(1, Math.min(2, titleLines.size()));
		if (g != null) { QuestRunes.node(g, x + 17, y + 17, 17, state, optional, false, false, QuestIcons.questGlyph(quest), true, reveal, 1); for (int line = 0; line < Math.min(2, titleLines.size()); line++) { String text = seq(titleLines.get(line)); if (line == 1 && titleLines.size() > 2) text = trim(QuestType.Face.TITLE, text + "…", 17, width - 46); QuestType.draw(g, QuestType.Face.TITLE, text, x + 44, y + 1 + line * 19, 17, 0, QuestRunes.a(DISPLAY_IVORY, reveal), -1); } }
		float sy = y + 3 + titleLineCount * 19; int tint = QuestRunes.hue(state, optional);
		if (g != null) { QuestRunes.star4(g, x + 47, sy + 3.5f, 2.8f, QuestRunes.a(tint, reveal)); QuestType.fitted(g, QuestType.Face.BODY, (optional ? "Side Story" : "Main Story") + " · " + status(quest), x + 54, sy, width - 54, 8, 0, QuestRunes.a(tint, reveal), -1); }
		// Shows only the first line of the description, falling back to the subtitle and then a
		// fixed sentence.
		float my = Math.max(y + 40, sy + 16) + 4; String description = quest.description().isBlank() ? quest.subtitle().isBlank() ? "Your next step in a greater world." : quest.subtitle() : quest.description().split("\n")[0];
		float afterDescription = g == null ? my + (QuestType.paragraphHeight(QuestType.Face.BODY, description, 8.5f, width, 13, 3) + 5) : QuestType.paragraph(g, QuestType.Face.BODY, description, x, my, width, 8.5f, 13, QuestRunes.a(-2300690, reveal), 3) + 5;
		if (g != null) QuestRunes.centreRule(g, x + 100, afterDescription + 3, width / 2f, reveal); float headerY = afterDescription + 13;
		if (g != null) QuestType.draw(g, QuestType.Face.DISPLAY, "OBJECTIVES", x, headerY, 6.4f, 1.6f, QuestRunes.a(-8879208, reveal), -1);
		// At most three objectives are listed; the rest are summarised as "+ N more in entry".
		float rowY = headerY + 13; int shownObjectives = Math.min(3, quest.objectives().size());
		for (int i = 0; i < shownObjectives; i++) {
			// The count is clamped to the objective's target, so overshooting never shows more
			// than the target.
			QuestBook.Objective objective = quest.objectives().get(i); long count = Math.min(progress.counts().getOrDefault(objective.id(), 0L), objective.count()); boolean complete = count >= objective.count(), started = count > 0 && !complete;
			boolean checkable = objective.type().equals("check") && !complete && progress.unlocked() && !progress.completed();
			// A confirmable objective becomes its own Spot that paints itself, so the graphics
			// pass below skips it instead of drawing it twice.
			if (build && checkable) { spot(x, rowY - 2, width, 15, "Confirm: " + objectiveLabel(objective), (gg, px, py, wd, h, hot, active) -> { float appearEntry = appear(.95f, .60f); if (hot > .01f) { QuestGlow.beginPaint(gg); QuestGlow.sideways(px, py, wd, h, QuestRunes.a(857115647, hot * appearEntry), QuestRunes.a(1477631, hot * appearEntry)); QuestGlow.end(); } QuestRunes.diamond(gg, px + 4, py + 7, 3, QuestRunes.a(-10233601, appearEntry), 0); QuestType.draw(gg, QuestType.Face.BODY, trim(QuestType.Face.BODY, objectiveLabel(objective), 8.5f, wd - 62), px + 13, py + 2, 8.5f, 0, QuestRunes.a(DISPLAY_IVORY, appearEntry), -1); QuestType.draw(gg, QuestType.Face.BODY, "Confirm", px + wd, py + 2.5f, 7.5f, 0, QuestRunes.a(hot > .5f ? -2558209 : -10233601, appearEntry), 1); }, () -> confirmObjective(quest, objective)); }
			if (g != null && !checkable) {
				QuestRunes.diamond(g, x + 4, rowY + 5, 3, QuestRunes.a(complete ? -7216219 : locked ? -11311751 : started ? -10233601 : -5654580, reveal * (locked ? .6f : 1)), complete ? QuestRunes.a(-7216219, reveal) : QuestRunes.a(-16378325, reveal));
				QuestType.draw(g, QuestType.Face.BODY, trim(QuestType.Face.BODY, objectiveLabel(objective), 8.5f, width - 58), x + 13, rowY, 8.5f, 0, QuestRunes.a(complete ? -5654580 : locked ? -8879208 : DISPLAY_IVORY, reveal), -1);
				QuestType.draw(g, QuestType.Face.DISPLAY, count + " / " + objective.count(), x + width, rowY + 1, 7, 0, QuestRunes.a(complete ? -7216219 : -5654580, reveal), 1);
				// The progress bar grows in after pageStart + 1.10 s; its length is count/target
				// of the row width past the diamond.
				if (started) { QuestRunes.line(g, x + 13, rowY + 13.5f, x + width, rowY + 13.5f, 1, QuestRunes.a(1196647801, reveal)); float fill = (float) count / objective.count() * QuestMotion.inOut(QuestMotion.since(pageStart) - 1.10f) * (width - 13); if (fill > 0) { QuestGlow.begin(g); QuestGlow.line(x + 13, rowY + 13.5f, x + 13 + fill, rowY + 13.5f, 1, optional ? -3035403 : -15299585, .75f * reveal, 1.5f); QuestGlow.end(); } }
			}
			// Rows with a started bar take 20 units, others 16, in both passes so measuring
			// matches drawing.
			rowY += started && !checkable ? 20 : 16;
		}
		if (quest.objectives().size() > shownObjectives) { if (g != null) QuestType.draw(g, QuestType.Face.BODY, "+ " + (quest.objectives().size() - shownObjectives) + " more in entry", x + 13, rowY, 8, 0, QuestRunes.a(-5654580, reveal), -1); rowY += 14; }
		// For locked quests, appends a sealed note naming the dependencies; the measuring branch
		// adds the same paragraph height.
		if (locked) { String text = "Sealed until " + dependencyNames(quest) + " is complete."; if (g != null) rowY = QuestType.paragraph(g, QuestType.Face.BODY, text, x, rowY + 1, width, 8, 12, QuestRunes.a(-8879208, reveal), 2) + 2; else rowY += 1 + QuestType.paragraphHeight(QuestType.Face.BODY, text, 8, width, 12, 2) + 2; }
		if (g != null) QuestRunes.centreRule(g, x + 100, rowY + 4, width / 2f, reveal); float ry = rowY + 14;
		List<QuestBook.Reward> rewards = visibleRewards(quest); QuestRewardPresentation.Status rewardStatus = QuestRewardPresentation.status(quest, progress);
		if (g != null) QuestJournalSkin.rewardHeader(g, x, ry, width, rewardStatus, reveal);
		ry += QuestJournalSkin.rewardHeaderHeight(rewardStatus);
		// Shows up to two rewards in two columns, dropping to one column when either label is
		// wider than half the width minus 20.
		if (rewards.isEmpty()) { if (g != null) QuestType.fitted(g, QuestType.Face.BODY, "This entry advances your story.", x, ry, width, 8, 0, QuestRunes.a(-5654580, reveal), -1); ry += 16; }
		else { int shown = Math.min(2, rewards.size()), columns = 2; for (int i = 0; i < shown; i++) if (QuestType.width(QuestType.Face.BODY, rewardLabel(rewards.get(i)), 8, 0) > width / 2f - 20) columns = 1; for (int i = 0; i < shown; i++) { QuestBook.Reward value = rewards.get(i); float cx = x + (i % columns) * (width / 2f), cy = ry + (i / columns) * 16; if (g != null) { rewardIcon(g, value, cx + 6, cy + 5, 12, reveal); QuestType.draw(g, QuestType.Face.BODY, trim(QuestType.Face.BODY, rewardLabel(value), 8, width / columns - 20), cx + 15, cy + 1.5f, 8, 0, QuestRunes.a(DISPLAY_IVORY, reveal), -1); } } ry += ((shown + columns - 1) / columns) * 16; if (rewards.size() > shown) { if (g != null) QuestType.draw(g, QuestType.Face.BODY, "+ " + (rewards.size() - shown) + " more in entry", x, ry, 8, 0, QuestRunes.a(-5654580, reveal), -1); ry += 14; } }
		// Gap before the action buttons, whose positions are fixed relative to ry.
		ry += 8;
		if (build) {
			// Claimable beats everything; sealed or finished quests offer Read Entry; otherwise
			// the button tracks or untracks.
			boolean claimable = QuestRewardPresentation.canClaim(progress), buttonSealed = !progress.unlocked(), buttonDone = progress.completed() && !claimable; String label = claimable ? claimLabel(quest) : buttonSealed || buttonDone ? "Read Entry" : state().tracked().equals(quest.id()) ? "Tracking" : "Track Quest";
			spot(x, ry, width, 28, label, (gg, px, py, wd, h, hot, active) -> { float appearAction = appear(1.05f, .60f); if (claimable) QuestJournalSkin.claimAction(gg, px, py, wd, h, label, hot, active, appearAction); else QuestRunes.action(gg, px, py, wd, h, label, QuestIcons.navigation(buttonSealed || buttonDone ? "book" : "pin"), hot, active, state().tracked().equals(quest.id()), appearAction); }, () -> { if (claimable) requestClaim(quest); else if (buttonSealed || buttonDone) openQuest(quest); else toggleTrack(quest); });
			// A second Read Entry link appears only when the main button is used for tracking or
			// claiming.
			if (!buttonSealed && !buttonDone) spot(x, ry + 33, width, 16, "Read entry", (gg, px, py, wd, h, hot, active) -> QuestType.centred(gg, QuestType.Face.DISPLAY, "READ ENTRY", px + wd / 2, py + h / 2, 8, .7f, QuestRunes.a(hot > .5f ? -2558209 : -5654580, appear(1.05f, .60f))), () -> openQuest(quest));
		}
		// Height relative to the card top, with room for the second link (56) or only the main
		// button (40); the condition matches when that link is added.
		return ry + (progress.unlocked() && (!progress.completed() || QuestRewardPresentation.canClaim(progress)) ? 56 : 40) - DY;
	}
	/**
	 * A measuring call with build set, so the detail buttons are added and detailHeight is stored
	 * at the same time.
	 */
	private void buildDetail(QuestBook.Quest quest) { detailHeight = detail(null, quest, true); }
	/**
	 * After the library fit, panY is overridden so the lowest quest sits 64 units above the graph
	 * page's waterline, which is 0.82 × 540 = 442.8, placing it at y 378.8.
	 */
	private void fitGraph(List<QuestBook.Quest> quests) { camera(QuestGraphLayout.fit(quests, graphRect())); if (!quests.isEmpty()) panY = horizonFor(Page.GRAPH) * H - 64 - quests.stream().mapToDouble(QuestBook.Quest::y).max().orElse(0) * zoom; }
	/**
	 * The sound plays only when the zoom actually changed, so clamped zooms at either limit stay
	 * silent.
	 */
	private void changeZoom(double factor, double sx, double sy) { double old = zoom; camera(new QuestGraphLayout.Camera(panX, panY, zoom).zoom(factor, sx, sy)); if (zoom != old) QuestSounds.play(QuestAudioCue.ZOOM); }
	private void camera(QuestGraphLayout.Camera value) { panX = value.x(); panY = value.y(); zoom = value.zoom(); }
	/**
	 * Centres the selected quest in the viewport at the current zoom.
	 */
	private void focusSelected() { if (selected() != null) camera(QuestGraphLayout.focus(selected(), graphRect(), zoom)); }
	/**
	 * graphFit is turned off so the focus camera set here is not replaced by a fit during the
	 * rebuild.
	 */
	private void showInGraph(QuestBook.Quest quest) { chapterId = quest.chapter(); selectChapterGroup(chapterId); questId = quest.id(); page = Page.GRAPH; query = ""; graphFit = false; focusSelected(); changed(); }
	/**
	 * Converts layout coordinates to board coordinates through the current camera.
	 */
	private float nodeX(QuestBook.Quest quest) { return (float) (panX + quest.x() * zoom); }
	private float nodeY(QuestBook.Quest quest) { return (float) (panY + quest.y() * zoom); }

	/**
	 * Board rectangles already taken in this frame. Node circles go in first, and each label is
	 * drawn only if reserveLabel accepts its plate, so labels avoid nodes and each other.
	 */
	private final List<QuestGraphLayout.Rect> graphLabelSpace = new ArrayList<>();
	/** Board y of the waterline. */
	private float waterY() { return horizon * H; }
	/**
	 * Side quests are drawn at 76% of the zoom-based radius.
	 */
	private float nodeRadius(QuestBook.Quest quest) { return QuestGraphLayout.radius(zoom) * (quest.optional() ? 0.76f : 1f); }
	/**
	 * True for nodes below the waterline or less than 120 units above it; only these are drawn in
	 * the lake reflection.
	 */
	private boolean nearWater(QuestBook.Quest quest) { return nodeY(quest) >= waterY() - 120; }

	private void renderGraph(GuiGraphics g) {
		// Links are drawn before nodes so nodes cover line ends, all inside the graph clip.
		renderChapterHeader(g); var rect = graphRect(); clip(g, GX, GY, GW, GH); float now = QuestMotion.since(pageStart); links(g, rect, now, false);
		if (graphQuests.isEmpty()) QuestType.draw(g, QuestType.Face.BODY, "No quests match.", (GX + GX + GW) / 2, (GY + GY + GH) / 2, 9, 0, -5654580, 0);
		hovered = null; graphLabelSpace.clear();
		// Reserves every on-screen node's circle plus a 4-unit margin before any label is placed.
		for (Node node : nodes) { float x = nodeX(node.quest), y = nodeY(node.quest), radius = nodeRadius(node.quest) + 4; if (rect.intersects(x, y, radius)) graphLabelSpace.add(new QuestGraphLayout.Rect((int) Math.floor(x - radius), (int) Math.floor(y - radius), (int) Math.ceil(radius * 2), (int) Math.ceil(radius * 2))); }
		for (Node node : nodes) node.paint(g, now, false); unclip(g);
		// The reflection is drawn after unclip because it lies below the graph viewport.
		reflectGraph(g, now);
		// The middle of the three zoom cells shows the zoom percentage, rounded: 1.2 shows 120%.
		float controlAppear = appear(.8f, .6f); QuestRunes.mapKey(g, QuestJournalLayout.MAP_KEY_X, QuestJournalLayout.MAP_KEY_Y, controlAppear); QuestRunes.frame(g, DX + 14, 497, 72, 20, 0, true, controlAppear); QuestRunes.line(g, DX + 38, 501, DX + 38, 513, .5f, QuestRunes.a(1080285439, controlAppear)); QuestRunes.line(g, DX + 62, 501, DX + 62, 513, .5f, QuestRunes.a(1080285439, controlAppear)); QuestType.centred(g, QuestType.Face.DISPLAY, Math.round(zoom * 100) + "%", DX + 50, 507, 6.4f, 0, QuestRunes.a(-5654580, controlAppear));
		// Counts the unlock source's children in this chapter that are now unlocked and types a
		// notice; the source is forgotten after 6.2 s.
		if (!unlockFrom.isEmpty()) { long unlocked = index.quest(unlockFrom) == null ? 0 : index.edges(chapterId).stream().filter(edge -> edge.parent().id().equals(unlockFrom) && progress(edge.child()).unlocked()).count(); float age = QuestMotion.since(unlockStart); if (age > 6.2f) unlockFrom = ""; else if (unlocked > 0) voice(g, "Notice.", unlocked == 1 ? "A new entry is open." : unlocked + " new entries are open.", W / 2, 82, 8.5f, unlockStart + 1_400_000_000L, 1 - QuestMotion.smooth(age, 5.4f, 6.1f), 0); }
	}

	private void renderChapterHeader(GuiGraphics g) {
		// Completion in the header counts every quest of the chapter, regardless of filters.
		var value = chapter(); List<QuestBook.Quest> quests = index.quests(chapterId); int done = (int) quests.stream().filter(quest -> progress(quest).everCompleted()).count(); QuestJournalSkin.headerWithHeading(g, chapterBadge(value, chapterNumber(chapterId)), chapterHeading(value, chapterNumber(chapterId)), value == null ? "" : value.title(), value == null ? "" : value.subtitle(), done, quests.size(), QuestMotion.smooth(QuestMotion.since(pageStart), .40f, 1.3f), appear(0, .9f), appear(.20f, .8f));
	}

	/** Draws dependency links between visible quests; the reflected pass only draws links near the water. */
	private void links(GuiGraphics g, QuestGraphLayout.Rect rect, float now, boolean reflected) {
		// Moving dots are drawn only in the direct pass, above zoom 0.45 and without reduced
		// motion.
		boolean animated = !reflected && zoom > .45f && !QuestMotion.reduced(); boolean labels = QuestGraphLayout.labels(zoom); float clock = QuestMotion.clock();
		float sideAmount = sideFilter.value(System.nanoTime(), QuestMotion.reduced());
		List<float[]> curves = new ArrayList<>(); List<Integer> curveColours = new ArrayList<>(); QuestGlow.begin(g);
		for (QuestGraphIndex.Edge edge : graphEdges) {
			// The reflected pass draws only links that touch a node near the water.
			var parent = edge.parent(); var child = edge.child(); if (reflected && !nearWater(parent) && !nearWater(child)) continue;
			// Links whose curves pass within 8 units of the viewport are kept; others are skipped
			// in the direct pass.
			float[] curve = QuestCurrents.curve(nodeX(parent), nodeY(parent), nodeX(child), nodeY(child)); if (!reflected && !QuestCurrents.near(curve, rect.x(), rect.y(), rect.width(), rect.height(), 8)) continue;
			boolean optional = child.optional(), finished = QuestRunes.finished(starState(child)); boolean satisfied = progress(parent).everCompleted() && progress(child).unlocked();
			// Reveal is traced from the parent's x position over time. Links touching side quests
			// scale with the side filter, and links leaving the unlock source grow in from 0.5 s
			// over 0.9 s.
			float sideLayerReveal = (!parent.optional() && !child.optional()) ? 1 : sideAmount; float lineReveal = QuestTrace.edge(now, nodeX(parent)) * sideLayerReveal; if (unlockFrom.equals(parent.id())) lineReveal = Math.min(lineReveal, QuestMotion.inOut((QuestMotion.since(unlockStart) - .50f) / .9f));
			if (lineReveal <= 0) continue; float[] animatedCurve = QuestCurrents.part(curve, lineReveal);
			// Unsatisfied links are stored and drawn after the glow batch ends, because they use
			// plain line drawing.
			if (!satisfied) { curves.add(animatedCurve); curveColours.add(QuestRunes.a(optional ? -7702627 : -11311751, (optional ? .45f : .40f) * sideLayerReveal)); }
			else { QuestGlow.polyline(animatedCurve, labels ? .9f : .6f, optional ? (finished ? -6456352 : -3035403) : (finished ? -7216219 : -15299585), (optional ? (finished ? .36f : .50f) : (finished ? .55f : .42f)) * sideLayerReveal, labels ? 3 : 1.5f); int flow = optional ? -3035403 : finished ? -7216219 : -2558209; if (lineReveal < .999f) QuestGlow.dot(animatedCurve[animatedCurve.length - 2], animatedCurve[animatedCurve.length - 1], .8f, flow, .8f, 2.5f); else if (animated) { float length = QuestCurrents.length(curve), speed = finished ? 10 : 26; int dots = Math.max(3, (int) (length / 26)); for (int i = 0; i < dots; i++) { float offset = ((float) i / dots + clock * speed / Math.max(1, length)) % 1; float alpha = (float) Math.sin(Math.PI * offset) * sideLayerReveal; float[] point = QuestCurrents.at(curve, offset); if (finished) QuestGlow.dot(point[0], point[1], 0, flow, .30f * alpha, 3); else QuestGlow.dot(point[0], point[1], .7f, flow, .9f * alpha, 2.9f); } } }
		}
		// Unsatisfied links are dashed when labels are visible, else drawn as thin segments;
		// curves are flat x, y arrays, so each step reads two pairs.
		QuestGlow.end();
		for (int i = 0; i < curves.size(); i++) { float[] curve = curves.get(i); int colour = curveColours.get(i); if (labels) QuestRunes.dashedPath(g, curve, 2, 4, .7f, colour); else for (int point = 2; point < curve.length; point += 2) QuestRunes.line(g, curve[point - 2], curve[point - 1], curve[point], curve[point + 1], .5f, colour); }
	}

	/** Draws a faint, vertically compressed reflection of the graph below the waterline. */
	private void reflectGraph(GuiGraphics g, float now) {
		// Does nothing when no node is near the water.
		boolean any = false; for (Node node : nodes) if (nearWater(node.quest)) { any = true; break; } if (!any) return;
		float waterTop = waterY(); float[] alphas = {.28f, .17f, .08f};
		// Mirrors about the waterline and squashes by 0.55 (y becomes waterTop − 0.55 × (y −
		// waterTop)), so a node 40 units above the water appears 22 below it. Three 17-unit bands
		// fade from 0.28 to 0.08.
		for (int band = 0; band < alphas.length; band++) { clip(g, GX, waterTop + band * 17, GW, 17); QuestMotion.fade(g, alphas[band], () -> { g.pose().pushPose(); try { g.pose().translate(0, waterTop, 0); g.pose().scale(1, -.55f, 1); g.pose().translate(0, -waterTop, 0); links(g, graphRect(), now, true); for (Node node : nodes) if (nearWater(node.quest)) node.paint(g, now, true); } finally { g.pose().popPose(); } }); unclip(g); }
	}

	private void renderDetail(GuiGraphics g, QuestBook.Quest quest) {
		// The card unrolls downward from 0.85 s after pageStart over 0.55 s by growing the clip
		// height.
		float in = QuestMotion.inOut((QuestMotion.since(pageStart) - 0.85f) / 0.55f); if (in <= 0) return; float height = detailHeight; clip(g, DX - 4, DY - 4, DW + 8, (height + 8) * in);
		QuestGlow.beginPaint(g); QuestGlow.gradient(DX, DY, DW, height, -234285528, -184350186); QuestGlow.end(); QuestRunes.line(g, DX, DY, DX + DW, DY, .5f, 1722398668); QuestRunes.line(g, DX + DW, DY, DX + DW, DY + height, .5f, 1722398668); QuestRunes.line(g, DX + DW, DY + height, DX, DY + height, .5f, 1722398668); QuestRunes.line(g, DX, DY + height, DX, DY, .5f, 1722398668); QuestGlow.begin(g); QuestGlow.line(DX + 14, DY + .5f, DX + DW - 14, DY + .5f, .5f, -10233601, .22f, 2); QuestGlow.end(); QuestRunes.corners(g, DX - 1.5f, DY - 1.5f, DW + 3, height + 3, 9, -5654580); detail(g, quest, false); unclip(g);
	}

	private static final float JX = QuestJournalLayout.PANEL.x(), JW = QuestJournalLayout.PANEL.width(), BODY_TOP = QuestJournalLayout.BODY_TOP, BODY_BOTTOM = QuestJournalLayout.BODY_BOTTOM;

	/**
	 * Without a selected quest the graph is built instead.
	 */
	private void buildJournal() {
		QuestBook.Quest quest = selected(); if (quest == null) { page = Page.GRAPH; build(); return; }
		// Quests completed at least once; the path filter and layout use this set.
		var chapterQuests = index.quests(chapterId); HashSet<String> complete = new HashSet<>(); for (QuestBook.Quest value : chapterQuests) if (progress(value).everCompleted()) complete.add(value.id());
		journalPath = QuestJournalLayout.path(chapterQuests, pathFilter, complete); pathScroll = Math.clamp(pathScroll, 0f, journalPath.maxScroll());
		// The selected quest is scrolled into view only when entering the journal, so later
		// rebuilds keep the user's scroll.
		if (shownPage != Page.JOURNAL) pathScroll = journalPath.reveal(quest.id(), pathScroll); journalMap = QuestJournalLayout.miniMap(chapterQuests);
		for (QuestJournalLayout.Filter value : QuestJournalLayout.Filter.values()) {
			float filterX = 14 + value.ordinal() * 42;
			// Clicking the active filter does nothing; a new filter resets the path scroll.
			spot(filterX - 3, 98, 40, 18, QuestJournalSkin.text("filter." + value.name().toLowerCase(java.util.Locale.ROOT)), (g, x, y, width, height, hot, active) -> QuestJournalSkin.filter(g, value, filterX, pathFilter == value, hot, appear(.15f, .65f)), () -> { if (pathFilter == value) return; pathFilter = value; pathScroll = 0; QuestSounds.play(QuestAudioCue.PAGE); changed(); });
		}
		for (int i = 0; i < journalPath.points().size(); i++) {
			// Path rows are placed in path space minus pathScroll; inPath restricts their hit area
			// and drawing to the path rectangle.
			QuestJournalLayout.Point point = journalPath.points().get(i); QuestBook.Quest value = point.quest(); int order = i; Spot row = spot(8, point.y() - pathScroll - 14, 172, 28, value.title() + ". " + status(value), (g, x, y, width, height, hot, active) -> QuestJournalSkin.pathRow(g, value, point.x(), y + 14, starState(value), value.id().equals(questId), hot, appear(.20f + Math.min(order, 10) * .04f, .60f)), () -> selectEntry(value, false)); row.inPath = true; row.pathQuest = value.id();
		}
		// Mini map Spots are invisible until hot; the normal points come from miniMap in
		// renderJournal.
		for (QuestJournalLayout.Point point : journalMap) { QuestBook.Quest value = point.quest(); spot(point.x() - 7, point.y() - 7, 14, 14, QuestJournalSkin.text("open_entry", value.title()), (g, x, y, width, height, hot, active) -> { if (hot > .01f) QuestJournalSkin.miniMapPoint(g, point, starState(value), value.id().equals(questId), true, appear(.70f, .80f)); }, () -> selectEntry(value, true)); }
		// Measures first so scroll can be clamped to the new height, then adds the check buttons
		// at the clamped scroll, since their positions depend on it.
		entryChecks.clear(); contentHeight = entry(null, quest, false); scroll = QuestJournalLayout.clampScroll(scroll, contentHeight); rebuildEntryChecks(quest);
		QuestSnapshot.Progress progress = progress(quest); boolean claimable = QuestRewardPresentation.canClaim(progress), sealed = !progress.unlocked(), resolved = progress.completed() && !claimable; boolean tracked = state().tracked().equals(quest.id());
		String primaryLabel = claimable ? claimLabel(quest) : QuestJournalSkin.text(resolved ? "show_on_map" : sealed ? "sealed" : tracked ? "tracking" : "track");
		// Finished quests jump to the graph and sealed ones do nothing; the button is disabled
		// only when sealed and not claimable.
		spot(JX + 16, 488, 215, 28, primaryLabel, (g, x, y, width, height, hot, active) -> { if (claimable) QuestJournalSkin.claimAction(g, x, y, width, height, primaryLabel, hot, active, appear(.55f, .60f)); else QuestRunes.action(g, x, y, width, height, primaryLabel, null, hot, active, tracked && !resolved && !sealed, appear(.55f, .60f)); }, () -> { if (claimable) requestClaim(quest); else if (resolved) showInGraph(quest); else if (!sealed) toggleTrack(quest); }).active = !sealed || claimable;
		String mapLabel = QuestJournalSkin.text("quest_map");
		spot(JX + 246, 488, 177, 28, mapLabel, (g, x, y, width, height, hot, active) -> QuestRunes.action(g, x, y, width, height, mapLabel, null, hot, active, false, appear(.60f, .60f)), () -> showInGraph(quest));
		QuestClientExtensions.Action external = QuestClientExtensions.action(quest);
		// An optional action supplied by client extensions fills the detail column's button slot
		// when present.
		if (external != null) spot(DX, 488, DW, 28, external.label(), (g, x, y, width, height, hot, active) -> QuestRunes.action(g, x, y, width, height, external.label(), QuestIcons.navigation("crystal"), hot, active, false, appear(.60f, .60f)), () -> external.perform().run());
		spot(28, 494, 100, 24, "Back", backPainter("Back"), this::back);
	}

	private void selectEntry(QuestBook.Quest quest, boolean focusPath) {
		// Switching quests plays the page cue and resets the entry scroll; selecting the same
		// quest keeps both.
		if (!questId.equals(quest.id())) { QuestSounds.play(QuestAudioCue.PAGE); questId = quest.id(); scroll = 0; }
		// From the mini map, if the current filter would hide the quest the filter falls back to
		// ALL, so it appears in the rebuilt path.
		if (focusPath) { HashSet<String> complete = new HashSet<>(); for (QuestBook.Quest value : index.quests(chapterId)) if (progress(value).everCompleted()) complete.add(value.id()); if (!pathFilter.includes(quest, complete)) pathFilter = QuestJournalLayout.Filter.ALL; journalPath = QuestJournalLayout.path(index.quests(chapterId), pathFilter, complete); }
		// Scrolls the path just enough to show the chosen row.
		pathScroll = journalPath.reveal(quest.id(), pathScroll); changed();
	}
	/**
	 * Check buttons inside the entry body, kept apart so they can be replaced on their own.
	 */
	private final List<Spot> entryChecks = new ArrayList<>();
	/**
	 * Removes the old buttons and lets entry() add new ones at the current scroll.
	 */
	private void rebuildEntryChecks(QuestBook.Quest quest) { entryChecks.forEach(this::removeWidget); entryChecks.clear(); entry(null, quest, true); }

	/** Draws the journal entry, or only measures it when graphics is null; with build set it also adds the objective check buttons. */
	private float entry(GuiGraphics g, QuestBook.Quest quest, boolean build) {
		// y starts at top minus scroll, and the return value adds scroll back, so the height is
		// the same at any scroll. Complete means completed now or ever completed on a quest that
		// does not repeat.
		float left = JX + 18, width = JW - 44, top = BODY_TOP, y = top - scroll; QuestSnapshot.Progress progress = progress(quest); int state = starState(quest); boolean complete = progress.completed() || progress.everCompleted() && !quest.repeatable(); int animation = 0;
		String type = QuestJournalSkin.text(quest.optional() ? "side_story" : "main_quest").toUpperCase(java.util.Locale.ROOT) + " · " + QuestJournalSkin.stateLabel(state, quest.optional()).toUpperCase(java.util.Locale.ROOT);
		// Each block takes the next stagger index, so blocks enter one after another down the
		// entry.
		if (g != null) stagger(g, animation++, () -> QuestType.fitted(g, QuestType.Face.DISPLAY, type, left, top + 1 - scroll, width, 8.5f, .7f, -3430547, -1));
		float titleY = y + 17; if (g != null) stagger(g, animation++, () -> QuestType.paragraph(g, QuestType.Face.TITLE, quest.title(), left, titleY, width, 27, 28, DISPLAY_IVORY, 2)); y += 17 + (QuestType.paragraphHeight(QuestType.Face.TITLE, quest.title(), 27, width, 28, 2) + 6);
		float metaY = y; if (g != null) stagger(g, animation++, () -> meta(g, quest, state, complete, left, metaY, width)); y += meta(null, quest, state, complete, left, metaY, width) + 10;
		// State 3 means locked (see starState), which adds the sealed-until paragraph.
		if (state == 3) { float sealedY = y; String text = QuestJournalSkin.text("sealed_until", dependencyNames(quest)); if (g != null) stagger(g, animation++, () -> QuestType.paragraph(g, QuestType.Face.BODY, text, left, sealedY, width, 9, 14, -5654580, 3)); y += QuestType.paragraphHeight(QuestType.Face.BODY, text, 9, width, 14, 3) + 8; }
		// Splits the description on runs of newlines, skipping blank parts, and caps the text
		// width at 412.
		for (String source : (quest.description().isBlank() ? "Your next step in a greater world." : quest.description()).split("\n+")) if (!source.isBlank()) { float bodyY = y; String body = source.strip(); if (g != null) stagger(g, animation++, () -> QuestType.paragraph(g, QuestType.Face.BODY, body, left, bodyY, Math.min(width, 412), 9.5f, 15, -1709326, 0)); y += QuestType.paragraphHeight(QuestType.Face.BODY, body, 9.5f, Math.min(width, 412), 15, 0) + 7; }
		if (!quest.subtitle().isBlank()) { float subtitleY = y; String quoted = "“" + quest.subtitle() + "”"; if (g != null) stagger(g, animation++, () -> QuestType.paragraph(g, QuestType.Face.BODY, quoted, left, subtitleY, width, 8.5f, 13, -5654580, 3)); y += QuestType.paragraphHeight(QuestType.Face.BODY, quoted, 8.5f, width, 13, 3) + 6; }
		float headerRuleY = y + 6; if (g != null) stagger(g, animation++, () -> QuestRunes.centreRule(g, left + width / 2, headerRuleY, width / 2, 1)); y += 18;
		float objectiveHeaderY = y; if (g != null) stagger(g, animation++, () -> QuestType.fitted(g, QuestType.Face.DISPLAY, QuestJournalSkin.text(complete ? "objectives_completed" : "objectives"), left, objectiveHeaderY, width, 8.5f, .7f, -3430547, -1)); y += 17;
		// The active row is the first objective still short of its target; finished or locked
		// quests have none.
		int activeRow = -1; if (!complete && state != 3) for (int i = 0; i < quest.objectives().size(); i++) { QuestBook.Objective objective = quest.objectives().get(i); if (progress.counts().getOrDefault(objective.id(), 0L) < objective.count()) { activeRow = i; break; } }
		// Check buttons are added only for rows at least partly inside the body; rows are drawn
		// with a 4-unit margin. All objective rows share one stagger index.
		for (int i = 0; i < quest.objectives().size(); i++) { QuestBook.Objective objective = quest.objectives().get(i); long count = progress.counts().getOrDefault(objective.id(), 0L); boolean done = count >= objective.count() || complete; float rowY = y; int row = i; boolean active = i == activeRow; boolean check = objective.type().equals("check") && progress.unlocked() && !progress.completed() && count < objective.count(); if (build && check && rowY + 22 > BODY_TOP && rowY < BODY_BOTTOM) { Spot box = spot(left, rowY, width, 22, QuestJournalSkin.text("confirm_objective", objectiveLabel(objective)), (gg, px, py, wd, h, hot, enabled) -> QuestJournalSkin.confirm(gg, px, py, wd, hot, quest.optional(), appear(.70f, .60f)), () -> confirmObjective(quest, objective)); box.inEntry = true; entryChecks.add(box); } if (g != null && rowY + 22 > BODY_TOP - 4 && rowY < BODY_BOTTOM + 4) stagger(g, animation, () -> objectiveRow(g, quest, objective(quest, row), left, rowY, width, active, done, check)); y += 22; }
		if (g != null) animation++;
		float rewardHeaderY = y + 10; QuestRewardPresentation.Status rewardStatus = QuestRewardPresentation.status(quest, progress); if (g != null) stagger(g, animation++, () -> QuestJournalSkin.rewardHeader(g, left, rewardHeaderY, width, rewardStatus, 1)); y += 10 + QuestJournalSkin.rewardHeaderHeight(rewardStatus); List<QuestBook.Reward> rewards = visibleRewards(quest); if (rewards.isEmpty()) { float emptyY = y; if (g != null) stagger(g, animation++, () -> QuestType.draw(g, QuestType.Face.BODY, "This entry advances your story.", left, emptyY, 8, 0, -5654580, -1)); y += 16; }
		// Rewards go two per row, each card (width − 8) / 2 wide and 45 units tall; 5 rewards take
		// 3 rows, 135 units.
		for (int i = 0; i < rewards.size(); i++) { QuestBook.Reward reward = rewards.get(i); float rewardX = left + i % 2 * ((width - 8) / 2 + 8), rewardY = y + i / 2 * 45; if (g != null) stagger(g, animation, () -> rewardCard(g, quest, reward, rewardX, rewardY, (width - 8) / 2)); }
		// Editors also see the quest id at the bottom.
		if (g != null) animation++; if (!rewards.isEmpty()) y += ((rewards.size() + 1) / 2) * 45; if (canEdit()) { float identifierY = y + 4; if (g != null) QuestType.fitted(g, QuestType.Face.BODY, "ID · " + quest.id(), left, identifierY, width, 7.5f, 0, -5654580, -1); y += 16; }
		// Content height from the first line to the end plus an 8-unit margin, used for scroll
		// clamping and the scrollbar.
		return y + scroll - top + 8;
	}
	private QuestBook.Objective objective(QuestBook.Quest quest, int index) { return quest.objectives().get(index); }
	/**
	 * Each index enters 35 ms after the previous one, sliding 10 units in from the right while
	 * fading in; near-zero entrance skips drawing.
	 */
	private void stagger(GuiGraphics g, int index, Runnable paint) { float in = QuestMotion.in(pageStart, .40f + index * .035f, .60f); if (in <= .004f) return; g.pose().pushPose(); g.pose().translate(10 * (1 - in), 0, 0); try { QuestMotion.fade(g, in, paint); } finally { g.pose().popPose(); } }
	/**
	 * The status pill is the label width plus padding (wider for finished or claimable states),
	 * capped at 55% of the row. The reference text wraps beside it, and the returned height is at
	 * least 16.
	 */
	private float meta(GuiGraphics g, QuestBook.Quest quest, int state, boolean complete, float x, float y, float width) {
		String label = QuestJournalSkin.stateLabel(state, quest.optional()); float stateWidth = Math.min(width * .55f, QuestType.width(QuestType.Face.BODY, label, 7.8f, 0) + (QuestRunes.finished(state) || state == 4 ? 32 : 16)); String reference = quest.dependencies().isEmpty() ? QuestJournalSkin.text("first_entry") : QuestJournalSkin.text("after", dependencyNames(quest)); float textWidth = Math.max(1, width - stateWidth - 12); float height = Math.max(16, 3.5f + QuestType.paragraphHeight(QuestType.Face.BODY, reference, 8.5f, textWidth, 13, 2));
		if (g != null) { QuestJournalSkin.statusPill(g, label, x, y, stateWidth, state, quest.optional()); QuestType.paragraph(g, QuestType.Face.BODY, reference, x + stateWidth + 12, y + 3.5f, textWidth, 8.5f, 13, -5654580, 2); }
		return height;
	}
	private void objectiveRow(GuiGraphics g, QuestBook.Quest quest, QuestBook.Objective objective, float x, float y, float width, boolean active, boolean complete, boolean confirmation) {
		// Finished rows show a full count; the fill animates in from 0.70 to 1.6 s after
		// pageStart, and a zero target is treated as 1.
		long count = complete ? objective.count() : Math.min(objective.count(), progress(quest).counts().getOrDefault(objective.id(), 0L)); float fill = Math.min(1, (float) count / Math.max(1L, objective.count())) * QuestMotion.smooth(QuestMotion.since(pageStart), .70f, 1.6f);
		QuestJournalSkin.objective(g, objectiveLabel(objective), count + " / " + objective.count(), x, y, width, quest.optional(), !progress(quest).unlocked(), active, complete, confirmation, fill);
	}
	private void rewardCard(GuiGraphics g, QuestBook.Quest quest, QuestBook.Reward reward, float x, float y, float width) { String[] parts = rewardParts(reward); QuestJournalSkin.rewardChip(g, x, y, width, quest.optional(), QuestRewardPresentation.status(quest, progress(quest)), parts[0], parts[1], () -> rewardIcon(g, reward, x + 19, y + 19, 15, 1)); }
	/**
	 * Splits a reward into a title and a detail line, using the registry name for items and "Quest
	 * reward" for untitled unknown types.
	 */
	private String[] rewardParts(QuestBook.Reward reward) { return switch (reward.type()) { case "xp" -> new String[] {"Experience", "+" + reward.amount()}; case "levels" -> new String[] {"Experience levels", "+" + reward.amount()}; case "ep" -> new String[] {"EP", "+" + reward.amount()}; case "item" -> new String[] {reward.title().isBlank() ? itemName(reward.target()) : reward.title(), itemName(reward.target()) + " ×" + reward.amount()}; default -> new String[] {reward.title().isBlank() ? "Quest reward" : reward.title(), reward.amount() > 1 ? "×" + reward.amount() : ""}; }; }
	/**
	 * Experience rewards show an experience bottle, items their own item, and anything else a
	 * crystal symbol.
	 */
	private void rewardIcon(GuiGraphics g, QuestBook.Reward reward, float x, float y, int size, float alpha) {
		if (reward.type().equals("xp") || reward.type().equals("levels")) { QuestIcons.draw(g, new QuestBook.Icon("item", "minecraft:experience_bottle"), Math.round(x), Math.round(y), size, QuestRunes.a(-2558209, alpha)); return; }
		QuestIcons.draw(g, new QuestBook.Icon(reward.type().equals("item") ? "item" : "symbol", reward.type().equals("item") ? reward.target() : "crystal"), Math.round(x), Math.round(y), size, QuestRunes.a(-10233601, alpha));
	}
	private float reticleX = Float.NaN, reticleY = Float.NaN;
	/**
	 * Flattens a formatted sequence into a plain string, dropping styles, so it can be measured
	 * and drawn by QuestType.
	 */
	private static String seq(FormattedCharSequence value) { StringBuilder text = new StringBuilder(); value.accept((i, style, codePoint) -> { text.appendCodePoint(codePoint); return true; }); return text.toString(); }

	private void renderJournal(GuiGraphics g) {
		// Nothing is drawn when the selected quest is gone; the next build moves to the graph.
		QuestBook.Quest quest = selected(); if (quest == null) return; renderChapterHeader(g); QuestJournalLayout.Rect pathRect = QuestJournalLayout.PATH; clip(g, pathRect.x(), pathRect.y(), pathRect.width(), pathRect.height());
		try { QuestJournalSkin.pathLinks(g, journalPath.points(), pathScroll, this::starState, appear(.25f, .65f)); } finally { unclip(g); }
		if (journalPath.points().isEmpty()) QuestType.paragraph(g, QuestType.Face.BODY, QuestJournalSkin.text("empty"), 16, 134, 156, 8.5f, 14, -5654580, 3);
		// The path scrollbar compares the path's height with the visible path rectangle.
		QuestJournalSkin.scrollbar(g, 183, pathRect.y(), pathRect.height(), journalPath.height(), pathScroll, appear(.40f, .60f)); QuestJournalSkin.panel(g, appear(.12f, .70f)); QuestJournalLayout.Rect entryRect = QuestJournalLayout.ENTRY; clip(g, entryRect.x(), entryRect.y(), entryRect.width(), entryRect.height());
		try { entry(g, quest, false); } finally { unclip(g); }
		QuestJournalSkin.scrollbar(g, JX + JW - 6, BODY_TOP, BODY_BOTTOM - BODY_TOP, contentHeight, scroll, appear(.40f, .60f)); QuestJournalSkin.seal(g, quest, starState(quest), appear(.20f, 1.2f)); float mapAppear = appear(.70f, .8f); QuestType.centred(g, QuestType.Face.DISPLAY, QuestJournalSkin.text("where"), 812, 306, 8.5f, .7f, QuestRunes.a(-5654580, mapAppear)); QuestJournalSkin.miniMap(g, journalMap, questId, this::starState, mapAppear);
		// Chapter description under the mini map, 14 units per line, stopping once y reaches 472,
		// which allows five lines.
		var value = chapter(); if (value != null) { float y = 402; for (FormattedCharSequence line : QuestType.lines(QuestType.Face.BODY, value.description(), 8.5f, 228)) { QuestType.draw(g, QuestType.Face.BODY, seq(line), 812, y, 8.5f, 0, QuestRunes.a(-5654580, mapAppear), 0); y += 14; if (y >= 472) break; } }
	}
	/**
	 * Results are 40 units apart, 370 / 40 = 9 per page; 20 results give pages 0 to 2, and the
	 * page is clamped here after scrolling.
	 */
	private void buildSearch() { var quests = book().quests().stream().filter(this::matches).toList(); int spacing = 40, visible = Math.max(1, 370 / spacing); resultPage = Math.clamp(resultPage, 0, Math.max(0, (quests.size() - 1) / visible)); for (int i = resultPage * visible; i < Math.min(quests.size(), (resultPage + 1) * visible); i++) { QuestBook.Quest value = quests.get(i); int slot = i - resultPage * visible; spot(24, 110 + slot * spacing, 912, spacing - 5, value.title() + ". " + value.subtitle() + ". " + status(value), (g, x, y, width, height, hot, active) -> resultRow(g, value, x, y, width, height, hot, slot), () -> openQuest(value)); } spot(W - 142, 497, 24, 20, "Previous results", small("‹"), () -> { resultPage--; changed(); }).active = resultPage > 0; spot(W - 114, 497, 24, 20, "Next results", small("›"), () -> { resultPage++; changed(); }).active = (resultPage + 1) * visible < quests.size(); spot(28, 494, 100, 24, "Back", backPainter("Back"), this::back); }
	/**
	 * The right column shows the chapter title and status, coloured by the quest's state code.
	 */
	private void resultRow(GuiGraphics g, QuestBook.Quest quest, float x, float y, float width, float height, float hot, int slot) { float in = appear(.10f + slot * .04f, .5f); QuestGlow.beginPaint(g); QuestGlow.sideways(x, y, width, height, QuestRunes.a(hot > .5f ? 1796620897 : 1376261929, in), QuestRunes.a(436604957, in)); QuestGlow.end(); QuestRunes.line(g, x, y + height, x + width, y + height, .5f, QuestRunes.a(hot > .5f ? -10233601 : 1498637689, in)); QuestIcons.draw(g, QuestIcons.questGlyph(quest), Math.round(x + 18), Math.round(y + height / 2), 18, QuestRunes.a(-10233601, in)); QuestType.fitted(g, QuestType.Face.DISPLAY, quest.title().toUpperCase(java.util.Locale.ROOT), x + 38, y + 7, width - 315, 9, .4f, QuestRunes.a(DISPLAY_IVORY, in), -1); QuestType.fitted(g, QuestType.Face.BODY, quest.subtitle().isBlank() ? quest.id() : quest.subtitle(), x + 38, y + 22, width - 315, 8.5f, 0, QuestRunes.a(-5654580, in), -1); var value = index.chapter(quest.chapter()); QuestType.fitted(g, QuestType.Face.BODY, (value == null ? "" : value.title() + " · ") + status(quest), x + width - 12, y + height / 2 - 4, 245, 8.5f, 0, QuestRunes.a(QuestRunes.hue(starState(quest), quest.optional()), in), 1); }
	/**
	 * The index lists every matching quest in the book, not only the current chapter.
	 */
	private void renderSearch(GuiGraphics g) { long matches = book().quests().stream().filter(this::matches).count(); float in = appear(0, .6f); QuestType.draw(g, QuestType.Face.DISPLAY, "QUEST INDEX", 32, 22, 7, 2.4f, QuestRunes.a(-10233601, in), -1); QuestType.fitted(g, QuestType.Face.TITLE, "“" + query.strip() + "”", 31, 35, 590, 24, 0, QuestRunes.a(DISPLAY_IVORY, in), -1); QuestType.draw(g, QuestType.Face.BODY, matches + " quests found · titles, subtitles, IDs and tags", 32, 88, 7.5f, 0, QuestRunes.a(-5654580, in), -1); if (matches == 0) QuestType.draw(g, QuestType.Face.TITLE, "No matching stories", W / 2, 240, 20, 0, DISPLAY_IVORY, 0); }
	/**
	 * Types the speaker and line together from start (0 shows everything at once). The line is
	 * shortened to fit: centred text at x 480 may use min(480, 480) × 2 − 48 = 912 units, minus
	 * the speaker. A caret follows the typing until it finishes.
	 */
	private void voice(GuiGraphics g, String speaker, String line, float x, float y, float size, long start, float reveal, int align) { if (reveal <= .004f) return; float lineMax = align == 0 ? Math.min(x, W - x) * 2 - 48 : align == -1 ? DX + DW - x : x - 24; float speakerWidth = QuestType.width(QuestType.Face.BODY, speaker + " ", size, 0); String clipped = QuestType.fit(QuestType.Face.BODY, line, size, 0, Math.max(0, lineMax - speakerWidth)), full = speaker + " " + clipped; int visible = start == 0 ? full.length() : QuestMotion.typed(start, full.length(), .024f, 1.2f); float fullWidth = QuestType.width(QuestType.Face.BODY, full, size, 0), left = align == -1 ? x : align == 0 ? x - fullWidth / 2 : x - fullWidth; String revealedSpeaker = speaker.substring(0, Math.min(speaker.length(), visible)), revealedLine = visible > speaker.length() + 1 ? clipped.substring(0, Math.min(clipped.length(), visible - speaker.length() - 1)) : ""; QuestType.draw(g, QuestType.Face.BODY, revealedSpeaker, left, y, size, 0, QuestRunes.a(-7343105, reveal), -1); QuestType.draw(g, QuestType.Face.BODY, revealedLine, left + speakerWidth, y, size, 0, QuestRunes.a(-2958103, reveal), -1); if (visible < full.length()) { float caret = left + QuestType.width(QuestType.Face.BODY, full.substring(0, visible), size, 0) + 1.5f; QuestRunes.line(g, caret, y - .5f, caret, y + size * .95f, .8f, QuestRunes.a(-2558209, reveal)); } }

	/** Resolves pending sound cues and claims, switches to search once typing pauses, and rebuilds when state changes. */
	@Override public void tick() { super.tick(); if (pendingTrackSound != null) { if (state().tracked().equals(pendingTrackSound)) { QuestSounds.play(pendingTrackSound.isEmpty() ? QuestAudioCue.UNTRACK : QuestAudioCue.TRACK); pendingTrackSound = null; changed(); } else if (System.nanoTime() > trackSoundDeadline) pendingTrackSound = null; } if (!checkSoundQuest.isEmpty()) { QuestBook.Quest quest = index.quest(checkSoundQuest); if (quest != null && progress(quest).counts().getOrDefault(checkSoundObjective, 0L) > checkSoundBefore) { QuestSounds.play(QuestAudioCue.CONFIRM); checkSoundQuest = ""; } else if (System.nanoTime() > checkSoundDeadline) checkSoundQuest = ""; } if (cullSideAfterMotion && !sideFilter.running(System.nanoTime(), QuestMotion.reduced())) { cullSideAfterMotion = false; changed(); } if (shownBulkPending != QuestClient.bulkPending()) { shownBulkPending = QuestClient.bulkPending(); changed(); } BulkClaimReceipt bulkCompletion = QuestClient.takeBulkReceipt(); if (bulkCompletion != null) { minecraft.setScreen(new QuestCompletionScreen(this, bulkCompletion)); return; } if (!awaitingClaim.isEmpty()) { QuestBook.Quest pending = book().quest(awaitingClaim); QuestSnapshot.Progress latest = pending == null ? null : progress(pending); if (latest != null && (latest.claimed() && !claimBefore.claimed() || claimBefore.rewardAvailable() && !latest.rewardAvailable())) { awaitingClaim = ""; minecraft.setScreen(new QuestCompletionScreen(this, pending, latest)); return; } if (System.nanoTime() > claimDeadline) awaitingClaim = ""; } if (queryChanged != 0 && System.currentTimeMillis() - queryChanged > 130) { queryChanged = 0; if (!query.isBlank() && page != Page.SEARCH) { searchReturn = page; page = Page.SEARCH; } else if (query.isBlank() && page == Page.SEARCH) page = searchReturn; changed(); } if (state().revision() != lastRevision || canEdit() != lastAdmin || lastPixel != QuestStyleSettings.pixelFont()) changed(); var progressMap = state().progress(); if (progressMap != observedProgress) { if (QuestPresentationChanges.requiresRebuild(shownProgress, progressMap)) changed(); observedProgress = progressMap; } if (rebuild) build(); }
	/**
	 * board() runs every frame so the layout follows window size changes before anything is drawn.
	 */
	@Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		board();
		if (outroStart != 0) {
			// The closing animation runs the opening backwards from OUTRO_FROM to 0.44; when it
			// ends, the frame is released and the screen really closes.
			float t = QuestMotion.clamp01(QuestMotion.since(outroStart) / OUTRO);
			if (t >= 1) { outroStart = 0; opening = false; worldFrame.release(); super.onClose(); QuestDrop.rise(); return; }
			mimicry(graphics, QuestMotion.lerp(OUTRO_FROM, 0.44f, QuestMotion.inOut(t)), mouseX, mouseY, partialTick);
			return;
		}
		// During the first 2.4 s of the opening only mimicry draws; afterwards the opening state
		// is cleared and the normal board takes over.
		if (intro) {
			float t = QuestMotion.since(introStart) + introSkip;
			if (t < 2.4f) { mimicry(graphics, t, mouseX, mouseY, partialTick); return; }
			intro = opening = false; worldFrame.release();
		}
		// The whole board is drawn inside one smoothing scope.
		QuestStyleSettings.smooth(graphics, u * (float) minecraft.getWindow().getGuiScale(), () -> renderContent(graphics, mouseX, mouseY, partialTick));
		// The transition overlay is drawn after the content, then this frame is kept as the source
		// for the next page change.
		transition(graphics);
		if (!QuestMotion.reduced()) lastFrame.keep(graphics);
	}
	private void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Hover sounds are tracked per frame: painters report what is hot, and endHover decides
		// whether a new target appeared.
		soundState.beginHover();
		// The lake spans the whole screen and is drawn first.
		QuestLake.draw(graphics, width, height, waterline(), lakeAppear);
		// During the opening and closing animations the captured world and effects go underneath.
		if (opening) underlay(graphics);
		// Only the graph sets hovered, so other pages clear it to keep the tooltip from appearing.
		if (page != Page.GRAPH) hovered = null;
		enter(graphics);
		try {
		// The graph page also draws the selected quest's detail card over the graph.
		switch (page) { case CHAPTERS -> renderChapters(graphics); case GRAPH -> { renderGraph(graphics); QuestBook.Quest quest = selected(); if (quest != null) renderDetail(graphics, quest); } case JOURNAL -> renderJournal(graphics); case SEARCH -> renderSearch(graphics); }
		// Snapshot messages are typed out as a notice, restarting whenever the text changes, and
		// fade after 7 s. They are skipped on the gallery and, on the graph, while an unlock
		// notice shows.
		String notice = state().message(); if (notice != null && !notice.isBlank() && page != Page.CHAPTERS) { if (!notice.equals(lastNotice)) { lastNotice = notice; noticeStarted = System.nanoTime(); } float noticeReveal = 1 - QuestMotion.smooth(QuestMotion.since(noticeStarted), 7.0f, 7.8f); if (noticeReveal > 0 && (page != Page.GRAPH || unlockFrom.isEmpty())) voice(graphics, Component.translatable("tensura_interface.sage.prefix.notice").getString(), notice, page == Page.JOURNAL ? 812 : W / 2, 82, page == Page.JOURNAL ? 7.5f : 8.5f, noticeStarted, noticeReveal, 0); }
		} finally { leave(graphics); }
		// super.render draws the widgets, so Spots paint after the board. The hover cue is muted
		// during the opening, the closing and page transitions.
		super.render(graphics, mouseX, mouseY, partialTick); if (search.isHoveredOrFocused()) soundState.hover("search"); if (soundState.endHover() && !opening && outroStart == 0 && transition.isEmpty()) QuestSounds.play(QuestAudioCue.HOVER);
		// The tooltip is suppressed while the pointer is over the detail card.
		boolean overDetail = page == Page.GRAPH && selected() != null && bx(mouseX) >= DX && bx(mouseX) <= DX + DW && by(mouseY) >= DY && by(mouseY) <= DY + detailHeight;
		// The tooltip is raised to z 400 so it covers widgets, and it is skipped for the quest
		// already shown in the detail card.
		if (page == Page.GRAPH && hovered != null && !overDetail && (selected() == null || !hovered.id().equals(questId))) { enter(graphics); try { graphics.pose().translate(0, 0, 400); QuestRunes.tooltip(graphics, hovered.title(), hovered.subtitle(), status(hovered) + (hovered.optional() ? " · Side quest" : " · Main story"), bx(mouseX), by(mouseY), W, H); } finally { leave(graphics); } }
	}

	/** Draws the held frame of the previous page over the new one while the page transition plays. */
	private void transition(GuiGraphics g) {
		// Each case ends by clearing transition once its time passes; the frame stays held for the
		// next swap.
		if (transition.isEmpty() || !leavingFrame.held()) return; float age = QuestMotion.since(transitionStart);
		switch (transition) {
			// The old page grows by up to 6% around the chosen card and fades over 0.6 s, ending
			// at 0.9 s.
			case "dive" -> { // The old page grows and fades around the chosen chapter card.
				float energy = QuestMotion.inOut(age / .85f); leavingFrame.draw(g, width, height, 0, 0, width, height, 1 + .06f * energy, ox + diveX * u, oy + diveY * u, 1 - QuestMotion.inOut(age / .60f));
				if (age > .90f) transition = "";
			}
			// The old page grows slightly around the centre and fades within about half a second.
			case "rise" -> { leavingFrame.draw(g, width, height, 0, 0, width, height, 1 + .03f * QuestMotion.inOut(age / .55f), width / 2f, height / 2f, 1 - QuestMotion.inOut(age / .50f)); if (age > .55f) transition = ""; }
			case "sweepRight", "sweepLeft" -> { // The old page slides aside behind a glowing edge.
				// Over one second, the old page's visible part shrinks from the left (sweepRight)
				// or from the right (sweepLeft), with a glowing edge that is brightest mid-sweep.
				boolean right = transition.equals("sweepRight"); float sweep = QuestMotion.inOut(age / 1.00f), reveal = right ? sweep * width : (1 - sweep) * width, fade = 1 - QuestMotion.smooth(age, .25f, .95f);
				if (right) leavingFrame.draw(g, width, height, reveal, 0, width, height, 1, 0, 0, fade);
				else leavingFrame.draw(g, width, height, 0, 0, reveal, height, 1, 0, 0, fade);
				float edge = 1 - Math.abs(sweep - .5f) * 2; QuestGlow.begin(g); QuestGlow.line(reveal, 0, reveal, height, 1, 14219007, .35f + .65f * Math.min(1, edge * 3), 7); QuestGlow.end(); if (age > 1.05f) transition = "";
			}
			// Other changes cross-fade the old page out over 0.45 s.
			default -> { leavingFrame.draw(g, width, height, 0, 0, width, height, 1, 0, 0, 1 - QuestMotion.inOut(age / .45f)); if (age > .45f) transition = ""; }
		}
	}

	/** Renders one frame of the opening or closing animation at the given time. */
	private void mimicry(GuiGraphics g, float t, int mx, int my, float pt) {
		// The world is captured until it has fully gone, and the horizon is pinned to the page's
		// level. lakeAppear is restored afterwards so later normal frames show the full lake.
		opening = true; openingTime = t;
		if (QuestMimicry.worldGone(t) < 0.999f) openingWorld = worldFrame.keep(g);
		horizonFrom = horizonTo = horizon = horizonFor(page);
		lakeAppear = QuestMimicry.lake(t);
		QuestStyleSettings.smooth(g, u * (float) minecraft.getWindow().getGuiScale(), () -> renderContent(g, mx, my, pt));
		lakeAppear = 1;
	}

	/** Draws the captured world and the opening effects beneath the board. */
	private void underlay(GuiGraphics g) {
		float t = openingTime;
		float worldGone = QuestMimicry.worldGone(t);
		// A world id of 0 means there is no captured world to draw.
		int world = worldGone < 0.999f ? openingWorld : 0;
		// Starts from a still scene and sets only the world layer's grey, dim and fade for this
		// moment.
		if (world != 0) { still(scene); scene.world = true; scene.grey = QuestMimicry.grey(t); scene.dim = QuestMimicry.dim(t); scene.fade = worldGone; QuestSummon.draw(g, scene, world, ox, oy, u, width, height); }
		// The opening effects are drawn around the chapter cards in view, so other pages pass 0.
		int cards = page == Page.CHAPTERS ? cardsInView() : 0;
		// Draws the opening effects in two passes around an impact drawn in board space; the
		// second pass carries the world and full lake.
		QuestMimicry.draw(g, t, cards, 0, ox, oy, u, width, height, true, QuestMimicry.lake(t));
		enter(g);
		try { QuestMimicry.impact(g, t); } finally { leave(g); }
		QuestMimicry.draw(g, t, cards, world, ox, oy, u, width, height, false, 1);
	}
	/**
	 * Resets every scene field, so leftovers from earlier frames never leak into the world layer.
	 */
	private static void still(QuestSummon.Scene scene) { // Resets the scene to a still, empty state.
		scene.cx = 480; scene.cy = 215; scene.ringR = 100; scene.innerR = 64; scene.ring = 0; scene.marks = 0; scene.ringFlash = 0; scene.wave = -1; scene.flash = 0; scene.irisIn = 0; scene.irisOut = 9999; scene.edge = 0; scene.world = false; scene.zoom = 1; scene.grey = 0; scene.dim = 0; scene.halo = 0; scene.dust = 0; scene.flare = 0; scene.blocks = -1; scene.seconds = 0; scene.black = 1; scene.fade = 0;
	}

	/** Number of chapter cards on the current page. */
	private int cardsInView() { var all = chapters(); int per = cardColumns(); return Math.max(0, Math.min(per, all.size() - chapterPage * per)); }
	/**
	 * Shifts the timeline so it is already at 2.4 s, and moves pageStart and the intro notice 3 s
	 * back, so entrance animations appear finished.
	 */
	private void skipOpening() { QuestSounds.stopOpening(); QuestSounds.play(QuestAudioCue.CLICK); float age = QuestMotion.since(introStart) + introSkip; if (age < 2.4f) introSkip += 2.4f - age; pageStart = System.nanoTime() - 3_000_000_000L; if (introVoice != 0) introVoice = System.nanoTime() - 3_000_000_000L; }

	@Override public boolean isPauseScreen() { return false; }
	/**
	 * Ignored while closing. The backward animation plays only from the gallery with motion
	 * enabled; otherwise the screen closes at once with a plain cue.
	 */
	@Override public void onClose() {
		if (outroStart != 0) return;
		remember(); QuestSounds.stopOpening(); QuestSounds.stopMotion(); boolean cinematic = !QuestMotion.reduced() && QuestMimicry.ready() && QuestSummon.ready() && page == Page.CHAPTERS;
		QuestSounds.play(cinematic ? QuestAudioCue.CLOSE : QuestAudioCue.DISMISS);
		if (!cinematic) { super.onClose(); return; }
		intro = false;
		outroStart = System.nanoTime();
	}
	/**
	 * Runs however the screen goes away: the bookmark is saved, sounds stop and all three held
	 * frames are released.
	 */
	@Override public void removed() { remember(); QuestSounds.stopOpening(); QuestSounds.stopMotion(); worldFrame.release(); lastFrame.release(); leavingFrame.release(); super.removed(); }
	@Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

	private int completedTasks(QuestBook.Quest quest) { return (int) quest.objectives().stream().filter(objective -> progress(quest).counts().getOrDefault(objective.id(), 0L) >= objective.count()).count(); }
	private double completion(QuestBook.Quest quest) {
		if (progress(quest).completed()) return 1;
		return quest.objectives().isEmpty() ? 0 : quest.objectives().stream().mapToDouble(objective -> Math.clamp((double) progress(quest).counts().getOrDefault(objective.id(), 0L) / Math.max(1L, objective.count()), 0.0, 1.0)).average().orElse(0);
	}
	/**
	 * Order matters: a pending reward wins over cooldown text, and a claimed quest shows its
	 * cooldown beside the claim.
	 */
	private String status(QuestBook.Quest quest) {
		QuestSnapshot.Progress progress = progress(quest);
		QuestRewardPresentation.Status reward = QuestRewardPresentation.status(quest, progress);
		if (reward == QuestRewardPresentation.Status.PENDING) return "Completed · rewards ready";
		if (reward == QuestRewardPresentation.Status.CLAIMED) return "Rewards claimed" + (progress.cooldownRemaining() > 0 ? " · Repeats in " + time(progress.cooldownRemaining()) : "");
		if (progress.cooldownRemaining() > 0) return "Repeats in " + time(progress.cooldownRemaining());
		if (reward == QuestRewardPresentation.Status.COMPLETE) return "Completed";
		if (progress.ready()) return "Ready to complete";
		return progress.unlocked() ? "In progress" : "Sealed";
	}
	/**
	 * Rounds ticks up to whole seconds (20 ticks per second): 130 ticks give 7s, 1250 ticks give
	 * 1m 3s, and 72000 give 1h 0m.
	 */
	private String time(long ticks) { long seconds = (ticks + 19) / 20; return seconds >= 3600 ? seconds / 3600 + "h " + seconds / 60 % 60 + "m" : seconds >= 60 ? seconds / 60 + "m " + seconds % 60 + "s" : seconds + "s"; }
	private String claimLabel(QuestBook.Quest quest) { return QuestRewardPresentation.claimLabel(quest, progress(quest)); }
	/**
	 * Unknown dependency ids are shown raw; several names are joined with " · ", and none gives an
	 * empty string.
	 */
	private String dependencyNames(QuestBook.Quest quest) { return quest.dependencies().stream().map(id -> { QuestBook.Quest value = index.quest(id); return value == null ? id : value.title(); }).reduce((left, right) -> left + " · " + right).orElse(""); }
	/**
	 * A title is used unless blank or merely "type target"; otherwise a phrase is built from the
	 * objective type, with item ids resolved to registry names.
	 */
	private String objectiveLabel(QuestBook.Objective objective) { if (!objective.title().isBlank() && !objective.title().equals(objective.type() + " " + objective.target())) return objective.title(); return switch (objective.type()) { case "item" -> (objective.consume() ? "Deliver " : "Collect ") + itemName(objective.target()); case "kill" -> "Defeat " + objective.target(); case "craft" -> "Craft " + itemName(objective.target()); case "break" -> "Break " + objective.target(); case "place" -> "Place " + objective.target(); case "advancement" -> "Earn " + objective.target(); case "biome" -> "Explore " + objective.target(); case "dimension" -> "Enter " + objective.target(); case "location" -> "Reach " + (int) objective.x() + ", " + (int) objective.y() + ", " + (int) objective.z(); case "check" -> "Confirm this objective"; case "xp" -> "Earn experience"; case "level" -> "Reach an experience level"; case "stat" -> "Achieve " + objective.target(); default -> objective.target().isBlank() ? objective.type() : objective.target(); }; }
	/**
	 * Titled rewards keep their title: items add "×amount", and others add "+amount" unless the
	 * title already contains the number, so "5 EP" with amount 5 stays as is.
	 */
	private String rewardLabel(QuestBook.Reward reward) { if (!reward.title().isBlank() && !reward.title().equals(reward.type())) return reward.title() + (reward.type().equals("item") ? " ×" + reward.amount() : reward.title().contains(Integer.toString(reward.amount())) ? "" : " +" + reward.amount()); return switch (reward.type()) { case "item" -> reward.amount() + " × " + itemName(reward.target()); case "xp" -> "Experience +" + reward.amount(); case "levels" -> "Experience levels +" + reward.amount(); case "ep" -> "EP +" + reward.amount(); case "command" -> "Quest reward"; default -> reward.target() + " +" + reward.amount(); }; }
	/**
	 * Ids that do not parse or are not registered items are shown unchanged.
	 */
	private String itemName(String id) { ResourceLocation location = ResourceLocation.tryParse(id); return location == null ? id : BuiltInRegistries.ITEM.getOptional(location).map(item -> item.getDescription().getString()).orElse(id); }
	private static String trim(QuestType.Face face, String value, float size, float width) { return QuestType.fit(face, value, size, 0, width); }
	private static String roman(int value) { String[] symbols = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII"}; return value > 0 && value <= symbols.length ? symbols[value - 1] : Integer.toString(value); }

	@Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Clicks are ignored during the closing animation, and any click during the opening skips
		// it.
		if (outroStart != 0) return true; if (intro) { skipOpening(); return true; }
		float x = bx(mouseX), y = by(mouseY);
		if (page == Page.JOURNAL && button == 0) {
			// A mini map click picks the nearest point within 7 units, selects it with the filter
			// fallback, and moves focus to its Spot.
			if (QuestJournalLayout.MINI_MAP.contains(x, y)) { QuestJournalLayout.Point point = journalMap.stream().filter(value -> Math.hypot(x - value.x(), y - value.y()) <= 7).min(Comparator.comparingDouble(value -> Math.hypot(x - value.x(), y - value.y()))).orElse(null); if (point != null) { selectEntry(point.quest(), true); String name = QuestJournalSkin.text("open_entry", point.quest().title()); for (var listener : children()) if (listener instanceof Spot spot && spot.getMessage().getString().equals(name)) { setFocused(spot); break; } return true; } }
			// The entry scrollbar hit strip is 10 units wide at the panel's right edge, active
			// only when the content overflows.
			if (x >= JX + JW - 11 && x <= JX + JW - 1 && y >= BODY_TOP && y <= BODY_BOTTOM && contentHeight > BODY_BOTTOM - BODY_TOP) { entryBarDrag = true; dragJournalBar(y); return true; }
			QuestJournalLayout.Rect pathRect = QuestJournalLayout.PATH; if (x >= 179 && x <= 188 && y >= pathRect.y() && y <= pathRect.y() + pathRect.height() && journalPath.maxScroll() > 0) { pathBarDrag = true; dragJournalBar(y); return true; }
		}
		// Graph clicks count only inside the viewport and not on the detail card (unless no quest
		// is selected).
		if (page == Page.GRAPH && button == 0 && graphRect().contains(x, y) && (selected() == null || !(x >= DX) || !(y <= DY + detailHeight))) {
			// When halos overlap, the node whose centre is nearest the pointer wins.
			Node node = nodes.stream().filter(value -> value.isMouseOver(mouseX, mouseY)).min(Comparator.comparingDouble(value -> Math.hypot(x - nodeX(value.quest), y - nodeY(value.quest)))).orElse(null);
			if (node != null) { node.onPress(); setFocused(node); return true; }
			// Widgets get the click next; a click on empty graph space starts a pan.
			if (super.mouseClicked(mouseX, mouseY, button)) return true;
			dragging = true; return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}
	/**
	 * Pans by the drag distance converted from pixels to board units.
	 */
	@Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { if (page == Page.JOURNAL && (entryBarDrag || pathBarDrag)) { dragJournalBar(by(mouseY)); return true; } if (dragging && page == Page.GRAPH) { panX += dragX / u; panY += dragY / u; return true; } return super.mouseDragged(mouseX, mouseY, button, dragX, dragY); }
	/**
	 * Maps the pointer to a scroll position with the thumb centred on it: track 300 and content
	 * 900 give a 100-unit thumb, and a pointer 200 below the top gives ratio 0.75, scroll 450.
	 */
	private void dragJournalBar(float y) { float trackHeight = pathBarDrag ? QuestJournalLayout.PATH.height() : BODY_BOTTOM - BODY_TOP, content = pathBarDrag ? journalPath.height() : contentHeight, top = pathBarDrag ? QuestJournalLayout.PATH.y() : BODY_TOP, thumb = Math.max(14, trackHeight * trackHeight / content); float ratio = QuestMotion.clamp01(((y - top) - thumb / 2) / (trackHeight - thumb)); if (pathBarDrag) setPathScroll(ratio * (content - trackHeight)); else setEntryScroll(ratio * (content - trackHeight)); }
	/**
	 * Scrolling and its sound happen only when the clamped value changes; the rebuild moves the
	 * check buttons.
	 */
	private void setEntryScroll(float value) { float old = scroll; scroll = QuestJournalLayout.clampScroll(value, contentHeight); if (scroll != old) { QuestSounds.play(QuestAudioCue.SCROLL); changed(); } }
	private void setPathScroll(float value) { float old = pathScroll; pathScroll = Math.clamp(value, 0f, journalPath.maxScroll()); if (pathScroll != old) { QuestSounds.play(QuestAudioCue.SCROLL); changed(); } }
	@Override public boolean mouseReleased(double mouseX, double mouseY, int button) { dragging = false; entryBarDrag = false; pathBarDrag = false; return super.mouseReleased(mouseX, mouseY, button); }
	@Override public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		float x = bx(mouseX), y = by(mouseY);
		// Scrolling zooms by 1.12 per step around the pointer; outside the viewport the event
		// passes on.
		if (page == Page.GRAPH) { if (graphRect().contains(x, y)) { changeZoom(Math.pow(1.12, vertical), x, y); return true; } return super.mouseScrolled(mouseX, mouseY, horizontal, vertical); }
		if (page == Page.JOURNAL) { if (QuestJournalLayout.PATH.contains(x, y)) { setPathScroll(pathScroll - (float) (vertical * 32)); return true; } if (QuestJournalLayout.ENTRY.contains(x, y)) { setEntryScroll(scroll - (float) (vertical * 24)); return true; } }
		// The result page is not clamped here; buildSearch clamps it during the rebuild.
		if (page == Page.SEARCH) { resultPage -= (int) Math.signum(vertical); changed(); return true; }
		// The gallery turns one page per scroll step and stays silent at either end.
		if (page == Page.CHAPTERS) { int old = chapterPage; chapterPage = Math.clamp(chapterPage - (int) Math.signum(vertical), 0, Math.max(0, (chapters().size() - 1) / cardColumns())); if (old != chapterPage) { QuestSounds.play(QuestAudioCue.PAGE); changed(); } return true; }
		return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
	}

	@Override public boolean keyPressed(int key, int scan, int modifiers) {
		if (outroStart != 0) return true; if (intro) { skipOpening(); return true; }
		// Key 256 first clears a focused non-empty search and returns to the previous page;
		// otherwise it steps back through back().
		if (key == 256) { if (search.isFocused() && !query.isEmpty()) { query = ""; search.setValue(""); page = searchReturn; changed(); } else back(); return true; }
		// Control+F focuses the search field, with a cue only when it was not already focused.
		if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && key == GLFW.GLFW_KEY_F) { if (!search.isFocused()) QuestSounds.play(QuestAudioCue.FOCUS); setFocused(search); search.setFocused(true); return true; }
		// In the gallery, 262 moves the highlight forward and 263 back, clamped at both ends,
		// turning the page to follow it.
		if (!search.isFocused() && page == Page.CHAPTERS && (key == 263 || key == 262)) { var values = chapters(); int selected = Math.clamp(chapterNumber(gallerySelection) + (key == 262 ? 1 : -1), 0, Math.max(0, values.size() - 1)); if (!values.isEmpty()) { String next = values.get(selected).id(); if (!gallerySelection.equals(next)) QuestSounds.play(QuestAudioCue.SELECT); gallerySelection = next; chapterTyped = System.nanoTime(); chapterPage = selected / cardColumns(); changed(); } return true; }
		// Graph keys zoom about the centre by 1.15 or 0.87, refit (268) or focus (70). With a node
		// focused, the four direction codes move focus to the nearest node that way; otherwise
		// they pan by 25 units.
		if (!search.isFocused() && page == Page.GRAPH) { double cx = GX + GW / 2, cy = GY + GH / 2; if (key == 61 || key == 334) { changeZoom(1.15, cx, cy); return true; } if (key == 45 || key == 333) { changeZoom(.87, cx, cy); return true; } if (key == 268) { fitGraph(graphQuests); return true; } if (key == 70) { focusSelected(); return true; } if (key == 263 || key == 262 || key == 265 || key == 264) { if (getFocused() instanceof Node focusedNode) { Node next = nearestNode(focusedNode, key); if (next != null) { QuestSounds.play(progress(next.quest).unlocked() ? QuestAudioCue.SELECT : QuestAudioCue.DENIED); setFocused(next); questId = next.quest.id(); changed(); } return true; } panX += key == 263 ? 25 : key == 262 ? -25 : 0; panY += key == 265 ? 25 : key == 264 ? -25 : 0; return true; } }
		// 267 and 266 scroll the entry by 200 units.
		if (!search.isFocused() && page == Page.JOURNAL && (key == 267 || key == 266)) { setEntryScroll(scroll + (key == 267 ? 1 : -1) * 200f); return true; }
		// With a path row focused, 264 and 265 move to the next or previous row, clamped at the
		// ends, and keep focus on the new row.
		if (!search.isFocused() && page == Page.JOURNAL && (key == 265 || key == 264) && getFocused() instanceof Spot spot && spot.inPath) { var visible = journalPath.points(); int current = -1; for (int i = 0; i < visible.size(); i++) if (visible.get(i).quest().id().equals(spot.pathQuest)) { current = i; break; } if (current >= 0) { QuestBook.Quest quest = visible.get(Math.clamp(current + (key == 264 ? 1 : -1), 0, visible.size() - 1)).quest(); selectEntry(quest, false); for (var listener : children()) if (listener instanceof Spot next && next.inPath && next.pathQuest.equals(quest.id())) { setFocused(next); break; } return true; } return true; }
		return super.keyPressed(key, scan, modifiers);
	}
	private Node nearestNode(Node start, int key) {
		// Looks only at active nodes strictly on the chosen side, then picks the one nearest in
		// layout coordinates by squared distance; null when there are none.
		return nodes.stream().filter(value -> value.active && value != start).filter(value -> switch (key) { case 263 -> value.quest.x() < start.quest.x(); case 262 -> value.quest.x() > start.quest.x(); case 265 -> value.quest.y() < start.quest.y(); default -> value.quest.y() > start.quest.y(); }).min(Comparator.comparingDouble(value -> Math.pow(value.quest.x() - start.quest.x(), 2) + Math.pow(value.quest.y() - start.quest.y(), 2))).orElse(null);
	}

	/**
	 * Button laid out in board units. Its pixel rectangle is fixed when created from ox, oy and u,
	 * which is why every resize rebuilds the Spots.
	 */
	private final class Spot extends AbstractButton {
		/**
		 * hot eases toward 1 while hovered or focused, and last is the time of the previous draw,
		 * used for that easing.
		 */
		final float x0, y0, w0, h0; final Painter painter; final Runnable action; float hot; long last; boolean inEntry, inPath; String pathQuest = "";
		Spot(float x0, float y0, float w0, float h0, String label, Painter painter, Runnable action) { super(Math.round(ox + x0 * u), Math.round(oy + y0 * u), Math.max(1, Math.round(w0 * u)), Math.max(1, Math.round(h0 * u)), QuestTheme.body(label)); this.x0 = x0; this.y0 = y0; this.w0 = w0; this.h0 = h0; this.painter = painter; this.action = action; }
		/**
		 * Only active Spots act. The action is passed to QuestSounds.activate with a check that
		 * the page is unchanged and this screen is still shown.
		 */
		@Override public void onPress() { if (active) { var opened = page; QuestSounds.activate(action, () -> page == opened && minecraft.screen == QuestScreen.this); } }
		@Override public void playDownSound(SoundManager manager) {} // Sounds are played through QuestSounds instead.
		/**
		 * Entry and path Spots respond only inside their clipped areas, so buttons scrolled out of
		 * view cannot be clicked.
		 */
		@Override public boolean isMouseOver(double mouseX, double mouseY) { return super.isMouseOver(mouseX, mouseY) && (!inEntry || by(mouseY) >= BODY_TOP && by(mouseY) <= BODY_BOTTOM) && (!inPath || QuestJournalLayout.PATH.contains(bx(mouseX), by(mouseY))); }
		/**
		 * Focusing a path row scrolls the path just enough to show it, except while build()
		 * restores focus.
		 */
		@Override public void setFocused(boolean value) { super.setFocused(value); if (value && inPath && !restoringFocus) { float oldScroll = pathScroll; pathScroll = journalPath.reveal(pathQuest, pathScroll); if (oldScroll != pathScroll) changed(); } }
		@Override protected boolean clicked(double mouseX, double mouseY) { return isMouseOver(mouseX, mouseY); }
		@Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
			// Path rows entirely outside the path rectangle are not drawn at all.
			if (inPath && (y0 + h0 <= QuestJournalLayout.PATH.y() || y0 >= QuestJournalLayout.PATH.y() + QuestJournalLayout.PATH.height())) return;
			long now = System.nanoTime(); float target = active && (isFocused() || isMouseOver(mouseX, mouseY)) ? 1 : 0;
			if (target > 0) soundState.hover(inPath ? "path:" + pathQuest : "button:" + getMessage().getString());
			// Frame-rate independent easing: at 60 fps the step is 1 − e^(−16 × 0.0167) ≈ 0.23 per
			// frame. Gaps above 0.1 s are capped, and reduced motion jumps straight to the target.
			float step = last == 0 ? 1 : 1 - (float) Math.exp(-Math.min(.1, (now - last) / 1e9) * 16); last = now; hot = QuestMotion.reduced() ? target : hot + (target - hot) * step;
			// Entry and path Spots are clipped to their panels, and the clip is removed before
			// leaving the board transform.
			enter(g); if (inEntry) clip(g, JX + 8, BODY_TOP, JW - 16, BODY_BOTTOM - BODY_TOP); if (inPath) { QuestJournalLayout.Rect rect = QuestJournalLayout.PATH; clip(g, rect.x(), rect.y(), rect.width(), rect.height()); } try { painter.paint(g, x0, y0, w0, h0, hot, active); } finally { if (inEntry || inPath) unclip(g); leave(g); }
		}
		@Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
	}

	/**
	 * A quest circle in the graph. Its pixel box is moved to the camera on every direct paint,
	 * while hit tests use the true circle.
	 */
	private final class Node extends AbstractButton {
		final QuestBook.Quest quest;
		/**
		 * The label text, including status, is what narration reads.
		 */
		Node(QuestBook.Quest quest) { super(0, 0, 10, 10, QuestTheme.body(quest.title() + ". " + quest.subtitle() + ". " + status(quest))); this.quest = quest; position(); }
		/**
		 * A square box around the node plus a 4-unit halo, at least 2 pixels wide.
		 */
		void position() { float halo = nodeRadius(quest) + 4; setX(Math.round(ox + (nodeX(quest) - halo) * u)); setY(Math.round(oy + (nodeY(quest) - halo) * u)); width = Math.max(2, Math.round(2 * halo * u)); height = width; }
		/**
		 * Focusing pans the camera so the node stays at least 40 units inside the viewport.
		 */
		@Override public void setFocused(boolean value) { super.setFocused(value); if (value) { double x = nodeX(quest), y = nodeY(quest), m = 40; if (x < GX + m) panX += GX + m - x; if (x > GX + GW - m) panX += GX + GW - m - x; if (y < GY + m) panY += GY + m - y; if (y > GY + GH - m) panY += GY + GH - m - y; } }
		/**
		 * Locked quests can still be selected, with the denied cue instead of the select cue.
		 */
		@Override public void onPress() { if (!active) return; QuestSounds.play(progress(quest).unlocked() ? QuestAudioCue.SELECT : QuestAudioCue.DENIED); questId = quest.id(); changed(); }
		@Override public void playDownSound(SoundManager manager) {}
		@Override public boolean isMouseOver(double mouseX, double mouseY) {
			// Hidden side quests are never hovered, even while they are still fading.
			if (quest.optional() && !showOptional) return false;
			float x = bx(mouseX), y = by(mouseY);
			// The hit area is the circle plus 4 units, limited to the viewport.
			return graphRect().contains(x, y) && Math.hypot(x - nodeX(quest), y - nodeY(quest)) <= nodeRadius(quest) + 4;
		}
		@Override protected boolean clicked(double mouseX, double mouseY) { return isMouseOver(mouseX, mouseY); }
		/**
		 * Nodes draw nothing as widgets; renderGraph paints them through paint().
		 */
		@Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
		/** Draws this node at its current camera position, optionally reflected in the lake. */
		void paint(GuiGraphics g, float now, boolean reflected) {
			// Only the direct pass moves the widget box; the reflected pass must leave it where
			// the real node is.
			if (!reflected) position();
			// Nodes far outside the viewport are skipped, with a 60-unit margin when labels show
			// so their labels can still reach in.
			float x = nodeX(quest), y = nodeY(quest), radius = nodeRadius(quest); if (!reflected && !graphRect().intersects(x, y, QuestGraphLayout.labels(zoom) ? 60.0 : radius + 12f)) return;
			float appearance = QuestTrace.node(now, x, quest.dependencies().isEmpty());
			// Children of the unlock source start at 35% and rise to full between 1.1 and 1.9 s
			// after the unlock.
			if (!unlockFrom.isEmpty() && quest.dependencies().contains(unlockFrom)) appearance = Math.min(appearance, .35f + .65f * QuestMotion.smooth(QuestMotion.since(unlockStart), 1.10f, 1.90f)); if (appearance <= .004f) return;
			// Hover is checked against the raw mouse position scaled to GUI coordinates, since
			// paint runs outside the widget's own render call.
			boolean hovering = !reflected && active && (isHoveredOrFocused() || isMouseOver(minecraft.mouseHandler.xpos() * QuestScreen.this.width / Math.max(1, minecraft.getWindow().getScreenWidth()), minecraft.mouseHandler.ypos() * QuestScreen.this.height / Math.max(1, minecraft.getWindow().getScreenHeight())));
			boolean selected = !reflected && quest.id().equals(questId);
			// Side quests shrink toward 84% and fade with the side filter, and are skipped once
			// nearly gone.
			boolean optional = quest.optional(); float dismiss = optional ? sideFilter.value(System.nanoTime(), QuestMotion.reduced()) : 1;
			if (dismiss <= .004f) return; int state = starState(quest); QuestRunes.node(g, x, y, Math.max(2, radius * (.84f + .16f * dismiss)), state, optional, selected, hovering, QuestIcons.questGlyph(quest), QuestGraphLayout.icons(zoom), QuestMotion.smooth(appearance, 0, .35f) * dismiss, appearance, !reflected);
			// Unlocked, unfinished main quests get three orbiting sparks.
			if (!reflected && state == 1 && appearance >= 1 && zoom > .45f && !QuestMotion.reduced()) {
				QuestGlow.begin(g); float orbit = QuestMotion.clock();
				// Three sparks 120 degrees apart circle at radius + 9, squashed to 92% vertically,
				// turning with the shared clock.
				for (int i = 0; i < 3; i++) { double angle = orbit * .7 + i * Math.PI * 2 / 3; QuestGlow.dot(x + (float) Math.cos(angle) * (radius + 9), y + (float) Math.sin(angle) * (radius + 9) * .92f, 0, -10233601, .55f * dismiss, 3.4f); }
				QuestGlow.end();
			}
			if (QuestGraphLayout.labels(zoom) || hovering) {
				// The label width follows zoom between 60 and 132 units; completed side quests
				// push the label 3 units lower.
				float size = 9.5f, width = (float) Math.clamp(144 * zoom, 60.0, 132.0); boolean complete = QuestRunes.finished(state); List<FormattedCharSequence> labelLines = QuestType.lines(QuestType.Face.BODY, quest.title(), size, width); float labelY = y + radius + 9 + (complete && optional ? 3 : 0);
				float bodyReveal = QuestMotion.clamp01(appearance * 1.30f - .30f) * dismiss; int colour = QuestRunes.a(state == 3 ? optional ? -6515789 : -5654580 : selected || hovering ? DISPLAY_IVORY : optional ? -2699799 : -2958103, bodyReveal); int labelLineCount = Math.min(2, labelLines.size()); float labelWidth = 0; String[] labelText = new String[labelLineCount]; for (int i = 0; i < labelLineCount; i++) { labelText[i] = QuestType.fit(QuestType.Face.BODY, seq(labelLines.get(i)) + (i == 1 && labelLines.size() > 2 ? "…" : ""), size, 0, width); labelWidth = Math.max(labelWidth, QuestType.width(QuestType.Face.BODY, labelText[i], size, 0)); } boolean claimLabel = state == 4 || state == 5; String claimText = state == 4 ? QuestJournalSkin.text("claim_rewards") : state == 5 ? QuestJournalSkin.text("claimed") : QuestJournalSkin.text("completed"); if (complete || claimLabel) labelWidth = Math.max(labelWidth, QuestType.width(QuestType.Face.DISPLAY, claimText.toUpperCase(java.util.Locale.ROOT), 6, .8f)); QuestGraphLayout.Rect plateRect = new QuestGraphLayout.Rect((int) Math.floor(x - labelWidth / 2 - 3), (int) Math.floor(labelY - 2), (int) Math.ceil(labelWidth + 6), labelLineCount * 13 + 4 + (complete || claimLabel ? 10 : 0)); if (reflected || QuestGraphLayout.reserveLabel(graphRect(), plateRect, graphLabelSpace)) { for (String line : labelText) { QuestType.draw(g, QuestType.Face.BODY, line, x, labelY, size, 0, colour, 0); labelY += 13; } if (complete || claimLabel) QuestType.draw(g, QuestType.Face.DISPLAY, claimText.toUpperCase(java.util.Locale.ROOT), x, labelY + 1, 6, .8f, QuestRunes.a(QuestRunes.hue(state, optional), .90f * bodyReveal), 0); }
			}
			// Recorded for the tooltip, and reported to soundState so hovering a new quest plays
			// the hover cue.
			if (hovering) { hovered = quest; soundState.hover("quest:" + quest.id()); }
		}
		@Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
	}
}
