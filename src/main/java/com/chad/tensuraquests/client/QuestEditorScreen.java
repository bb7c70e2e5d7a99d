/*
 * Provides an in-game admin form for creating, editing and deleting one quest or one chapter of
 * the quest book, working on a mutable draft that is sent to the server through QuestNetwork. Each
 * user action changes the draft and then calls refresh, which reruns init to rebuild every widget
 * from the draft; layoutRows then places or hides the rows for the current scroll offset. Save and
 * delete first compare the server's entry with a baseline copy, then lock the form while tick
 * watches QuestClient.state for a new snapshot that confirms or rejects the request, or gives up
 * after a timeout. An Advanced page mirrors the draft as JSON that can be regenerated from the
 * forms or applied back to them.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;
import com.chad.tensuraquests.network.QuestNetwork;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class QuestEditorScreen extends Screen {
    private static final int INK = 0xFFD9EBFA;
    private static final int MUTED = 0xFF8DA8BE;
    private static final int CYAN = 0xFF62DCFF;
    /**
     * Options for the icon type cycle. iconHelp and the item-only held-item button key off these
     * exact strings.
     */
    private static final String[] ICONS = {"item", "image", "entity", "symbol"};
    /**
     * Options for the objective type cycle. objectives() adds extra rows for item, craft,
     * location, custom and check, and objectiveHelp returns a target hint for each type.
     */
    private static final String[] OBJECTIVE_TYPES = {"item","craft","kill","break","place","advancement","dimension","biome","location","xp","level","stat","check","custom"};
    /**
     * Reward type options. A command reward swaps in a command box, an item reward adds an item ID
     * and NBT, and ep adds a note.
     */
    private static final String[] REWARD_TYPES = {"item","xp","levels","command","ep"};
    private final Screen parent;
    private final boolean chapterMode;
    /**
     * The ID the entry had when it was loaded or last saved, or empty for a new entry. It decides
     * whether the ID field is editable, whether Reload and Delete appear, and which entry a
     * request replaces.
     */
    private String originalId;
    /**
     * Only one of draft and chapter is ever set, by the matching constructor or by a later rebuild
     * in the same mode. chapterMode selects which one every method reads.
     */
    private QuestEditorDraft draft;
    private QuestEditorDraft.ChapterDraft chapter;
    /**
     * page is a tab ID from 0 to 4 that both modes share. scroll and contentHeight are content
     * pixels, and the two selections index the objective and reward lists; each selection is
     * clamped when its page is built.
     */
    private int page, selectedObjective, selectedReward, scroll, contentHeight;
    /**
     * Recomputed by every init. cursor is the running y of the next row, measured from top, and
     * the page builders advance it as they lay rows out.
     */
    private int left, panelWidth, top, bottom, fieldX, fieldWidth, cursor;
    /**
     * Both lists are rebuilt on each init. Rows keep their content y so that scrolling can move
     * them without a rebuild.
     */
    private final List<Row> rows = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();
    private String status = "Changes are saved on the server. Existing IDs are permanent.";
    private boolean error;
    /**
     * Set by any form edit and cleared by a successful save, a reload or a confirmed discard. It
     * drives the Unsaved footer prefix and the close and reload confirmations.
     */
    private boolean dirty;
    /**
     * True from sending a request until tick sees a reply or the timeout. While it is set, key,
     * character and click input is swallowed and the form rows are disabled.
     */
    private boolean pending;
    private boolean pendingDelete;
    /**
     * pendingState and pendingRevision record the snapshot that was current when the request was
     * sent, so tick can tell a reply from the state it started with. saveTick is the game time at
     * that moment, used for the timeout.
     */
    private long pendingRevision;
    private long saveTick;
    /**
     * Advanced-page JSON text. Empty means it must be regenerated from the forms when that page is
     * built. jsonDirty marks hand edits that are not yet applied, and these block saving.
     */
    private String rawJson = "";
    private boolean jsonDirty;
    private QuestSnapshot pendingState;
    /**
     * pendingEntry is the validated entry sent with a save; tick compares it with the server's
     * copy to confirm success. baselineEntry is the server version the form started from, used to
     * detect concurrent changes.
     */
    private Object pendingEntry;
    private Object baselineEntry;
    /**
     * The content y of the icon preview band on the General page, or -1 when the current page has
     * none.
     */
    private int iconPreviewY = -1;

    /** Edit an existing quest or create a new permanent-ID quest with {@code null}. */
    public QuestEditorScreen(Screen parent, QuestBook.Quest existing) {
        super(Component.literal(existing == null ? "Create Quest" : "Edit Quest"));
        this.parent = parent;
        chapterMode = false;
        originalId = existing == null ? "" : existing.id();
        baselineEntry = existing;
        // currentBook() gives an empty book while no client state exists, so a draft can still be
        // built before the first snapshot arrives.
        draft = new QuestEditorDraft(existing, currentBook());
    }

    /**
     * Chapter form constructor, reached through the chapter factory. It leaves the quest draft
     * null.
     */
    private QuestEditorScreen(Screen parent, QuestBook.Chapter existing, boolean chapterMode) {
        super(Component.literal(existing == null ? "Create Chapter" : "Edit Chapter"));
        this.parent = parent;
        this.chapterMode = chapterMode;
        originalId = existing == null ? "" : existing.id();
        baselineEntry = existing;
        chapter = new QuestEditorDraft.ChapterDraft(existing, currentBook());
    }

    public static QuestEditorScreen chapter(Screen parent, QuestBook.Chapter existing) {
        return new QuestEditorScreen(parent, existing, true);
    }

    /**
     * Rebuilds the whole screen from the drafts. refresh calls it after every change, so no widget
     * holds a value that the drafts lack.
     */
    @Override
    protected void init() {
        clearWidgets();
        rows.clear();
        labels.clear();
        clearFocus();
        iconPreviewY = -1;
        // Centers a panel at most 690 pixels wide, with a 12-pixel minimum margin. At width 854
        // this gives left 82, panelWidth 690, fieldX 82 + 139 = 221, and fieldWidth 690 - 139 - 18
        // = 533.
        left = Math.max(12, (width - 690) / 2);
        panelWidth = width - left * 2;
        top = 73;
        // Keeps at least 42 pixels of panel height on very short screens.
        bottom = Math.max(top + 42, height - 62);
        fieldX = left + Math.min(139, panelWidth / 3);
        fieldWidth = Math.max(60, panelWidth - (fieldX - left) - 18);
        addRenderableWidget(button(left, height - 27, 78, "Back", this::onClose));
        // Without edit rights only Back is built and rows stay empty. tick relies on that empty
        // list to refresh just once after the rights are lost.
        if (!canEdit()) {
            status = "Only server owners and administrators can edit the quest book.";
            error = true;
            return;
        }
        if (!originalId.isEmpty()) {
            Button reload = button(left + panelWidth - 98, 24, 98, "Reload entry", this::confirmReload);
            reload.active = !pending;
            reload.setTooltip(Tooltip.create(Component.literal("Load this entry's latest server definition and discard unsaved form edits.")));
            addRenderableWidget(reload);
        }
        // Chapter mode shows three tabs but maps them to the shared page IDs 0, 3 and 4. That way
        // connections() and advanced() serve both modes, and pages 1 and 2 are never reached for
        // chapters.
        String[] names = chapterMode ? new String[] {"General","Connections","Advanced"} : new String[] {"General","Objectives","Rewards","Links / Layout","Advanced"};
        int[] ids = chapterMode ? new int[] {0,3,4} : new int[] {0,1,2,3,4};
        int tabGap = 4;
        // Tabs split the width evenly after the gaps. With panelWidth 690 and five tabs, (690 -
        // 16) / 5 = 134 pixels each.
        int tabWidth = (panelWidth - tabGap * (names.length - 1)) / names.length;
        for (int i = 0; i < names.length; i++) {
            int id = ids[i];
            Button button = button(left + i * (tabWidth + tabGap), 46, tabWidth, names[i], () -> switchPage(id));
            // The button for the current tab is disabled to mark it.
            button.active = id != page;
            addRenderableWidget(button);
        }
        // Content starts 10 pixels below the panel top, and each builder advances cursor past what
        // it adds.
        cursor = 10;
        switch (page) {
            case 0 -> general();
            case 1 -> objectives();
            case 2 -> rewards();
            case 3 -> connections();
            case 4 -> advanced();
            default -> general();
        }
        // contentHeight caps scrolling in layoutRows and sizes the scrollbar in render.
        contentHeight = cursor + 6;
        layoutRows();

        // While a request is pending every form row is disabled, and Save, Delete and Reload are
        // built inactive.
        if (pending) rows.forEach(row -> row.widget().active = false);
        int saveWidth = Math.min(120, panelWidth / 3);
        Button save = button(left + panelWidth - saveWidth, height - 27, saveWidth, pending ? "Saving..." : (chapterMode ? "Save Chapter" : "Save Quest"), this::save);
        save.active = !pending;
        addRenderableWidget(save);
        if (!originalId.isEmpty()) {
            Button delete = button(left + panelWidth - saveWidth - 85, height - 27, 78, "Delete", this::confirmDelete);
            delete.active = !pending;
            addRenderableWidget(delete);
        }
    }

    private void general() {
        heading(chapterMode ? "Chapter identity" : "Quest identity");
        // An existing entry shows its ID read-only because originalId is non-empty; only a new
        // entry can type one.
        field("Stable ID", chapterMode ? chapter.id : draft.id, value -> {
            if (chapterMode) chapter.id = value; else draft.id = value;
        }, "Lowercase identifier: letters, digits, _, -, /, :, .; maximum 128 characters.", 128).setEditable(originalId.isEmpty());
        if (!originalId.isEmpty()) help("This ID is permanent so scripts and saved player progress keep working.");
        field("Title", chapterMode ? chapter.title : draft.title, value -> {
            if (chapterMode) chapter.title = value; else draft.title = value;
        }, "Name shown in the quest journal.", 256);
        field("Subtitle", chapterMode ? chapter.subtitle : draft.subtitle, value -> {
            if (chapterMode) chapter.subtitle = value; else draft.subtitle = value;
        }, "Brief text shown in tooltips and summaries.", 1024);
        if (!chapterMode) {
            List<String> chapters = currentBook().chapters().stream().map(QuestBook.Chapter::id).toList();
            // Both a free text box and a cycle button set the chapter. The cycle reads
            // draft.chapter on each click, so it continues from a typed ID that matches a listed
            // chapter.
            field("Chapter ID", draft.chapter, value -> draft.chapter = value, "Choose which chapter contains this quest.", 128);
            if (chapters.isEmpty()) help("Create a chapter before saving this quest."); else cycle("Choose chapter", () -> draft.chapter, chapters.toArray(String[]::new), value -> draft.chapter = value);
        }
        multiline("Description", chapterMode ? chapter.description : draft.description, value -> {
            if (chapterMode) chapter.description = value; else draft.description = value;
        }, 82, "Instructions, details, and lore. Line breaks are preserved.", 32768);

        heading("Artwork");
        // Changing the type refreshes the page, so the help text, the held-item button and the
        // preview all follow the new type.
        cycle("Icon type", () -> chapterMode ? chapter.iconType : draft.iconType, ICONS, value -> {
            if (chapterMode) chapter.iconType = value; else draft.iconType = value;
        });
        field("Icon value", chapterMode ? chapter.iconValue : draft.iconValue, value -> {
            if (chapterMode) chapter.iconValue = value; else draft.iconValue = value;
        }, "Item/entity ID, resource-pack image path, or supported symbol name.", 256);
        help(iconHelp(chapterMode ? chapter.iconType : draft.iconType));
        // The held-item shortcut appears only for the item icon type, since it stores a registry
        // item ID.
        if ((chapterMode ? chapter.iconType : draft.iconType).equals("item")) {
            rowButton("Use held item as icon", () -> {
                // heldItem returns null and sets an error status when nothing is held; the early
                // return leaves the draft unchanged.
                String item = heldItem();
                if (item == null) return;
                if (chapterMode) chapter.iconValue = item; else draft.iconValue = item;
                changed();
                // refresh rebuilds the boxes so the new value appears. The box responders only
                // push text from box to draft, never back.
                refresh();
            });
        }
        // Reserves a 41-pixel band whose content y render uses to draw the icon preview beside
        // this label.
        iconPreviewY = cursor;
        label("Icon preview", cursor + 12, MUTED);
        cursor += 41;
        if (chapterMode) {
            field("Gallery group", chapter.group, value -> chapter.group = value, "Optional gallery tab, such as Story or Side Stories. Blank uses Chapters. Does not gate progress.", 48);
            field("Seal badge", chapter.badge, value -> chapter.badge = value, "Optional short seal text, such as 0, IX or S. When set, the subtitle is also the chapter heading.", 8);
            field("Background", chapter.background, value -> chapter.background = value, "Optional resource path retained for compatibility. The constellation draws its chapter panels from rune geometry.", 256);
            field("Chapter order", chapter.order, value -> chapter.order = value, "Chapters sort by this whole number. Negative values appear before zero.", 11);
        }
    }

    private void objectives() {
        heading("Objectives \u00b7 " + draft.objectives.size());
        listControls(true);
        if (draft.objectives.isEmpty()) { help("Add an objective to define how players complete this quest."); return; }
        // Keeps the selection inside the list after removals or after a rebuild from JSON. The
        // empty case returned above, so size - 1 is at least 0.
        selectedObjective = Math.clamp(selectedObjective, 0, draft.objectives.size() - 1);
        QuestEditorDraft.ObjectiveDraft objective = draft.objectives.get(selectedObjective);
        help("Editing objective " + (selectedObjective + 1) + " of " + draft.objectives.size() + ". All objectives must be completed.");
        field("Objective ID", objective.id, value -> objective.id = value, "Unique within this quest. Keep it stable after players start progressing.", 128);
        field("Objective title", objective.title, value -> objective.title = value, "Player-facing instruction, for example Gather oak logs.", 256);
        cycle("Objective type", () -> objective.type, OBJECTIVE_TYPES, value -> {
            objective.type = value;
            // Consume applies only to item objectives. Switching to another type clears it, so the
            // hidden toggle cannot leave it set.
            if (!value.equals("item")) objective.consume = false;
        });
        help(objectiveHelp(objective.type));
        field("Target", objective.target, value -> objective.target = value, objectiveHelp(objective.type), 512);
        // The target shortcut is offered only for item and craft, whose targets are item IDs.
        if (objective.type.equals("item") || objective.type.equals("craft")) rowButton("Use held item as target", () -> {
            String item = heldItem();
            if (item == null) return;
            objective.target = item;
            changed();
            refresh();
        });
        field("Required amount", objective.count, value -> objective.count = value, "Whole number of required items, events, levels, or progress units.", 20);
        if (objective.type.equals("item")) toggle("Consume items", objective.consume, value -> objective.consume = value, "Remove submitted items from the player's inventory when submitting this objective.");
        if (objective.type.equals("location")) {
            heading("Location to visit");
            field("Dimension", objective.dimension, value -> objective.dimension = value, "Dimension ID, for example minecraft:overworld.", 256);
            field("X", objective.x, value -> objective.x = value, "World coordinate.", 24);
            field("Y", objective.y, value -> objective.y = value, "World coordinate.", 24);
            field("Z", objective.z, value -> objective.z = value, "World coordinate.", 24);
            field("Radius", objective.radius, value -> objective.radius = value, "Maximum distance from the target position, in blocks. Zero uses the default radius of 8 blocks.", 24);
        }
        if (objective.type.equals("custom")) help("Scripts and commands can advance this objective by its stable ID.");
        if (objective.type.equals("check")) help("The player explicitly checks this task in the quest details screen.");
    }

    private void rewards() {
        heading("Rewards \u00b7 " + draft.rewards.size());
        listControls(false);
        if (draft.rewards.isEmpty()) { help("This quest has no rewards. Add any combination of items, XP, EP, or commands."); return; }
        // Same clamp as for objectives; the empty list returned above.
        selectedReward = Math.clamp(selectedReward, 0, draft.rewards.size() - 1);
        QuestEditorDraft.RewardDraft reward = draft.rewards.get(selectedReward);
        help("Editing reward " + (selectedReward + 1) + " of " + draft.rewards.size() + ". Players receive every configured reward.");
        // A type change refreshes the page and swaps in the command box, the item fields or the EP
        // note. Command and item types both store their text in reward.target.
        cycle("Reward type", () -> reward.type, REWARD_TYPES, value -> reward.type = value);
        field("Display title", reward.title, value -> reward.title = value, "Optional reward name. Empty uses the item's or reward type's name.", 256);
        if (reward.type.equals("command")) {
            multiline("Command", reward.target, value -> reward.target = value, 65, "Command without a leading slash. Placeholders: {player}, {uuid}, {amount}.", 4096);
            help("Commands run as the server when this reward is claimed. Only administrators can configure them.");
        } else if (reward.type.equals("item")) {
            field("Item ID", reward.target, value -> reward.target = value, "Registered item ID, for example minecraft:diamond.", 256);
            rowButton("Use held item as reward", () -> {
                String item = heldItem();
                if (item == null) return;
                reward.target = item;
                changed();
                refresh();
            });
        }
        field("Amount", reward.amount, value -> reward.amount = value, "Items, experience points, levels, or EP. Whole number of at least 1.", 10);
        if (reward.type.equals("item")) multiline("Item NBT", reward.nbt, value -> reward.nbt = value, 75, "Optional SNBT item data. Leave empty for a standard item. The server validates it before saving.", 16384);
        if (reward.type.equals("ep")) help("EP rewards use the Tensura integration when that mod is present.");
    }

    private void connections() {
        heading(chapterMode ? "Chapter progression" : "Progression connections");
        // One box edits chapter or quest prerequisites; only the tooltip wording differs between
        // the modes.
        multiline("Prerequisite IDs", chapterMode ? chapter.dependencies : draft.dependencies, value -> { if (chapterMode) chapter.dependencies = value; else draft.dependencies = value; }, 65, chapterMode ? "Chapter IDs separated by commas or new lines. Required chapters must be completed to unlock this chapter." : "Quest IDs separated by commas or new lines. All required quests must be completed to unlock this quest.", 8192);
        if (chapterMode) help("Available chapter IDs: " + String.join(", ", currentBook().chapters().stream().map(QuestBook.Chapter::id).toList()));
        else help("Connections can cross chapters. Circular dependencies are rejected before saving.");
        // Chapters stop here. Tags, layout and completion rules belong to quests only.
        if (chapterMode) return;
        multiline("Tags", draft.tags, value -> draft.tags = value, 55, "Identifiers separated by commas or new lines. Useful for search, commands, scripts, and future styling.", 4096);
        heading("Quest tree layout");
        field("Horizontal (X)", draft.x, value -> draft.x = value, "Quest node canvas position. Main-story nodes can share the same Y coordinate.", 24);
        field("Vertical (Y)", draft.y, value -> draft.y = value, "Use positive or negative Y to branch side quests away from the main path.", 24);
        help("Place main-story nodes along the middle row and optional branches above or below it.");
        heading("Completion rules");
        toggle("Optional quest", draft.optional, value -> draft.optional = value, "Side quest: excluded from mandatory chapter completion.");
        toggle("Automatic complete", draft.autoComplete, value -> draft.autoComplete = value, "When on, satisfying all objectives completes the quest. Rewards still require an explicit claim.");
        toggle("Repeatable quest", draft.repeatable, value -> draft.repeatable = value, "Starts another attempt after completion and the configured cooldown. Each completed attempt keeps its own unclaimed rewards.");
        toggle("Team-wide rewards", draft.teamWideRewards, value -> draft.teamWideRewards = value, "Off by default: every member claims individually. When on, the first claim pays this completion once for the whole progression scope. Changes affect future completions.");
        // The cooldown row shows only for repeatable quests. Its value stays in the draft when
        // repeat is turned off.
        if (draft.repeatable) {
            field("Cooldown (ticks)", draft.cooldown, value -> draft.cooldown = value, "20 ticks = 1 second. The cooldown prevents immediately repeating the same quest.", 20);
            help("Minimum interval: 1 second. Examples: 1200 = 1 minute; 72000 = 1 hour; 1728000 = 24 hours.");
        }
    }

    private void advanced() {
        heading("Advanced JSON \u00b7 optional");
        help("The forms cover every property. JSON is available for copying, importing, or bulk editing this single entry.");
        // JSON is regenerated only after changed() has cleared it, so unapplied hand edits survive
        // rebuilds of this page. If a form value fails conversion, rawJson stays empty and the
        // error appears instead.
        if (rawJson.isEmpty()) {
            try {
                rawJson = QuestBook.GSON.toJson(chapterMode ? chapter.value() : draft.value());
            } catch (RuntimeException ex) {
                status = "Fix invalid form values before generating JSON: " + message(ex);
                error = true;
            }
        }
        // Edits here set jsonDirty. changed() also runs, but it keeps rawJson because page 4 is
        // current.
        multiline("Entry JSON", rawJson, value -> {
            rawJson = value;
            jsonDirty = true;
        }, Math.max(95, Math.min(210, bottom - top - 110)), "Apply JSON to import it into the forms. Save sends the current forms to the server.", 1_000_000);
        rowButton("Apply JSON to forms", this::applyJson);
        // Overwrites any hand edits with JSON from the current drafts and clears the unapplied
        // flag.
        rowButton("Regenerate from forms", () -> {
            try {
                rawJson = QuestBook.GSON.toJson(chapterMode ? chapter.value() : draft.value());
                jsonDirty = false;
                status = "JSON regenerated from the current form values.";
                error = false;
                refresh();
            }
            catch (RuntimeException ex) { fail(ex); }
        });
    }

    private void listControls(boolean objectives) {
        int count = objectives ? draft.objectives.size() : draft.rewards.size();
        // The selection is captured at build time. The buttons then change the live fields, and
        // refresh rebuilds the row.
        int selection = objectives ? selectedObjective : selectedReward;
        int gap = 5;
        // Four equal buttons share panelWidth - 24 minus three 5-pixel gaps. At 690 that is (690 -
        // 24 - 15) / 4 = 162 pixels each.
        int width = (panelWidth - 24 - gap * 3) / 4;
        rowButtonAt(left + 10, cursor, width, "Previous", () -> { if (objectives) selectedObjective--; else selectedReward--; refresh(); }).active = selection > 0;
        rowButtonAt(left + 10 + width + gap, cursor, width, "Next", () -> { if (objectives) selectedObjective++; else selectedReward++; refresh(); }).active = selection + 1 < count;
        rowButtonAt(left + 10 + (width + gap) * 2, cursor, width, "+ Add", () -> {
            // A new entry is appended and selected at once, so the form switches to editing it.
            if (objectives) { draft.addObjective(); selectedObjective = draft.objectives.size() - 1; }
            else { draft.rewards.add(new QuestEditorDraft.RewardDraft(null)); selectedReward = draft.rewards.size() - 1; }
            changed();
            refresh();
        });
        rowButtonAt(left + 10 + (width + gap) * 3, cursor, width, "Remove", () -> {
            // After a removal the selection steps back one, or stays at 0 when the first entry
            // went. Remove is disabled on an empty list.
            if (objectives) { draft.objectives.remove(selectedObjective); selectedObjective = Math.max(0, selectedObjective - 1); }
            else { draft.rewards.remove(selectedReward); selectedReward = Math.max(0, selectedReward - 1); }
            changed();
            refresh();
        }).active = count > 0;
        cursor += 29;
    }

    private EditBox field(String label, String value, Consumer<String> setter, String tooltip, int max) {
        EditBox box = new EditBox(font, fieldX, top + cursor, fieldWidth, 20, Component.literal(label));
        box.setMaxLength(max);
        // The value is set before the responder is attached, so filling the box during a rebuild
        // does not mark the form dirty.
        box.setValue(value == null ? "" : value);
        box.setTextColor(INK);
        box.setTextColorUneditable(MUTED);
        box.setTooltip(Tooltip.create(Component.literal(tooltip)));
        // Each keystroke writes through to the draft and marks it dirty. The draft is the only
        // copy that survives the next rebuild.
        box.setResponder(text -> { setter.accept(text); changed(); });
        // The label sits 6 pixels down to line up with the 20-pixel box, and each field row takes
        // 28 pixels.
        label(label, cursor + 6, INK);
        addRow(box, cursor);
        cursor += 28;
        return box;
    }

    private void multiline(String label, String value, Consumer<String> setter, int height, String tooltip, int maxLength) {
        MultiLineEditBox box = new MultiLineEditBox(font, fieldX, top + cursor, fieldWidth, height, Component.literal(tooltip), Component.literal(label));
        box.setCharacterLimit(maxLength);
        // Same ordering as in field: the value is filled before the listener exists. The row takes
        // the caller's height plus 10 pixels.
        box.setValue(value == null ? "" : value);
        box.setValueListener(text -> { setter.accept(text); changed(); });
        box.setTooltip(Tooltip.create(Component.literal(tooltip)));
        label(label, cursor + 6, INK);
        addRow(box, cursor);
        cursor += height + 10;
    }

    /**
     * An unknown or empty current value has index -1, so the first click picks the first option.
     * The last option wraps to the first. An empty option array changes nothing. The value must
     * not be null. The value is read again on each click, so a chapter ID typed since the last
     * rebuild counts.
     */
    private void cycle(String label, Supplier<String> value, String[] values, Consumer<String> setter) {
        rowButtonAt(fieldX, cursor, fieldWidth, value.get().isEmpty() ? "Choose..." : value.get(), () -> {
            int current = -1;
            // If an option appears twice, the last matching index is used.
            for (int i = 0; i < values.length; i++) if (values[i].equals(value.get())) current = i;
            if (values.length == 0) return;
            setter.accept(values[(current + 1) % values.length]);
            changed();
            refresh();
        }).setTooltip(Tooltip.create(Component.literal("Click to choose the next value.")));
        label(label, cursor + 6, INK);
        cursor += 28;
    }

    private void toggle(String label, boolean value, Consumer<Boolean> setter, String tooltip) {
        // The button captures value when it is built. That stays correct because every click
        // refreshes, which rebuilds the button from the new draft value.
        rowButtonAt(fieldX, cursor, fieldWidth, value ? "Enabled" : "Disabled", () -> {
            setter.accept(!value);
            changed();
            refresh();
        }).setTooltip(Tooltip.create(Component.literal(tooltip)));
        label(label, cursor + 6, INK);
        cursor += 28;
    }

    /**
     * Headings take 23 pixels, and render draws a rule line beneath them.
     */
    private void heading(String value) { labels.add(new Label(value, left + 10, cursor + 4, CYAN, true)); cursor += 23; }
    private void help(String value) {
        // Wraps the text to the panel width less 32 pixels. Each line is stored as plain text by
        // collecting its code points, so any styling is dropped. Lines are lineHeight + 3 apart,
        // with 7 more pixels after the block.
        for (FormattedCharSequence line : font.split(Component.literal(value), panelWidth - 32)) {
            StringBuilder text = new StringBuilder();
            line.accept((index, style, codePoint) -> { text.appendCodePoint(codePoint); return true; });
            labels.add(new Label(text.toString(), left + 10, cursor, MUTED, false));
            cursor += font.lineHeight + 3;
        }
        cursor += 7;
    }

    private void label(String value, int y, int color) {
        // Trims the label to the gap left of the fields so it cannot overlap them. When fieldX -
        // left is 139, the label gets 122 pixels.
        labels.add(new Label(font.plainSubstrByWidth(value, fieldX - left - 17), left + 10, y, color, false));
    }

    /**
     * rowButtonAt does not advance cursor. That lets listControls put four buttons on one line and
     * advance once.
     */
    private void rowButton(String label, Runnable action) { rowButtonAt(fieldX, cursor, fieldWidth, label, action); cursor += 27; }
    private Button rowButtonAt(int x, int y, int width, String label, Runnable action) {
        Button button = button(x, top + y, width, label, action);
        addRow(button, y);
        return button;
    }
    /**
     * Every scrolling widget must go through here, or layoutRows would never move or hide it.
     */
    private void addRow(AbstractWidget widget, int y) { addRenderableWidget(widget); rows.add(new Row(widget, y)); }

    private void layoutRows() {
        // Clamps scroll to the overflow. Content 500 pixels tall in a 400-pixel panel allows 0 to
        // 100, and content that fits allows only 0.
        scroll = Math.clamp(scroll, 0, Math.max(0, contentHeight - (bottom - top)));
        for (Row row : rows) {
            AbstractWidget widget = row.widget();
            widget.setY(top + row.y() - scroll);
            // A row shows only if it lies fully inside the panel with a 3-pixel margin. Partly
            // visible rows are hidden rather than clipped.
            widget.visible = widget.getY() >= top + 3 && widget.getBottom() <= bottom - 3;
            // A hidden row loses focus so that key presses cannot edit a box the user cannot see.
            if (!widget.visible && widget.isFocused()) {
                widget.setFocused(false);
                if (getFocused() == widget) clearFocus();
            }
        }
    }

    /**
     * Marks the form as having unsaved edits. Outside the Advanced page it also drops the JSON
     * text, so that text is regenerated from the new form values; on page 4 the JSON box's own
     * edits keep it.
     */
    private void changed() {
        dirty = true;
        if (page != 4) {
            rawJson = "";
            jsonDirty = false;
        }
    }
    /**
     * Switching tabs starts the new page at the top.
     */
    private void switchPage(int value) { if (value == page) return; page = value; scroll = 0; refresh(); }
    private void refresh() { init(); }

    /**
     * Copies the current book with the edited entry in place of the one stored under originalId,
     * or appended when the entry is new, and returns the result of QuestBook.validate on the whole
     * book. A new entry whose ID already exists throws instead of replacing it. Only the argument
     * for the current mode is read.
     */
    private QuestBook candidate(QuestBook.Quest quest, QuestBook.Chapter chapter) {
        QuestBook current = currentBook();
        List<QuestBook.Quest> quests = new ArrayList<>(current.quests());
        // Works on copies of the lists, so removeIf and add never touch the live book.
        List<QuestBook.Chapter> chapters = new ArrayList<>(current.chapters());
        if (chapterMode) {
            if (originalId.isEmpty() && chapters.stream().anyMatch(entry -> entry.id().equals(chapter.id())))
                throw new IllegalArgumentException("A chapter with ID " + chapter.id() + " already exists.");
            chapters.removeIf(entry -> entry.id().equals(originalId));
            chapters.add(chapter);
        } else {
            if (originalId.isEmpty() && quests.stream().anyMatch(entry -> entry.id().equals(quest.id())))
                throw new IllegalArgumentException("A quest with ID " + quest.id() + " already exists.");
            quests.removeIf(entry -> entry.id().equals(originalId));
            quests.add(quest);
        }
        return QuestBook.validate(new QuestBook(current.schemaVersion(), chapters, quests));
    }

    /**
     * Parses the JSON as one entry, rejects a renamed ID, validates the entry inside a candidate
     * book, and rebuilds the draft from the validated book's copy. Gson returns null for empty
     * input, and the null checks turn that into a message. On success the form is marked dirty and
     * jumps to General. On failure the draft stays as it was and the error is shown.
     */
    private void applyJson() {
        try {
            if (chapterMode) {
                QuestBook.Chapter imported = QuestBook.GSON.fromJson(rawJson, QuestBook.Chapter.class);
                if (imported == null) throw new IllegalArgumentException("JSON must contain a chapter object.");
                permanentId(imported.id());
                QuestBook book = candidate(null, imported);
                chapter = new QuestEditorDraft.ChapterDraft(book.chapter(imported.id()), book);
            } else {
                QuestBook.Quest imported = QuestBook.GSON.fromJson(rawJson, QuestBook.Quest.class);
                if (imported == null) throw new IllegalArgumentException("JSON must contain a quest object.");
                permanentId(imported.id());
                QuestBook book = candidate(imported, null);
                draft = new QuestEditorDraft(book.quest(imported.id()), book);
            }
            dirty = true;
            jsonDirty = false;
            status = "JSON applied to the forms. Review the fields and save when ready.";
            error = false;
            page = 0;
            scroll = 0;
            refresh();
        } catch (RuntimeException ex) { fail(ex); }
    }

    /**
     * New entries may take any ID, but existing ones must keep originalId.
     */
    private void permanentId(String id) {
        if (!originalId.isEmpty() && !originalId.equals(id))
            throw new IllegalArgumentException("Existing IDs cannot be renamed. Create a new entry with the new ID instead.");
    }

    /**
     * Checks in order: no request pending and edit rights held; server entry unchanged; no
     * unapplied JSON; entry valid within the whole book; serialized size within limit. Only then
     * is it sent. If any check throws, the catch clears pending, shows the message and rebuilds.
     */
    private void save() {
        if (pending || !canEdit()) return;
        try {
            assertUnchanged();
            if (jsonDirty) throw new IllegalArgumentException("Apply the edited JSON to the forms before saving.");
            Object saved = chapterMode ? saveChapter() : saveQuest();
            String value = QuestBook.GSON.toJson(saved);
            // The limit counts UTF-8 bytes of the serialized entry, so multibyte characters count
            // more than once.
            if (value.getBytes(StandardCharsets.UTF_8).length > 28_000) throw new IllegalArgumentException("This entry exceeds the 28 KB save limit. Shorten its description or split it into quests.");
            // Kept so that tick can compare it with the entry the server returns.
            pendingEntry = saved;
            startRequest(false);
            // originalId is empty for a new entry and is otherwise the ID being replaced.
            QuestNetwork.request(chapterMode ? "upsert_chapter" : "upsert_quest", originalId, value);
            status = "Saving and validating on the server...";
            error = false;
            refresh();
        } catch (RuntimeException ex) { pending = false; fail(ex); refresh(); }
    }

    /**
     * Returns the validated book's copy of the chapter, so the entry kept for comparison in tick
     * is the one after validation.
     */
    private Object saveChapter() {
        QuestBook.Chapter edited = chapter.value();
        permanentId(edited.id());
        return candidate(null, edited).chapter(edited.id());
    }

    /**
     * Same as saveChapter, for a quest.
     */
    private Object saveQuest() {
        QuestBook.Quest edited = draft.value();
        permanentId(edited.id());
        return candidate(edited, null).quest(edited.id());
    }

    /**
     * Checks for server changes before showing the confirmation and again after it, since the
     * state can change while the dialog is open. Edit rights are also checked again on confirm.
     */
    private void confirmDelete() {
        if (pending || originalId.isEmpty()) return;
        try { assertUnchanged(); } catch (RuntimeException ex) { fail(ex); return; }
        minecraft.setScreen(new ConfirmScreen(confirmed -> {
            minecraft.setScreen(this);
            if (confirmed && canEdit()) {
                try {
                    assertUnchanged();
                    startRequest(true);
                    QuestNetwork.request(chapterMode ? "delete_chapter" : "delete_quest", originalId, "");
                    status = "Deleting on the server...";
                    error = false;
                    refresh();
                } catch (RuntimeException ex) { pending = false; fail(ex); refresh(); }
            }
        }, Component.literal(chapterMode ? "Delete this chapter?" : "Delete this quest?"),
                Component.literal("Delete " + originalId + " from the quest book? The server rejects deletion if other entries still depend on it."),
                Component.literal("Delete"), Component.literal("Keep")));
    }

    /**
     * Both callers check canEdit first, and canEdit requires a non-null state, so
     * snapshot.revision() can be read here. saveTick is 0 without a level, and the timeout in tick
     * only runs when a level exists.
     */
    private void startRequest(boolean delete) {
        QuestSnapshot snapshot = QuestClient.state;
        pending = true;
        pendingDelete = delete;
        pendingState = snapshot;
        pendingRevision = snapshot.revision();
        saveTick = minecraft.level == null ? 0 : minecraft.level.getGameTime();
    }

    @Override
    public void tick() {
        QuestSnapshot current = QuestClient.state;
        // Losing edit rights drops any pending request and rebuilds once into the read-only
        // layout. After that rows is empty, so this step does not repeat.
        if (!canEdit() && !rows.isEmpty()) {
            pending = false;
            refresh();
        }
        if (current == null) return;
        if (!pending) return;
        String message = current.message() == null ? "" : current.message();
        // A rejection can arrive without a revision bump, so it is detected by its message prefix.
        boolean rejected = message.startsWith("Quest edit rejected: ") || message.startsWith("Quest action failed.");
        // A reply is a new snapshot object that either changes the revision or carries a rejection
        // message. The same object means nothing has arrived yet.
        if (current != pendingState && (current.revision() != pendingRevision || rejected)) {
            pending = false;
            String id = chapterMode ? chapter.id.trim() : draft.id.trim();
            Object result = chapterMode ? current.book().chapter(id) : current.book().quest(id);
            // Success needs a higher revision plus, for a save, the server's entry equal to the
            // one sent, or for a delete, the entry gone. Example: a save sent at revision 7
            // succeeds on a revision 8 snapshot holding an equal quest; a revision 8 snapshot with
            // a different quest reports a rejection.
            boolean success = current.revision() > pendingRevision
                    && (pendingDelete ? result == null : java.util.Objects.equals(result, pendingEntry));
            // A non-blank server message is shown in preference to the generic success or failure
            // text.
            status = current.message() != null && !current.message().isBlank()
                    ? current.message()
                    : success ? "Saved successfully." : "The server rejected this change.";
            error = !success;
            if (success) {
                // A successful delete leaves the editor. dirty is cleared first so nothing asks to
                // discard.
                if (pendingDelete) { dirty = false; minecraft.setScreen(parent); return; }
                // After a save, the saved ID becomes permanent. The draft and the baseline are
                // rebuilt from the server's copy, so later saves check against it.
                originalId = chapterMode ? chapter.id.trim() : draft.id.trim();
                baselineEntry = result;
                if (chapterMode) chapter = new QuestEditorDraft.ChapterDraft(current.book().chapter(originalId), current.book()); else draft = new QuestEditorDraft(current.book().quest(originalId), current.book());
                rawJson = "";
                jsonDirty = false;
                dirty = false;
            }
            refresh();
        } else if (minecraft.level != null && minecraft.level.getGameTime() - saveTick > 200) {
            pending = false;
            status = "No save response received. Reload the journal to check the server state before retrying.";
            error = true;
            refresh();
        }
    }

    private void fail(RuntimeException ex) { status = message(ex); error = true; }
    /**
     * New entries have nothing to compare. Otherwise the server's entry under originalId must
     * equal baselineEntry, and a deleted entry, which reads as null, also fails.
     */
    private void assertUnchanged() {
        if (originalId.isEmpty()) return;
        Object current = chapterMode ? currentBook().chapter(originalId) : currentBook().quest(originalId);
        if (!java.util.Objects.equals(current, baselineEntry))
            throw new IllegalArgumentException("This entry changed on the server while you edited it. Choose Reload entry before saving or deleting.");
    }
    /**
     * Falls back to the exception class name when there is no usable message.
     */
    private static String message(Throwable throwable) { String m = throwable.getMessage(); return m == null || m.isBlank() ? "Invalid entry: " + throwable.getClass().getSimpleName() : m; }

    /**
     * Replaces the draft and the baseline with the server's current entry. With unsaved edits a
     * confirmation comes first, and its callback returns to this screen before reloading. If the
     * entry was deleted on the server, the form stays as it was and shows an error.
     */
    private void confirmReload() {
        if (pending) return;
        Runnable reload = () -> {
            QuestBook book = currentBook();
            Object entry = chapterMode ? book.chapter(originalId) : book.quest(originalId);
            if (entry == null) { status = "This entry was deleted on the server. Return to the journal to create a new entry."; error = true; return; }
            baselineEntry = entry;
            if (chapterMode) chapter = new QuestEditorDraft.ChapterDraft((QuestBook.Chapter) entry, book); else draft = new QuestEditorDraft((QuestBook.Quest) entry, book);
            rawJson = "";
            jsonDirty = false;
            dirty = false;
            status = "Latest server definition loaded.";
            error = false;
            refresh();
        };
        if (!dirty) { reload.run(); return; }
        minecraft.setScreen(new ConfirmScreen(confirmed -> { minecraft.setScreen(this); if (confirmed) reload.run(); },
                Component.literal("Reload this entry?"), Component.literal("This discards the unsaved form edits and loads the server's current version."),
                Component.literal("Reload"), Component.literal("Keep editing")));
    }

    @Override
    public void onClose() {
        // Leaving while a request is pending is refused, because only this screen's tick handles
        // the reply.
        if (pending) { status = "Wait for the server's save response before leaving."; error = true; return; }
        if (dirty) {
            minecraft.setScreen(new ConfirmScreen(confirmed -> {
                // Confirming the discard clears dirty before leaving; declining returns to this
                // editor.
                if (confirmed) { dirty = false; minecraft.setScreen(parent); }
                else minecraft.setScreen(this);
            }, Component.literal("Discard unsaved changes?"), Component.literal("Your edits have not been saved to the server."),
                    Component.literal("Discard"), Component.literal("Keep editing")));
            return;
        }
        minecraft.setScreen(parent);
    }

    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        // While a request is pending every key is consumed, and only key 256 reaches onClose,
        // which then only shows the pending message. Otherwise key 83 with Control saves.
        if (pending) { if (key == 256) onClose(); return true; }
        if (key == 83 && hasControlDown()) { save(); return true; }
        return super.keyPressed(key, scan, modifiers);
    }
    /**
     * While a request is pending, typing and clicks are swallowed before they reach any widget,
     * including Back.
     */
    @Override public boolean charTyped(char ch, int modifiers) { return pending || super.charTyped(ch, modifiers); }
    @Override public boolean mouseClicked(double x, double y, int button) { return pending || super.mouseClicked(x, y, button); }
    /**
     * Widgets get the wheel first. Otherwise, inside the panel, each notch moves 27 pixels, about
     * one button row, and scrolling up lowers the offset. Only positions are updated; nothing is
     * rebuilt.
     */
    @Override public boolean mouseScrolled(double x, double y, double amountX, double amountY) {
        if (super.mouseScrolled(x, y, amountX, amountY)) return true;
        if (x < left || x > left + panelWidth || y < top || y > bottom) return false;
        scroll -= (int) (amountY * 27);
        layoutRows();
        return true;
    }
    @Override public boolean isPauseScreen() { return false; }
    /**
     * Left empty; render paints its own background through QuestTheme.
     */
    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        QuestTheme.background(graphics, width, height);
        graphics.drawString(font, QuestTheme.display("TENSURA  /  QUEST AUTHORING"), left, 8, CYAN, false);
        graphics.drawString(font, QuestTheme.heading(getTitle().getString()), left, 24, INK, false);
        graphics.drawString(font, "ADMIN", left + panelWidth - font.width("ADMIN"), 10, MUTED, false);
        QuestTheme.panel(graphics, left, top, panelWidth, bottom - top);
        // Labels and the icon preview are clipped to the panel interior. Widgets are drawn later
        // by super.render and are hidden by layoutRows instead of being clipped.
        graphics.enableScissor(left + 1, top + 1, left + panelWidth - 1, bottom - 1);
        for (Label label : labels) {
            int y = top + label.y() - scroll;
            // Labels wholly outside the panel are skipped, and partly visible ones are cut by the
            // scissor.
            if (y + font.lineHeight >= top && y <= bottom) {
                if (label.heading()) graphics.fill(left + 10, y + 14, left + panelWidth - 14, y + 15, 0xFF1D3D55);
                graphics.drawString(font, label.heading() ? QuestTheme.display(label.text()) : Component.literal(label.text()), label.x(), y, label.color(), false);
            }
        }
        if (iconPreviewY >= 0) {
            int iconY = top + iconPreviewY - scroll;
            // The preview is drawn only when its 36-pixel band lies fully inside the panel.
            if (iconY >= top && iconY + 36 <= bottom) {
                String type = chapterMode ? chapter.iconType : draft.iconType;
                String value = chapterMode ? chapter.iconValue : draft.iconValue;
                QuestIcons.draw(graphics, new QuestBook.Icon(type, value), fieldX + 20, iconY + 18, 27, CYAN);
                // Entity icons that QuestIcons.supportedEntity rejects get a note beside the
                // preview.
                if (type.equals("entity") && !QuestIcons.supportedEntity(value))
                    graphics.drawString(font, "Face unavailable \u00b7 uses a seal", fieldX + 42, iconY + 13, MUTED, false);
            }
        }
        graphics.disableScissor();
        // The handle is proportional to the visible share. For a 400-pixel panel and 800 pixels of
        // content, the track is 388, the handle max(15, 388 * 400 / 800) = 194, and at the full
        // scroll of 400 the handle sits at top + 6 + 194.
        if (contentHeight > bottom - top) {
            int trackHeight = bottom - top - 12;
            int handleHeight = Math.max(15, trackHeight * (bottom - top) / contentHeight);
            int handleY = top + 6 + (trackHeight - handleHeight) * scroll / Math.max(1, contentHeight - (bottom - top));
            graphics.fill(left + panelWidth - 5, top + 6, left + panelWidth - 3, bottom - 6, 0xFF18364C);
            graphics.fill(left + panelWidth - 5, handleY, left + panelWidth - 3, handleY + handleHeight, 0xFF64BFDC);
        }
        // The footer shows at most two wrapped lines, tinted red on error. Hovering the footer
        // band shows the full text as a tooltip.
        String footer = (dirty ? "Unsaved \u00b7 " : "") + status;
        List<FormattedCharSequence> wrapped = font.split(Component.literal(footer), panelWidth);
        for (int i = 0; i < Math.min(2, wrapped.size()); i++) graphics.drawString(font, wrapped.get(i), left, height - 55 + i * (font.lineHeight + 1), error ? 0xFFFF979B : MUTED, false);
        if (mouseX >= left && mouseX <= left + panelWidth && mouseY >= height - 57 && mouseY < height - 30) setTooltipForNextRenderPass(Component.literal(footer));
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Every button on this screen is an EditorButton with a display-styled label.
     */
    private static Button button(int x, int y, int width, String label, Runnable action) {
        return new EditorButton(x, y, width, QuestTheme.display(label), button -> action.run());
    }

    /**
     * y is content-relative; layoutRows adds top and subtracts scroll to place the widget.
     */
    private record Row(AbstractWidget widget, int y) {}
    private record Label(String text, int x, int y, int color, boolean heading) {}

    /**
     * Draws a 1-pixel outline as four thin fills.
     */
    private static void border(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color); graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y, x + 1, y + height, color); graphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Fixed at 20 pixels high. It draws a dark fill, a border and a left accent bar whose colors
     * follow the hover and active states, with muted text when inactive.
     */
    private static final class EditorButton extends Button {
        EditorButton(int x, int y, int width, Component label, OnPress action) { super(x, y, width, 20, label, action, DEFAULT_NARRATION); }
        @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = isHoveredOrFocused();
            graphics.fill(getX(), getY(), getRight(), getBottom(), hovered && active ? 0xFF163E5B : 0xFF0B1B2E);
            border(graphics, getX(), getY(), getWidth(), getHeight(), hovered && active ? CYAN : active ? 0xFF4A7596 : 0xFF274258);
            graphics.fill(getX() + 2, getY() + 2, getX() + 3, getBottom() - 2, active ? 0xFF53B9E6 : 0xFF284661);
            renderScrollingString(graphics, Minecraft.getInstance().font, 4, active ? INK : MUTED);
        }
    }

    /**
     * Any type other than image, entity or symbol gets the item hint.
     */
    private static String iconHelp(String type) {
        return switch (type) {
            case "image" -> "Image: resource-pack texture, for example tensura_quests:textures/gui/icons/slime.png.";
            case "entity" -> "Entity: registered entity ID, for example minecraft:slime. Supported entities use a face or portrait.";
            case "symbol" -> "Symbol: book, sprout, tree, tools, star, crown, slime, mountain, shield, vial, or scroll.";
            default -> "Item: registered item ID, for example minecraft:book or minecraft:diamond.";
        };
    }

    /**
     * check, and any type not listed here, gets the manual checklist hint.
     */
    private static String objectiveHelp(String type) {
        return switch (type) {
            case "item" -> "Item ID or #item_tag, for example minecraft:oak_log or #minecraft:logs. Inventory is checked automatically; consuming tasks are submitted manually.";
            case "craft" -> "Crafted item ID or #item_tag. Counts new crafting events while the quest is unlocked.";
            case "kill" -> "Entity ID or #entity_type_tag, for example minecraft:zombie. Counts the player's kills.";
            case "break" -> "Block ID or #block_tag, for example minecraft:stone. Counts blocks broken.";
            case "place" -> "Block ID or #block_tag, for example minecraft:oak_planks. Counts blocks placed.";
            case "advancement" -> "Advancement ID, for example minecraft:story/mine_stone. Amount is normally 1.";
            case "dimension" -> "Dimension ID, for example minecraft:the_nether. Completes when the player enters it.";
            case "biome" -> "Biome ID or #biome_tag, for example minecraft:forest. Completes when the player visits it.";
            case "location" -> "Target is optional. Configure dimension, coordinates, and radius below. Amount is normally 1.";
            case "xp" -> "Target is unused. Required amount is the player's experience points.";
            case "level" -> "Target is unused. Required amount is the player's experience level.";
            case "stat" -> "Minecraft stat ID, for example minecraft:jump. Required amount is the statistic value.";
            case "custom" -> "Custom event ID for external scripts or commands. Required amount is cumulative progress.";
            default -> "Manual checklist task. Target is unused and amount is normally 1.";
        };
    }

    /**
     * Requires client state flagged admin, a player in creative mode and permission level 2. It is
     * checked on init, on save, on delete confirmation and on every tick.
     */
    private static boolean canEdit() { return QuestClient.state != null && QuestClient.state.admin()
            && Minecraft.getInstance().player != null && Minecraft.getInstance().player.isCreative()
            && Minecraft.getInstance().player.hasPermissions(2); }

    /**
     * Returns the main-hand item's registry ID as text, or null with an error status when there is
     * no player or the hand is empty. On success it clears the error flag but keeps the old status
     * text.
     */
    private String heldItem() {
        if (minecraft.player == null || minecraft.player.getMainHandItem().isEmpty()) {
            status = "Hold the item in your main hand, then choose this button.";
            error = true;
            return null;
        }
        error = false;
        return BuiltInRegistries.ITEM.getKey(minecraft.player.getMainHandItem().getItem()).toString();
    }

    /**
     * Gives an empty book at the current schema while no client state exists, so ID lists and
     * validation still work.
     */
    private static QuestBook currentBook() { return QuestClient.state == null ? new QuestBook(QuestBook.SCHEMA, List.of(), List.of()) : QuestClient.state.book(); }
}
