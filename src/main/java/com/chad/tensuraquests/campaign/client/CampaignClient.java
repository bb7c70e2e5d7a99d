/*
 * Hooks campaign behaviour into the quest client. init registers a provider under
 * CampaignSupport.ID whose tick, clear, action, objective-icon and entity-fallback callbacks route
 * to this class. Tracking runs only while a level, a player and a book holding quest "t_journal"
 * exist. On every tenth such tick, tick samples the open screen and the waypoint count, and seen
 * sends each tutorial id as a "twom:tutorial" request at most once per level. SENT, world, ticks
 * and waypoints are shared static state, reset by clear and by a level change. action maps a quest
 * to a labelled Action, and perform sends it and closes the screen.
 */
package com.chad.tensuraquests.campaign.client;

import com.chad.tensuraquests.campaign.CampaignSupport;
import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensuraquests.client.QuestClientExtensions;
import com.chad.tensuraquests.client.QuestEntityModels;
import com.chad.tensuraquests.client.QuestScreen;
import com.chad.tensuraquests.compat.QuestReflection;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.network.QuestNetwork;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

public final class CampaignClient {
    /**
     * Tutorial ids already reported for the current level, which lets seen send each id once until
     * clear or a level change empties the set.
     */
    private static final Set<String> SENT = new HashSet<>();
    /**
     * world is the last level object seen, compared by identity. ticks counts ticks that passed
     * the gate in tick. waypoints is the last waypoint count, where -1 means no baseline yet.
     */
    private static Object world; private static int ticks, waypoints = -1;
    private CampaignClient(){}

    public static void init() {
        QuestClientExtensions.register(CampaignSupport.ID, new QuestClientExtensions.Provider() {
        @Override public void tick(){ CampaignClient.tick(); }
        @Override public void clear(){ CampaignClient.clear(); }
        @Override public QuestClientExtensions.Action action(QuestBook.Quest quest) {
            // Actions are offered only while a snapshot is loaded and its book has quest
            // "t_journal"; tick uses the same gate.
            if (QuestClient.state == null || QuestClient.state.book().quest("t_journal")==null) return null;
            var action = CampaignClient.action(quest);
            // The campaign Action is wrapped in the extension Action, keeping its label and
            // deferring perform until the runnable runs.
            return action == null ? null : new QuestClientExtensions.Action(action.label(), ()->CampaignClient.perform(action));
        }
        @Override public QuestBook.Icon objectiveIcon(QuestBook.Objective o) {
            // Only custom objectives whose target starts with "twom:boss/" borrow an icon. The
            // rest of the target is looked up as a quest id, so target "twom:boss/b_x" uses the
            // icon of quest "b_x", or none if that quest is absent.
            if (!o.type().equals("custom") || !o.target().startsWith("twom:boss/") || QuestClient.state==null) return null;
            var quest = QuestClient.state.book().quest(o.target().substring("twom:boss/".length()));
            return quest==null ? null : quest.icon();
        }
        @Override public QuestBook.Icon entityFallback(ResourceLocation type) {
            // Returning null for every other type lets later providers answer.
            return type.toString().equals("tensuramoreskills:avalon_novari") ? new QuestBook.Icon("item","minecraft:nether_star") : null;
        }
    });
}

    /**
     * QuestClient reaches this on logout through QuestClientExtensions.clear; it also clears
     * QuestEntityModels.
     */
    public static void clear(){ SENT.clear(); world = null; waypoints = -1; QuestEntityModels.clear(); }
    /**
     * Set.add returns false for an id already present, so a screen seen on many ticks still sends
     * one request.
     */
    private static void seen(String id) { if (SENT.add(id)) QuestNetwork.request("twom:tutorial", id, ""); }
    public static void tick() {
        Minecraft m = Minecraft.getInstance();
        if (m.level==null || m.player==null || QuestClient.state==null || QuestClient.state.book().quest("t_journal")==null) return;
        // A new level object restarts tracking: earlier reports are forgotten and the waypoint
        // baseline is rebuilt.
        if (world != m.level) { SENT.clear(); world = m.level; waypoints = -1; }
        // ticks increments only after the gate passes, so the checks below run every tenth gated
        // tick, twice a second at 20 ticks per second.
        if (++ticks % 10 != 0) return;
        Screen s = m.screen;
        if (s != null) {
            // Screens from other mods are matched by class name, so their classes need not be
            // loadable here.
            String className = s.getClass().getName(), simpleName = s.getClass().getSimpleName();
            if (s instanceof QuestScreen) seen("journal");
            if (simpleName.contains("KeyBinds") || simpleName.equals("ControlsScreen")) seen("controls");
            // Chronicle views count only once the screen's phase method reports OPEN; the current
            // view's simple class name picks the tutorial.
            if (simpleName.equals("ChronicleScreen") && String.valueOf(QuestReflection.call(s,"phase")).equals("OPEN")) {
                Object view = QuestReflection.call(s,"currentView"); String viewName = view==null?"":view.getClass().getSimpleName();
                if (viewName.contains("Status")) seen("chronicle_status");
                if (viewName.contains("Evolution")) seen("evolution");
                if (viewName.contains("Prestige")) seen("prestige");
                // The skills detail counts only when the private selected member of SkillsView
                // returns a present Optional.
                if (viewName.equals("SkillsView") && QuestReflection.invokePrivate(view,"selected") instanceof Optional<?> o && o.isPresent()) seen("skills_detail");
            }
            // Tab 0 reports team, 1 party, 2 duels; any other tab reports nothing.
            if (simpleName.equals("TeamsScreen")) { int tab = (int) QuestReflection.number(QuestReflection.field(s,"tab")); if (tab==0) seen("team"); if (tab==1) seen("party"); if (tab==2) seen("duels"); }
            if (className.contains("tensurachunks") && simpleName.contains("Screen")) seen("atlas");
            if (className.startsWith("journeymap.") && className.toLowerCase(Locale.ROOT).contains("fullscreen")) seen("map");
            if (className.startsWith("mezz.jei.") && simpleName.contains("RecipesGui")) seen("jei");
        }
        // Waypoint creation is detected by polling the JourneyMap waypoint store through
        // reflection on each sampled tick.
        Object store = QuestReflection.call(QuestReflection.type("journeymap.common.waypoint.WaypointStore"),"getInstance");
        Object all = QuestReflection.call(store,"getAll");
        // A Map or Collection gives its size; any other result, including null, yields -1 and
        // leaves the baseline untouched.
        int count = all instanceof Map<?,?> map ? map.size() : all instanceof Collection<?> c ? c.size() : -1;
        // The first valid count only sets the baseline. A later rise, e.g. 3 to 4, reports
        // waypoint, while a drop just lowers the baseline so the next addition is still noticed.
        if (count >= 0) { if (waypoints>=0 && count>waypoints) seen("waypoint"); waypoints = count; }
    }

    /**
     * Only quests tagged accord get an action. Checks run in order, so any id starting with b_
     * becomes a trial of itself before the named cases.
     */
    public static Action action(QuestBook.Quest quest) {
        String id = quest.id();
        if (!quest.tags().contains("accord")) return null;
        if (id.startsWith("b_")) return new Action("Enter trial", "trial", id);
        if (id.equals("m5_echoes")) return new Action("Enter Chronicle", "travel", "chronicle");
        if (id.equals("m3_labyrinth")) return new Action("Enter Labyrinth", "travel", "labyrinth");
        if (id.equals("m7_hell")) return new Action("Enter Hell", "travel", "hell");
        if (id.equals("m9_avalon")) return new Action("Enter Avalon trial", "trial", "b_avalon");
        if (id.equals("m7_spiritlesson")) return new Action("Spiritual rehearsal", "practice", "spiritual");
        if (id.equals("m8_prepare")) return new Action("Sustain rehearsal", "practice", "sustain");
        if (id.equals("m9_breach")) return new Action("Barrier rehearsal", "practice", "barrier");
        if (id.equals("s_calamity_01")) return new Action("Read defense orders", "travel", "chronicle");
        if (id.equals("r_survey")) return new Action("Record survey here", "survey", "");
        // The sets group ids that share one action: rematch and locate pass the quest id as
        // target, and home passes an empty target.
        if (Set.of("r_lieutenant","r_guardian","r_witness","r_dragon","e_luminous","e_avalon").contains(id)) return new Action("Enter rematch", "rematch", id);
        if (Set.of("m1_hearth","gate_1").contains(id)) return new Action("Register home here", "home", "");
        if (Set.of("m2_catacombs","m3_disaster","m3_tyros","m9_nightrose").contains(id)) return new Action("Locate expedition", "locate", id);
        return null;
    }

    public static void perform(Action a) { QuestNetwork.request("twom:campaign", a.action(), a.target()); Minecraft.getInstance().setScreen(null); }
    /**
     * label is the button text; action and target become the two arguments of the twom:campaign
     * request.
     */
    public record Action(String label, String action, String target){}
}
