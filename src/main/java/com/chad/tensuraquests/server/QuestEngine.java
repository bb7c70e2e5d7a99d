/*
 * Runs the server side of a quest system. It loads quest definitions from a JSON file at server
 * start, indexes them, and updates per-scope progress in the saved ledger from game events
 * (crafting, smelting, kills, block breaks and placements) and from a once-per-second poll.
 * Progress is keyed by a scope string: "team:<id>" when a team provider returns one, otherwise
 * "player:<uuid>". Online players who share a key share counts and broadcasts. Player and admin
 * actions check that they run on the server thread, change the ledger, mark the saved data dirty
 * and push a fresh snapshot through the sender installed by init. All state is static, so init
 * must run before events arrive, and book stays null from server stop until the next start.
 */
package com.chad.tensuraquests.server;

import com.chad.tensuraquests.api.QuestExtension;
import com.chad.tensuraquests.api.QuestExtensions;
import com.chad.tensuraquests.api.QuestJoinAssessment;
import com.chad.tensuraquests.api.QuestPartyProvider;
import com.chad.tensuraquests.api.QuestTeamProvider;
import com.chad.tensuraquests.model.BulkClaimReceipt;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;
import com.mojang.brigadier.ParseResults;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.IntSupplier;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

public final class QuestEngine {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Definitions are read from this path under the loader's config directory at start and on
     * reload, and written back to it only by live edits.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("tensura_quests/quests.json");
    /**
     * Null until definitions are installed at server start, and null again after the server stops.
     * Most entry points check it before touching the ledger.
     */
    private static QuestBook book;
    /**
     * Maps quest ID to quest. install rebuilds it as a new map and swaps it in whole, so a reader
     * sees either the old index or the new one.
     */
    private static Map<String, QuestBook.Quest> byId = Map.of();
    /**
     * For each quest, maps objective ID to the ledger fingerprint of that objective. The map is
     * passed to the ledger with every state lookup.
     */
    private static Map<String, Map<String, String>> signatures = Map.of();
    /**
     * For each quest, lists the IDs that must be ever-completed in a scope before it unlocks: the
     * quest's own dependencies plus the required quests of every chapter its chapter depends on.
     */
    private static Map<String, List<String>> prerequisites = Map.of();
    /**
     * Starts at the wall-clock milliseconds and goes up by one on each install. Snapshots carry
     * it, edits must quote it, and a running bulk claim stops when it moves.
     */
    private static long revision = System.currentTimeMillis();
    /**
     * Does nothing until init supplies the real delivery callback.
     */
    private static BiConsumer<ServerPlayer, QuestSnapshot> sender = (player, snapshot) -> {};
    private static QuestTeamProvider teams = FtbTeamBridge::teamId;
    /**
     * When set, it takes precedence over teams for scope keys. It also turns on legacy team
     * progress migration at login.
     */
    private static QuestTeamProvider nativeTeams;
    /**
     * Optional. When present it widens combat peers and spreads completions to other scopes.
     */
    private static QuestPartyProvider parties;
    private static boolean initialized;
    /**
     * Last scope key seen for each online player. The tick compares against it to notice a scope
     * change and resend the snapshot.
     */
    private static final Map<java.util.UUID, String> knownScopes = new java.util.HashMap<>();
    /**
     * Claim-all batches still running, keyed by player. The tick advances them a little at a time.
     */
    private static final Map<java.util.UUID, QuestClaimBatch> bulkClaims = new java.util.HashMap<>();
    /**
     * Result of each player's last finished or failed claim-all. It is attached to snapshots and
     * replayed when the same request ID arrives again.
     */
    private static final Map<java.util.UUID, BulkClaimReceipt> bulkReceipts = new java.util.HashMap<>();
    private QuestEngine() {}
    /**
     * The sender is replaced on every call, but listeners are registered only on the first call,
     * so calling init twice does not count events twice. The kill, break and place listeners run
     * at lowest priority and skip canceled events, so other handlers get to cancel first.
     */
    public static void init(BiConsumer<ServerPlayer, QuestSnapshot> questSender) {
        sender = java.util.Objects.requireNonNull(questSender);
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(QuestEngine::starting);
        NeoForge.EVENT_BUS.addListener(QuestEngine::stopped);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, QuestEngine::login);
        NeoForge.EVENT_BUS.addListener(QuestEngine::logout);
        NeoForge.EVENT_BUS.addListener(QuestEngine::tick);
        NeoForge.EVENT_BUS.addListener(QuestEngine::crafted);
        NeoForge.EVENT_BUS.addListener(QuestEngine::smelted);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, QuestEngine::killed);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, QuestEngine::broken);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, QuestEngine::placed);
    }
    public static void setTeamProvider(QuestTeamProvider provider) {
        // A null provider falls back to the bridge lookup, so teams is never left null.
        teams = provider == null ? FtbTeamBridge::teamId : provider;
    }
    public static void setNativeTeamProvider(QuestTeamProvider provider) { nativeTeams = provider; }
    public static void setPartyProvider(QuestPartyProvider provider) { parties = provider; }
    public static QuestBook book() { return book; }
    public static long revision() { return revision; }
    public static String progressScope(ServerPlayer player) { return scopeKey(player); }
    /**
     * Reads ledger history rather than the current state. Returns false when no book is loaded.
     */
    public static boolean everCompleted(ServerPlayer player, String questId) {
        return book != null && QuestLedger.everCompleted(scope(player), questId);
    }
    public static boolean available(ServerPlayer player, String questId) {
        // Unknown IDs are reported as unavailable. Otherwise every gate in prerequisites must be
        // ever-completed in the player's scope.
        QuestBook.Quest quest = byId.get(questId);
        return quest != null && unlocked(scope(player), quest);
    }
    public static boolean cycleCompleted(ServerPlayer player, String questId) {
        // Looks at the completed flag of the current state, unlike everCompleted, which reads
        // ledger history.
        QuestBook.Quest quest = byId.get(questId);
        return quest != null && state(player, scope(player), quest).completed;
    }
    public static String title(String questId) {
        QuestBook.Quest quest = byId.get(questId);
        return quest == null ? questId : quest.title();
    }
    /**
     * Polls, and only when something changed pushes snapshots to every online member of the
     * player's scope.
     */
    public static void refresh(ServerPlayer player) { if (poll(player)) broadcast(player, ""); }

    /**
     * Puts scope members, the source itself and any party members into an insertion-ordered set so
     * duplicates collapse. It then keeps living non-spectators in the same level and within range.
     * Range is compared squared: range 8 admits peers with a squared distance up to 64. If the
     * party provider throws, only the party part is lost; scope members still count.
     */
    public static List<ServerPlayer> combatPeers(ServerPlayer source, double range) {
        LinkedHashSet<ServerPlayer> peers = new LinkedHashSet<>(members(source));
        peers.add(source);
        if (parties != null) {
            try { peers.addAll(parties.members(source)); }
            catch (RuntimeException exception) { LOG.warn("Could not resolve trial party", exception); }
        }
        return peers.stream()
                .filter(java.util.Objects::nonNull)
                .filter(player -> player.isAlive() && !player.isSpectator())
                .filter(player -> player.level() == source.level()
                        && player.distanceToSqr(source) <= range * range)
                .toList();
    }
    public static void creditKill(ServerPlayer player, LivingEntity entity) {
        // Credits one kill against the entity type's registry key. The entity is passed along so
        // "#" tag targets can match its type.
        process(player, "kill", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString(), 1, entity);
    }
    private static void starting(ServerStartingEvent event) {
        // A bad or unreadable file aborts server start with an IllegalStateException that names
        // the path, instead of letting the server run without quests.
        try { installDefinitions(QuestFiles.read(FILE), event.getServer(), false); }
        catch (Exception exception) { throw new IllegalStateException("Cannot load Tensura Quests " + FILE + ": " + exception.getMessage(), exception); }
        // Cleared so the first tick treats every player's scope as new.
        knownScopes.clear();
    }
    private static void stopped(ServerStoppedEvent event) {
        // Drops all per-server state. Setting book to null turns event handlers, polls and
        // snapshots into their no-book paths until the next start.
        QuestExtensions.stopped(); bulkClaims.clear(); bulkReceipts.clear();
        knownScopes.clear();
        book = null; byId = Map.of(); signatures = Map.of(); prerequisites = Map.of();
    }
    private static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Order matters here. Legacy progress is migrated before extensions see the login and
        // before the first poll, so the first snapshot already reflects the migrated progress.
        if (event.getEntity() instanceof ServerPlayer player && book != null) {
            migrateLegacyTeamProgress(player);
            QuestExtensions.login(player);
            poll(player); send(player, "");
        }
    }
    private static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the batch abandons an unfinished claim-all. Offers it had not reached are not
        // paid.
        knownScopes.remove(event.getEntity().getUUID());
        bulkClaims.remove(event.getEntity().getUUID());
        bulkReceipts.remove(event.getEntity().getUUID());
    }
    private static void tick(ServerTickEvent.Post event) {
        QuestExtensions.tick(event.getServer());
        // Iterates a copy of the keys because advanceClaims can remove the entry through
        // finishClaims while the loop runs.
        for (java.util.UUID uuid : new ArrayList<>(bulkClaims.keySet())) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(uuid);
            // A batch whose player is no longer online is dropped without a receipt.
            if (player == null) { bulkClaims.remove(uuid); continue; }
            advanceClaims(player, bulkClaims.get(uuid));
        }
        // Bulk claims advance every tick. Polling runs only on every 20th tick, which is once per
        // second at the normal tick rate.
        if (book == null || event.getServer().getTickCount() % 20 != 0) return;
        // Each progress scope is polled once per second, even when several online players share it
        java.util.Set<String> polled = new java.util.HashSet<>();
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            // put returns the previous key, or null on the first tick after login. So a newly seen
            // player gets one snapshot here, and so does anyone whose team changed.
            String current = scopeKey(player), previous = knownScopes.put(player.getUUID(), current);
            if (!current.equals(previous)) send(player, "Quest progress scope updated");
            // polled.add returns false for a scope already handled this tick, so the && skips a
            // second poll of that scope.
            if (polled.add(current) && poll(player)) broadcast(player, "");
        }
    }
    /**
     * nativeTeams wins over teams when set. A team ID is used only if it is present, non-blank and
     * at most 256 characters long. Anything else, or an exception from the provider, falls back to
     * the personal key. Example: team "abc" gives "team:abc", and an empty optional gives
     * "player:<uuid>".
     */
    private static String scopeKey(ServerPlayer player) {
        try {
            Optional<String> team = (nativeTeams == null ? teams : nativeTeams).teamId(player);
            if (team.isPresent() && !team.get().isBlank() && team.get().length() <= 256) return "team:" + team.get();
        }
        catch (RuntimeException exception) { LOG.error("Quest team provider failed; personal progression used", exception); }
        return "player:" + player.getUUID();
    }
    public static String progressionScope(ServerPlayer player) { return scopeKey(player); }
    /**
     * Returns false without doing anything when no book or native provider is loaded, or when the
     * player's UUID is already in the ledger's nativeMigrations set. The legacy key comes from
     * FtbTeamBridge directly, not from the configured provider, and a legacy ID that fails
     * teamKey's checks throws.
     */
    public static boolean migrateLegacyTeamProgress(ServerPlayer player) {
        thread(player);
        if (book == null || nativeTeams == null) return false;
        QuestSavedData data = data(player);
        String playerId = player.getUUID().toString();
        if (data.ledger().nativeMigrations.contains(playerId)) return false;
        boolean hasNative = nativeTeams.teamId(player).filter(id -> !id.isBlank()).isPresent();
        String legacyKey = FtbTeamBridge.teamId(player).map(QuestEngine::teamKey).orElse(null);
        boolean migrated = data.ledger().migrateLegacyProgress(book, playerId, legacyKey, hasNative);
        if (migrated) data.setDirty();
        return migrated;
    }
    /**
     * Unlike scopeKey, this throws on blank or over-256-character IDs instead of falling back.
     * Callers that name an explicit team therefore fail at once rather than touching a personal
     * scope.
     */
    private static String teamKey(String teamId) {
        if (teamId == null || teamId.isBlank() || teamId.length() > 256) throw new IllegalArgumentException("Invalid stable team ID");
        return "team:" + teamId;
    }
    /**
     * Asks the ledger to assess moving from the joiner's current scope into the target team's
     * scope. Throws when no book is loaded or the team ID is invalid.
     */
    public static QuestJoinAssessment inspectTeamJoin(ServerPlayer joiner, String targetTeamId) {
        thread(joiner);
        if (book == null) throw new IllegalStateException("Quest definitions are not loaded");
        QuestLedger ledger = data(joiner).ledger();
        return ledger.assessJoin(book, scope(joiner), ledger.scope(teamKey(targetTeamId)));
    }
    /**
     * Returns false and changes nothing when the join would regress progress and the caller has
     * not accepted that. Otherwise it calls retainPending on the joiner's current scope before the
     * membership switches, then marks the data dirty.
     */
    public static boolean beforeTeamJoin(ServerPlayer joiner, String targetTeamId, boolean acceptRegression) {
        thread(joiner);
        if (inspectTeamJoin(joiner, targetTeamId).regression() && !acceptRegression) return false;
        data(joiner).ledger().retainPending(book, scope(joiner), joiner.getUUID().toString()); data(joiner).setDirty(); return true;
    }
    /**
     * Copies the seeder's progress into a team scope. The team must have no quest entries yet; a
     * present but empty team scope is still seeded.
     */
    public static void seedTeamProgress(ServerPlayer seeder, String targetTeamId) {
        thread(seeder);
        if (book == null) throw new IllegalStateException("Quest definitions are not loaded");
        QuestLedger ledger = data(seeder).ledger();
        String target = teamKey(targetTeamId), source = scopeKey(seeder);
        // If the seeder already resolves to the target team, the personal scope is used as the
        // source instead, since cloning a scope into itself would copy nothing new.
        if (source.equals(target)) source = "player:" + seeder.getUUID();
        if (ledger.scopes.containsKey(target) && !ledger.scope(target).quests.isEmpty()) throw new IllegalStateException("This team's quest scope is already initialized");
        ledger.cloneForPlayer(ledger.scope(source), seeder.getUUID().toString(), target); data(seeder).setDirty();
    }
    /**
     * Must be called while the leaver still resolves to the team, because scopeKey is what
     * supplies the team scope being left.
     */
    public static void beforeTeamLeave(ServerPlayer leaver) {
        thread(leaver);
        if (book == null) throw new IllegalStateException("Quest definitions are not loaded");
        data(leaver).ledger().leaveToPersonal(book, scopeKey(leaver), leaver.getUUID().toString()); data(leaver).setDirty();
    }
    /**
     * For a leaver who is offline there is no player object to resolve a scope from, so the caller
     * passes the previous team ID. The thread check is done on the server directly.
     */
    public static void beforeOfflineTeamLeave(MinecraftServer server, java.util.UUID leaver, String previousTeamId) {
        if (!server.isSameThread()) throw new IllegalStateException("Quest transfer must run on the Minecraft server thread");
        if (book == null) throw new IllegalStateException("Quest definitions are not loaded");
        QuestSavedData data = QuestSavedData.get(server);
        data.ledger().leaveToPersonal(book, teamKey(previousTeamId), leaver.toString());
        data.setDirty();
    }
    /**
     * Asks the ledger to migrate "team:ftb:<id>" to "team:tensura:<id>" for the listed member
     * UUIDs. The data is marked dirty only when the ledger reports a change.
     */
    public static void migratePersistentTeamIdentity(MinecraftServer server, java.util.UUID legacyId,
            java.util.Collection<java.util.UUID> members) {
        if (!server.isSameThread() || book == null) {
            throw new IllegalStateException("Team migration requires ready quests on the server thread");
        }
        QuestSavedData data = QuestSavedData.get(server);
        if (data.ledger().migrateTeamIdentity(book, teamKey("ftb:" + legacyId), teamKey("tensura:" + legacyId),
                members.stream().map(java.util.UUID::toString).toList())) data.setDirty();
    }
    /**
     * Looks for the marker "team:ftb:<id>->team:tensura:<id>" in the ledger's migration set. A
     * null set counts as not migrated.
     */
    public static boolean hasMigratedPersistentTeamIdentity(MinecraftServer server, java.util.UUID legacyId) {
        if (!server.isSameThread() || book == null) {
            throw new IllegalStateException("Team migration requires ready quests on the server thread");
        }
        var migrations = QuestSavedData.get(server).ledger().teamIdentityMigrations;
        return migrations != null && migrations.contains(
                teamKey("ftb:" + legacyId) + "->" + teamKey("tensura:" + legacyId));
    }
    /**
     * Records the new scope key at once so the next tick does not also send a "scope updated"
     * snapshot. It then polls and broadcasts to the members of the new scope.
     */
    public static void teamMembershipChanged(ServerPlayer member) {
        thread(member); if (book == null) return;
        knownScopes.put(member.getUUID(), scopeKey(member)); poll(member); broadcast(member, "Quest progress updated for your membership");
    }
    /**
     * Returns the online players whose scope key equals this player's, including the player. With
     * personal scopes that is just the player. It calls scopeKey once per online player.
     */
    private static List<ServerPlayer> members(ServerPlayer player) {
        String scope = scopeKey(player);
        return player.server.getPlayerList().getPlayers().stream()
                .filter(other -> scope.equals(scopeKey(other))).toList();
    }
    private static QuestSavedData data(ServerPlayer player) { return QuestSavedData.get(player.server); }
    private static QuestLedger.Scope scope(ServerPlayer player) { return data(player).ledger().scope(scopeKey(player)); }
    /**
     * The overworld's game time is the single clock for cooldowns and completion times, whichever
     * dimension the player is in.
     */
    private static long now(ServerPlayer player) { return player.server.overworld().getGameTime(); }
    /**
     * Every public mutator calls this first, because the static maps and ledger access here use
     * plain fields and HashMaps with no locking.
     */
    private static void thread(ServerPlayer player) {
        if (!player.server.isSameThread())
            throw new IllegalStateException("Quest API must run on the Minecraft server thread");
    }
    /**
     * Both failures throw IllegalArgumentException, so failure() logs them at debug level and only
     * tells the player.
     */
    private static QuestBook.Quest find(String id) {
        if (book == null) throw new IllegalArgumentException("Quest definitions are not loaded");
        QuestBook.Quest quest = byId.get(id);
        if (quest == null) throw new IllegalArgumentException("Unknown quest: " + id);
        return quest;
    }
    /**
     * Builds the ID index, objective fingerprints and unlock gates into fresh maps, publishes them
     * together, then bumps revision so editors holding an old revision and running bulk claims
     * notice the change.
     */
    private static void install(QuestBook updated) {
        Map<String, QuestBook.Quest> quests = new HashMap<>();
        Map<String, Map<String, String>> signs = new HashMap<>();
        Map<String, List<String>> gates = new HashMap<>();
        for (QuestBook.Quest quest : updated.quests()) {
            quests.put(quest.id(), quest);
            Map<String, String> objectiveSigns = new HashMap<>();
            quest.objectives().forEach(objective -> objectiveSigns.put(objective.id(), QuestLedger.fingerprint(objective)));
            signs.put(quest.id(), Map.copyOf(objectiveSigns));
            // A quest also requires every non-optional quest of the chapters its chapter depends on
            LinkedHashSet<String> prior = new LinkedHashSet<>(quest.dependencies());
            for (String chapter : updated.chapter(quest.chapter()).dependencies()) {
                updated.quests().stream().filter(other -> other.chapter().equals(chapter) && !other.optional())
                        .forEach(other -> prior.add(other.id()));
            }
            gates.put(quest.id(), List.copyOf(prior));
        }
        // All maps are assigned only after every one is complete, so readers never see a partly
        // built book.
        book = updated; byId = Map.copyOf(quests); signatures = Map.copyOf(signs);
        prerequisites = Map.copyOf(gates); revision++;
    }
    private static QuestLedger.State state(ServerPlayer player, QuestLedger.Scope scope, QuestBook.Quest quest) {
        // The current fingerprints for the quest go with every ledger lookup.
        return data(player).ledger().state(scope, quest, signatures.get(quest.id()));
    }
    private static boolean unlocked(QuestLedger.Scope scope, QuestBook.Quest quest) {
        // A quest with no gates is unlocked, since allMatch on an empty stream is true.
        return prerequisites.getOrDefault(quest.id(), List.of()).stream()
                .allMatch(requirement -> QuestLedger.everCompleted(scope, requirement));
    }
    /**
     * Requires operator permission level 2 or higher.
     */
    private static boolean admin(ServerPlayer player) { return player.hasPermissions(2); }
    /**
     * Live edits need the config switch, creative mode and operator level together. The same flag
     * goes into every snapshot, and edit() rejects the request when it is false.
     */
    public static boolean canLiveEdit(ServerPlayer player) {
        return QuestConfig.enabled() && player.isCreative() && admin(player);
    }
    private static void requireAdmin(ServerPlayer player) {
        if (!admin(player)) throw new IllegalArgumentException("Only server owners and administrators may edit quests");
    }
    private static void send(ServerPlayer player, String message) {
        // Builds a complete new snapshot for each send, so broadcasting to n members builds n
        // snapshots.
        sender.accept(player, snapshot(player, message));
    }
    private static void broadcast(ServerPlayer player, String message) {
        // Reaches only online members of the scope. Offline teammates receive their view at their
        // next login.
        for (ServerPlayer peer : members(player)) send(peer, message);
    }
    private static boolean failure(ServerPlayer player, Exception exception) { return failure(player, exception, ""); }
    /**
     * An IllegalArgumentException marks an expected rejection such as bad input or a locked quest
     * and is logged at debug level. Any other exception is logged as an error with its stack
     * trace. Either way the player receives the message in a snapshot, and false is returned so
     * callers can return the result directly.
     */
    private static boolean failure(ServerPlayer player, Exception exception, String prefix) {
        String message = prefix + (exception.getMessage() == null ? "Quest operation failed" : exception.getMessage());
        if (exception instanceof IllegalArgumentException) LOG.debug("Quest operation rejected: {}", message);
        else LOG.error("Quest operation failed for {}", player.getUUID(), exception);
        send(player, message); return false;
    }
    public static QuestSnapshot snapshot(ServerPlayer player, String message) {
        thread(player);
        // With no book loaded, it returns an empty book and no progress but still carries the
        // live-edit flag, revision and any bulk receipt.
        if (book == null) return new QuestSnapshot(new QuestBook(QuestBook.SCHEMA, List.of(), List.of()), Map.of(),
                "", canLiveEdit(player), message, revision, bulkReceipts.get(player.getUUID()));
        QuestSavedData data = data(player);
        QuestLedger.Scope scope = scope(player);
        Map<String, QuestSnapshot.Progress> progress = new LinkedHashMap<>();
        // Walks the book in order, so the progress map's insertion order follows the book.
        for (QuestBook.Quest quest : book.quests()) {
            QuestLedger.State state = state(player, scope, quest);
            boolean unlocked = unlocked(scope, quest);
            QuestLedger.ClaimOffer offer = nextOffer(player, scope, state, quest);
            QuestLedger.Generation pendingGeneration = offer == null ? null : offer.generation();
            boolean pending = pendingGeneration != null;
            // Rewards shown are the pending offer's if there is one, else those of the last
            // recorded generation of a completed quest, else none.
            List<QuestBook.Reward> availableRewards = pendingGeneration != null
                    ? pendingGeneration.rewards() : state.completed && !state.generations.isEmpty()
                    ? state.generations.getLast().rewards() : List.of();
            // The party-wide flag follows the same order and finally falls back to the quest's own
            // teamWideRewards setting.
            boolean partyWide = pendingGeneration != null ? QuestLedger.teamWide(pendingGeneration)
                    : state.completed && !state.generations.isEmpty()
                    ? QuestLedger.teamWide(state.generations.getLast()) : quest.teamWideRewards();
            // Arguments after counts and completed: finished-with-nothing-pending; claimable, true
            // when an offer is pending or when an incomplete, unlocked quest meets its objectives;
            // unlocked; the last generation index, nextGeneration minus one; remaining cooldown;
            // and whether any generation exists.
            progress.put(quest.id(), new QuestSnapshot.Progress(Map.copyOf(state.counts), state.completed,
                    state.completed && !pending, pending || !state.completed
                    && unlocked && QuestLedger.ready(state, quest), unlocked,
                    state.nextGeneration - 1, QuestLedger.cooldown(state, quest, now(player)),
                    !state.generations.isEmpty(), availableRewards, pending, partyWide));
        }
        return new QuestSnapshot(book, Map.copyOf(progress), data.ledger().tracked.getOrDefault(player.getUUID().toString(), ""),
                canLiveEdit(player), message == null ? "" : message, revision, bulkReceipts.get(player.getUUID()));
    }
    /**
     * Recomputes polled objective counts for every unlocked, incomplete quest from the whole
     * online scope, auto-completes where allowed and returns whether anything changed. A quest
     * with a running cooldown reports a change on every poll, so callers keep broadcasting the
     * countdown.
     */
    private static boolean poll(ServerPlayer player) {
        thread(player);
        if (book == null) return false;
        QuestSavedData data = data(player); QuestLedger.Scope scope = scope(player);
        List<ServerPlayer> members = members(player); boolean changed = false;
        for (QuestBook.Quest quest : book.quests()) {
            QuestLedger.State state = state(player, scope, quest);
            // refreshRepeat runs before the completed check, so a state the ledger changes here is
            // handled in this same pass.
            changed |= QuestLedger.refreshRepeat(state, quest, now(player));
            if (state.completed) {
                if (QuestLedger.cooldown(state, quest, now(player)) > 0L) changed = true;
                continue;
            }
            if (!unlocked(scope, quest)) continue;
            for (QuestBook.Objective objective : quest.objectives()) {
                // Null means the objective type is not polled, for example kill, craft, break,
                // place and check, which are credited by events or by hand.
                Long count = polledCount(members, objective, quest);
                if (count != null) {
                    // Only inventory counts may go down; other polled values keep their best so far
                    if (!objective.type().equals("item"))
                        count = Math.max(count, state.counts.getOrDefault(objective.id(), 0L));
                    // Example: an xp objective stored at 500 with the scope now reporting 300
                    // stays at 500, while an item objective stored at 10 with 4 items now held
                    // drops to 4.
                    changed |= QuestLedger.setCount(state, objective, count);
                }
            }
            // Quests with consuming objectives never auto-complete, because items are only taken
            // through finish on an explicit complete or claim.
            if (quest.autoComplete() && quest.objectives().stream().noneMatch(QuestBook.Objective::consume) && QuestLedger.ready(state, quest)) {
                completeAndShare(player, quest, state, scope); changed = true;
            }
            if (QuestLedger.cooldown(state, quest, now(player)) > 0L) changed = true;
        }
        if (changed) data.setDirty();
        return changed;
    }
    /**
     * Items are summed across scope members. xp, level, stat and custom take the best single
     * member. dimension, biome, location and advancement are all-or-nothing: the objective's full
     * count when any member qualifies, else 0. Example: members holding 3 and 5 matching items
     * give 8, and levels 12 and 20 give 20. Custom yields null when no member has a value.
     */
    private static Long polledCount(List<ServerPlayer> members, QuestBook.Objective objective, QuestBook.Quest quest) {
        return switch (objective.type()) {
            case "item" -> members.stream().mapToLong(member -> inventoryCount(member, objective.target())).sum();
            case "xp" -> members.stream().mapToLong(member -> member.totalExperience).max().orElse(0L);
            case "level" -> members.stream().mapToLong(member -> member.experienceLevel).max().orElse(0L);
            case "dimension" -> members.stream().anyMatch(member -> member.level().dimension().location().toString().equals(objective.target()))
                    ? objective.count() : 0L;
            case "biome" -> members.stream().anyMatch(member -> biome(member, objective.target()))
                    ? objective.count() : 0L;
            case "location" -> members.stream().anyMatch(member -> (objective.dimension().isEmpty()
                    || member.level().dimension().location().toString().equals(objective.dimension()))
                    && member.position().distanceToSqr(objective.x(), objective.y(), objective.z())
                    <= objective.radius() * objective.radius()) ? objective.count() : 0L;
            case "advancement" -> members.stream().anyMatch(member -> {
                AdvancementHolder advancement = member.server.getAdvancements()
                        .get(ResourceLocation.parse(objective.target()));
                return advancement != null && member.getAdvancements()
                        .getOrStartProgress(advancement).isDone();
            }) ? objective.count() : 0L;
            case "stat" -> {
                ResourceLocation stat = ResourceLocation.tryParse(objective.target());
                // An unparsable or unregistered stat ID yields 0 instead of failing the poll.
                if (stat == null || !BuiltInRegistries.CUSTOM_STAT.containsKey(stat)) yield 0L;
                yield members.stream().mapToLong(member -> member.getStats()
                        .getValue(Stats.CUSTOM.get(BuiltInRegistries.CUSTOM_STAT.get(stat)))).max().orElse(0L);
            }
            case "custom" -> members.stream().map(member -> QuestExtensions.value(member, objective, quest)).filter(java.util.Objects::nonNull).max(Long::compareTo).orElse(null);
            default -> null;
        };
    }
    private static boolean biome(ServerPlayer player, String target) {
        Holder<Biome> biome = player.level().getBiome(player.blockPosition());
        // A "#" prefix is read as a biome tag. Otherwise the exact biome key must match, and a
        // holder with no key never matches.
        return target.startsWith("#") ? biome.is(TagKey.create(Registries.BIOME, ResourceLocation.parse(target.substring(1))))
                : biome.unwrapKey().map(key -> key.location().toString().equals(target)).orElse(false);
    }
    private static boolean itemMatches(ItemStack stack, String target) {
        // A non-null answer from an extension overrides the built-in rule entirely, including for
        // empty stacks.
        Boolean extended = QuestExtensions.itemMatches(stack, target); if (extended != null) return extended;
        return !stack.isEmpty() && (target.startsWith("#")
                ? stack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse(target.substring(1))))
                : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(target));
    }
    private static long inventoryCount(ServerPlayer player, String target) {
        long count = 0L;
        // Walks every container slot of the player's inventory, which covers armor and offhand
        // slots as well as the main grid.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (itemMatches(stack, target)) count += stack.getCount();
        }
        return count;
    }
    /**
     * One planned shrink: how many items to take from one slot of one member's inventory.
     */
    private record Deduction(ServerPlayer player, int slot, int count) {}
    private record InventorySlot(ServerPlayer player, int slot, ItemStack stack) {}
    /**
     * Records every non-empty slot across the scope's members, marks which consuming objective may
     * draw from which slot, and passes slot counts, objective needs and that matrix to
     * ItemAllocation. Example: objectives for 4 oak logs and for 2 of a log tag, over slots
     * holding oak and birch logs, mark oak eligible for both and birch only for the tag. Nothing
     * is shrunk here.
     */
    private static List<Deduction> planConsumption(List<ServerPlayer> members, QuestBook.Quest quest) {
        List<Deduction> plan = new ArrayList<>(); List<InventorySlot> slots = new ArrayList<>();
        for (ServerPlayer member : members) for (int i = 0; i < member.getInventory().getContainerSize(); i++)
            if (!member.getInventory().getItem(i).isEmpty()) slots.add(new InventorySlot(member, i, member.getInventory().getItem(i)));
        List<QuestBook.Objective> objectives = quest.objectives().stream().filter(QuestBook.Objective::consume).toList();
        // Quests with no consuming objectives return an empty plan before any matching work.
        if (objectives.isEmpty()) return plan;
        long[] remaining = slots.stream().mapToLong(slot -> slot.stack.getCount()).toArray();
        long[] needed = objectives.stream().mapToLong(QuestBook.Objective::count).toArray();
        boolean[][] eligible = new boolean[objectives.size()][slots.size()];
        for (int objective = 0; objective < objectives.size(); objective++)
            for (int slot = 0; slot < slots.size(); slot++)
                eligible[objective][slot] = itemMatches(slots.get(slot).stack, objectives.get(objective).target());
        // reserved[objective][slot] is how many items of that slot are taken for that objective
        long[][] reserved = ItemAllocation.reserve(remaining, needed, eligible);
        for (int objective = 0; objective < objectives.size(); objective++) for (int i = 0; i < slots.size(); i++)
            if (reserved[objective][i] > 0L) { InventorySlot source = slots.get(i); plan.add(new Deduction(source.player, source.slot, (int)reserved[objective][i])); }
        return plan;
    }
    private static void finish(ServerPlayer player, QuestBook.Quest quest, QuestLedger.State state, QuestLedger.Scope scope) {
        // An already completed state returns silently without consuming anything.
        if (state.completed) return;
        // Unlock and readiness are checked again right before consuming, so items are only taken
        // for a quest that can complete.
        if (unlocked(scope, quest) && QuestLedger.ready(state, quest)) {
            for (Deduction deduction : planConsumption(members(player), quest))
                deduction.player.getInventory().getItem(deduction.slot).shrink(deduction.count);
            // Every member's inventory is marked changed and open menus are resynced, including
            // members no item was taken from.
            for (ServerPlayer member : members(player)) { member.getInventory().setChanged(); member.containerMenu.broadcastChanges(); }
            completeAndShare(player, quest, state, scope); data(player).setDirty(); return;
        }
        throw new IllegalArgumentException("Complete every objective and prerequisite before submitting this quest");
    }
    /**
     * Completes the quest in this scope first. If a party provider exists, it collects the
     * distinct scope keys of party members on the same server and lets the ledger propagate the
     * completion to them. Online players in the scopes the ledger reports back are told the reward
     * needs a manual claim. If the provider throws, propagation stops, but the local completion
     * has already been recorded.
     */
    private static void completeAndShare(ServerPlayer player, QuestBook.Quest quest,
            QuestLedger.State state, QuestLedger.Scope scope) {
        if (state.completed) return;
        QuestLedger.complete(state, quest, now(player)); data(player).setDirty();
        if (parties == null) return;
        java.util.Set<String> partyScopes = new java.util.LinkedHashSet<>();
        try {
            for (ServerPlayer member : parties.members(player)) {
                if (member == null || member.server != player.server) continue;
                partyScopes.add(scopeKey(member));
            }
        } catch (RuntimeException exception) { LOG.error("Quest party provider failed", exception); return; }
        java.util.Set<String> progressed = data(player).ledger().propagateParty(book, scope.id, quest,
                partyScopes, now(player));
        if (progressed.isEmpty()) return;
        data(player).setDirty();
        for (ServerPlayer peer : player.server.getPlayerList().getPlayers()) {
            if (progressed.contains(scopeKey(peer)))
                send(peer, "Your party completed: " + quest.title() + ". Rewards require a manual claim.");
        }
    }
    public static boolean complete(ServerPlayer player, String questId) {
        try {
            // Polls first so item and other polled counts are current before finish checks
            // readiness.
            thread(player); QuestBook.Quest quest = find(questId); poll(player);
            QuestLedger.Scope scope = scope(player);
            QuestLedger.State state = state(player, scope, quest);
            if (state.completed) throw new IllegalArgumentException("This quest is already complete");
            finish(player, quest, state, scope); broadcast(player, "Quest completed: " + quest.title()); return true;
        } catch (Exception exception) { return failure(player, exception); }
    }
    /**
     * Follows one of two paths. An offer that is already pending is paid directly. Otherwise an
     * incomplete quest is completed through finish and the offer that completion yields is paid.
     * If no offer exists even after completion, nothing is paid but the call still reports
     * success.
     */
    public static boolean claim(ServerPlayer player, String questId) {
        try {
            thread(player); QuestBook.Quest quest = find(questId); poll(player);
            QuestLedger.Scope scope = scope(player);
            QuestLedger.State state = state(player, scope, quest);
            // An exception from the hook rejects the claim before any offer lookup, consumption or
            // payout.
            QuestExtensions.beforeClaim(player, quest);
            QuestLedger.ClaimOffer offer = nextOffer(player, scope, state, quest);
            if (offer == null) {
                if (state.completed) throw new IllegalArgumentException("You have already claimed this quest's rewards");
                // Validate the rewards before any items are consumed
                prepareRewards(player, quest.rewards()); finish(player, quest, state, scope);
                offer = nextOffer(player, scope, state, quest);
            }
            if (offer != null) payOffer(player, quest, offer, scope);
            broadcast(player, "Quest rewards claimed: " + quest.title());
            return true;
        } catch (Exception exception) { return failure(player, exception); }
    }

    private static void payOffer(ServerPlayer player, QuestBook.Quest quest, QuestLedger.ClaimOffer offer,
            QuestLedger.Scope scope) throws Exception { payOffer(player, quest, offer, scope, null); }

    /**
     * Prepares every grant first, so a reward that fails validation leaves the ledger untouched.
     * The offer is then recorded and marked dirty before any grant runs, so a grant that throws
     * part-way cannot leave the offer unrecorded.
     */
    private static void payOffer(ServerPlayer player, QuestBook.Quest quest, QuestLedger.ClaimOffer offer,
            QuestLedger.Scope scope,
            java.util.function.BiConsumer<QuestBook.Reward, Integer> grantObserver) throws Exception {
        QuestLedger.Generation generation = offer.generation();
        List<IntSupplier> grants = prepareRewards(player, generation.rewards());
        data(player).ledger().recordOffer(player.getUUID().toString(), quest, offer, scope);
        data(player).setDirty();
        // grantObserver receives each reward with its grant's return value; for item rewards that
        // is the number dropped on the ground.
        for (int i = 0; i < grants.size(); i++) {
            int amount = grants.get(i).getAsInt();
            if (grantObserver != null) grantObserver.accept(generation.rewards().get(i), amount);
        }
        // For a team-wide generation, other online players whose own scope still holds this
        // generation, according to the ledger, are told it has been claimed.
        if (QuestLedger.teamWide(generation)) {
            QuestLedger ledger = data(player).ledger(); String own = scopeKey(player);
            for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
                String otherScope = scopeKey(other);
                if (!otherScope.equals(own) && ledger.holdsGeneration(ledger.scopes.get(otherScope),
                        other.getUUID().toString(), quest.id(), generation))
                    send(other, "This shared quest reward has been claimed: " + quest.title());
            }
        }
    }

    /**
     * Uses a fresh random request ID, so this call never matches an earlier receipt.
     */
    public static void claimAll(ServerPlayer player) { claimAll(player, java.util.UUID.randomUUID().toString()); }

    public static void claimAll(ServerPlayer player, String requestId) {
        String safeRequest;
        // A request ID that is not a UUID, or is null, is replaced with a random one, so a retry
        // carrying such an ID cannot replay an earlier result.
        try { safeRequest = java.util.UUID.fromString(requestId).toString(); }
        catch (IllegalArgumentException | NullPointerException exception) {
            safeRequest = java.util.UUID.randomUUID().toString();
        }
        try {
            thread(player);
            BulkClaimReceipt receipt = bulkReceipts.get(player.getUUID());
            // A repeat of the same request ID replays the stored receipt instead of claiming a
            // second time.
            if (receipt != null && receipt.requestId().equals(safeRequest)) {
                send(player, "Claim all: " + receipt.message()); return;
            }
            // A second request while a batch is still running is refused.
            if (bulkClaims.containsKey(player.getUUID())) {
                send(player, "Claiming rewards is already in progress."); return;
            }
            if (book == null) throw new IllegalStateException("Quest definitions are not loaded.");
            QuestLedger.Scope scope = scope(player);
            QuestLedger ledger = data(player).ledger();
            LinkedHashMap<String, List<QuestLedger.Generation>> planned = new LinkedHashMap<>();
            // For each quest in book order, plans the generations the ledger reports as pending
            // for this player. Quests with none are left out.
            for (QuestBook.Quest quest : book.quests()) {
                List<QuestLedger.Generation> offers = ledger.pendingLimits(scope,
                        state(player, scope, quest), player.getUUID().toString(), quest);
                if (!offers.isEmpty()) planned.put(quest.id(), offers);
            }
            // The old receipt is cleared before the batch starts, so snapshots sent while it runs
            // carry no earlier result.
            bulkReceipts.remove(player.getUUID());
            // The batch captures the scope key and revision at planning time so later steps can
            // detect changes.
            QuestClaimBatch batch = new QuestClaimBatch(
                    scopeKey(player), revision, planned, safeRequest);
            bulkClaims.put(player.getUUID(), batch); advanceClaims(player, batch);
        } catch (Exception exception) {
            // A failure stores a receipt with zero claimed and one failure under the same request
            // ID, so a retry with that ID replays the error.
            bulkReceipts.put(player.getUUID(), new BulkClaimReceipt(
                    safeRequest, 0, 1, false, 0L, List.of(),
                    "Claim all failed: " + exception.getMessage()));
            failure(player, exception);
        }
    }

    /**
     * Works on the front of the pending queue. A quest stays at the front after a payout, so its
     * next accepted generation is paid on the next step. It leaves only when no accepted offer
     * remains or a payout throws. Example: a quest with three accepted generations takes four
     * steps, three payouts and one that removes it.
     */
    private static void advanceClaims(ServerPlayer player, QuestClaimBatch batch) {
        if (batch == null) return;
        // At most 32 steps per call; the rest continues on the following ticks
        for (int step = 0; step < 32 && !batch.pending.isEmpty(); step++) {
            // Stops and leaves the rest unpaid when the book revision or the player's scope has
            // changed since planning.
            if (batch.revision != revision || !batch.scope.equals(scopeKey(player))) {
                finishClaims(player, batch, " Quest book or team changed; remaining rewards were left pending."); return;
            }
            String questId = batch.pending.peekFirst(); QuestBook.Quest quest = byId.get(questId);
            try {
                // A quest deleted since planning is dropped from the queue.
                if (quest == null) { batch.pending.removeFirst(); continue; }
                QuestLedger.Scope scope = scope(player); QuestLedger.State state = state(player, scope, quest);
                QuestLedger.ClaimOffer offer = nextOffer(player, scope, state, quest);
                // An offer the batch did not plan is skipped, so generations that became pending
                // after planning are not paid by this batch.
                if (offer == null || !batch.accepts(questId, offer.generation())) { batch.pending.removeFirst(); continue; }
                QuestExtensions.beforeClaim(player, quest);
                // The claim hook may have changed the book, the team or the offer, so check again
                if (batch.revision != revision || !batch.scope.equals(scopeKey(player))) { finishClaims(player, batch,
                        " Quest book or team changed; remaining rewards were left pending."); return; }
                QuestLedger.ClaimOffer current = nextOffer(player, scope, state(player, scope, quest), quest);
                if (current == null || !batch.accepts(questId, current.generation())) { batch.pending.removeFirst(); continue; }
                // Read from the offer re-fetched after the hook, so the collected totals use the
                // generation actually paid.
                boolean team = QuestLedger.teamWide(current.generation());
                payOffer(player, quest, current, scope,
                        (reward, amount) -> batch.collected(reward, amount, team)); batch.claimed++;
            } catch (Exception exception) {
                // A failure is counted once and removes the quest, so the batch moves on instead
                // of retrying the same quest every tick.
                batch.failed++; batch.pending.removeFirst();
                LOG.error("Bulk quest payout failed for {} ({})", player.getUUID(), questId, exception);
            }
        }
        // Finishes as soon as the queue empties, which can happen within the first call.
        if (batch.pending.isEmpty()) finishClaims(player, batch, "");
    }

    private static void finishClaims(ServerPlayer player, QuestClaimBatch batch, String suffix) {
        // The two-argument remove drops the map entry only if it still holds this batch.
        bulkClaims.remove(player.getUUID(), batch);
        // Example: 1 gives "Collected 1 reward set.", and 3 with one failure gives "Collected 3
        // reward sets. Rewards for 1 quest(s) could not be collected; check the server log." Any
        // stop reason is appended at the end.
        String message = "Collected " + batch.claimed + " reward set"
                + (batch.claimed == 1 ? "" : "s") + "."
                + (batch.failed == 0 ? "" : " Rewards for " + batch.failed
                + " quest(s) could not be collected; check the server log.") + suffix;
        bulkReceipts.put(player.getUUID(), batch.receipt(message));
        // The scope first receives refreshed snapshots, then the requester receives the summary.
        broadcast(player, ""); send(player, "Claim all: " + message);
    }

    private static QuestLedger.ClaimOffer nextOffer(ServerPlayer player, QuestLedger.Scope scope, QuestLedger.State state, QuestBook.Quest quest) {
        return data(player).ledger().nextOffer(scope, state, player.getUUID().toString(), quest);
    }
    /**
     * Validates every reward and returns one deferred grant per reward in the same order, so
     * payOffer can pair rewards and grants by index. Nothing is given here, and the first invalid
     * reward throws before any grant runs.
     */
    private static List<IntSupplier> prepareRewards(ServerPlayer player, List<QuestBook.Reward> rewards) throws Exception {
        List<IntSupplier> grants = new ArrayList<>();
        for (QuestBook.Reward reward : rewards) switch (reward.type()) {
            case "item" -> {
                ResourceLocation itemId = ResourceLocation.parse(reward.target());
                // Air is refused as well as unknown IDs, since an air stack would grant nothing.
                if (!BuiltInRegistries.ITEM.containsKey(itemId) || itemId.equals(ResourceLocation.parse("minecraft:air")))
                    throw new IllegalArgumentException("Unavailable reward item: " + itemId);
                ItemStack picked = new ItemStack(BuiltInRegistries.ITEM.get(itemId));
                // NBT holding a "components" key is parsed as a full stack after forcing the id
                // and a count of 1. Any other tag is stored whole as custom data on the plain
                // item.
                if (!reward.nbt().isBlank()) {
                    CompoundTag tag = TagParser.parseTag(reward.nbt());
                    if (tag.contains("components")) {
                        tag.putString("id", itemId.toString()); tag.putInt("count", 1);
                        picked = ItemStack.parse(player.registryAccess(), tag)
                                .orElseThrow(() -> new IllegalArgumentException("Invalid item reward components"));
                    } else picked.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
                }
                final ItemStack template = picked;
                // Returns how many items did not fit and were dropped at the player
                grants.add(() -> {
                    // Example: 100 items with a max stack of 64 are added as 64 and then 36. If
                    // the inventory takes only 50 of the first chunk, 14 are dropped at the player
                    // and counted in the return value.
                    int remaining = reward.amount(), dropped = 0;
                    while (remaining > 0) {
                        int chunk = Math.min(remaining, template.getMaxStackSize());
                        ItemStack stack = template.copyWithCount(chunk);
                        player.getInventory().add(stack);
                        if (!stack.isEmpty()) { dropped += stack.getCount(); player.drop(stack, false); }
                        remaining -= chunk;
                    }
                    player.containerMenu.broadcastChanges(); return dropped;
                });
            }
            case "xp" -> grants.add(() -> { player.giveExperiencePoints(reward.amount()); return 0; });
            case "levels" -> grants.add(() -> { player.giveExperienceLevels(reward.amount()); return 0; });
            case "command" -> {
                // Placeholders are filled for this player, and a leading slash is stripped because
                // the dispatcher parses commands without one.
                String commandLine = reward.target().replace("{player}", player.getGameProfile().getName())
                        .replace("{uuid}", player.getUUID().toString())
                        .replace("{amount}", Integer.toString(reward.amount()));
                if (commandLine.startsWith("/")) commandLine = commandLine.substring(1);
                String command = commandLine;
                // The command runs as the player at permission level 2 with output suppressed.
                CommandSourceStack source = player.createCommandSourceStack().withPermission(2).withSuppressedOutput();
                ParseResults<CommandSourceStack> parsed = player.server.getCommands().getDispatcher().parse(command, source);
                // Parsing up front rejects trailing unread input, parse errors, or a final node
                // with no command to execute, so a bad command fails before any grant.
                if (parsed.getReader().canRead() || !parsed.getExceptions().isEmpty()
                        || parsed.getContext().getLastChild().getCommand() == null)
                    throw new IllegalArgumentException("Invalid reward command: " + command);
                grants.add(() -> { player.server.getCommands().performPrefixedCommand(source, command); return 0; });
            }
            // The method is looked up by reflection, so its class is only needed when such a
            // reward exists. A missing class or method becomes a rejection before anything is
            // granted. The amount is halved: 10 becomes 5.0.
            case "ep" -> {
                Method method;
                try { method = Class.forName("io.github.manasmods.tensura.util.EnergyHelper")
                        .getMethod("increaseMaxEP", LivingEntity.class, double.class); }
                catch (ReflectiveOperationException | LinkageError exception) {
                    throw new IllegalArgumentException("Tensura EP reward requires the Tensura mod");
                }
                grants.add(() -> {
                    try { method.invoke(null, player, reward.amount() / 2.0D); return 0; }
                    catch (ReflectiveOperationException exception) { throw new IllegalStateException("Tensura EP reward failed", exception); }
                });
            }
            default -> throw new IllegalArgumentException("Unsupported reward type: " + reward.type());
        }
        return grants;
    }
    /**
     * Only "check" objectives can be ticked by hand. The count jumps straight to the objective's
     * target count, and the following poll may auto-complete the quest.
     */
    public static boolean check(ServerPlayer player, String questId, String objectiveId) {
        try {
            thread(player); QuestBook.Quest quest = find(questId); QuestLedger.Scope scope = scope(player);
            QuestLedger.State state = state(player, scope, quest);
            if (state.completed || !unlocked(scope, quest))
                throw new IllegalArgumentException("This quest is currently locked or complete");
            QuestBook.Objective objective = quest.objectives().stream().filter(candidate -> candidate.id().equals(objectiveId))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown objective"));
            if (!objective.type().equals("check"))
                throw new IllegalArgumentException("Only checklist objectives accept manual checks");
            QuestLedger.setCount(state, objective, objective.count()); data(player).setDirty();
            poll(player); broadcast(player, ""); return true;
        } catch (Exception exception) { return failure(player, exception); }
    }
    public static boolean track(ServerPlayer player, String questId) {
        try {
            thread(player);
            // A blank ID clears tracking by storing it as-is. A non-blank ID must name a known
            // quest. Tracking is stored per player, not per scope.
            if (!questId.isBlank()) find(questId); data(player).ledger().tracked.put(player.getUUID().toString(), questId);
            data(player).setDirty(); send(player, questId.isBlank() ? "Quest tracking cleared" : "Quest tracked");
            return true;
        } catch (Exception exception) { return failure(player, exception); }
    }
    public static boolean credit(ServerPlayer player, String questId, String objectiveId, long amount) {
        try {
            // Zero or negative amounts are rejected as errors.
            thread(player); if (amount <= 0L) throw new IllegalArgumentException("Credit must be positive");
            QuestBook.Quest quest = find(questId); QuestLedger.Scope scope = scope(player);
            QuestLedger.State state = state(player, scope, quest);
            // Unlike most entry points, a locked or completed quest returns false quietly instead
            // of sending an error.
            if (state.completed || !unlocked(scope, quest)) return false;
            QuestLedger.credit(state, quest.objectives().stream().filter(candidate -> candidate.id().equals(objectiveId)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown objective")), amount);
            data(player).setDirty(); poll(player); broadcast(player, ""); return true;
        } catch (Exception exception) { return failure(player, exception); }
    }
    public static void creditCustom(ServerPlayer player, String identifier, long amount) {
        // No subject is passed, so custom targets match only by exact string.
        thread(player); process(player, "custom", identifier, amount, null);
    }
    /**
     * Adds amount to every matching objective of the given type across all unlocked, incomplete
     * quests in the player's scope, so one event can advance several quests. An unloaded book and
     * non-positive amounts are ignored. After a change it polls, which may auto-complete, and then
     * broadcasts.
     */
    private static void process(ServerPlayer player, String type, String target, long amount, Object subject) {
        thread(player); if (book == null || amount <= 0L) return;
        QuestLedger.Scope scope = scope(player); boolean changed = false;
        for (QuestBook.Quest quest : book.quests()) {
            QuestLedger.State state = state(player, scope, quest);
            changed |= QuestLedger.refreshRepeat(state, quest, now(player));
            if (state.completed || !unlocked(scope, quest)) continue;
            for (QuestBook.Objective objective : quest.objectives())
                if (objective.type().equals(type) && matches(objective.target(), target, subject))
                    changed |= QuestLedger.credit(state, objective, amount);
        }
        if (changed) { data(player).setDirty(); poll(player); broadcast(player, ""); }
    }
    /**
     * Exact string equality is tried first; a "#" target is then tested as a tag against the
     * subject's kind. Example: "#minecraft:logs" matches an oak log as an ItemStack or a
     * BlockState. With a null subject only exact matches succeed.
     */
    private static boolean matches(String expected, String actual, Object subject) {
        if (expected.equals(actual)) return true;
        if (!expected.startsWith("#")) return false;
        ResourceLocation location = ResourceLocation.parse(expected.substring(1));
        if (subject instanceof ItemStack stack) return stack.is(TagKey.create(Registries.ITEM, location));
        if (subject instanceof BlockState state) return state.is(TagKey.create(Registries.BLOCK, location));
        if (subject instanceof LivingEntity living) return living.getType().is(TagKey.create(Registries.ENTITY_TYPE, location));
        return false;
    }
    private static void crafted(PlayerEvent.ItemCraftedEvent event) {
        // Credits the crafted stack's count under its item key and passes the stack for tag
        // matching.
        if (event.getEntity() instanceof ServerPlayer player) process(player, "craft",
                BuiltInRegistries.ITEM.getKey(event.getCrafting().getItem()).toString(), event.getCrafting().getCount(), event.getCrafting());
    }
    private static void smelted(PlayerEvent.ItemSmeltedEvent event) {
        // Smelted items are credited to the same "craft" objectives as crafted ones.
        if (event.getEntity() instanceof ServerPlayer player) process(player, "craft",
                BuiltInRegistries.ITEM.getKey(event.getSmelting().getItem()).toString(), event.getSmelting().getCount(), event.getSmelting());
    }

    private static void killed(LivingDeathEvent event) {
        // When an extension handles the death, no kill is credited here.
        if (QuestExtensions.death(event)) return;
        // Credits only when the damage source's entity is a server player.
        if (!event.isCanceled() && event.getSource().getEntity() instanceof ServerPlayer player) creditKill(player, event.getEntity());
    }
    private static void broken(BlockEvent.BreakEvent event) {
        // Credits one per block and passes the BlockState so block tags can match.
        if (!event.isCanceled() && event.getPlayer() instanceof ServerPlayer player) process(player, "break",
                BuiltInRegistries.BLOCK.getKey(event.getState().getBlock()).toString(), 1L, event.getState());
    }
    private static void placed(BlockEvent.EntityPlaceEvent event) {
        // Credits one per placed block and passes the placed state for tag matching.
        if (!event.isCanceled() && event.getEntity() instanceof ServerPlayer player) process(player, "place",
                BuiltInRegistries.BLOCK.getKey(event.getPlacedBlock().getBlock()).toString(), 1L, event.getPlacedBlock());
    }

    /**
     * Works on copies of the chapter and quest lists, then validates and installs the whole book.
     * If validation, runtime checks or the file write throws, the current book stays installed.
     * The expected revision guards against concurrent editors: an editor opened before another
     * save quotes an old revision and is rejected.
     */
    public static boolean edit(ServerPlayer player, String op, String id, String json, long expectedRevision) {
        try {
            thread(player); if (!canLiveEdit(player)) throw new IllegalArgumentException("Live quest edits require enabled-live-edits=true, creative mode and server operator permission.");
            if (revision != expectedRevision) throw new IllegalArgumentException("Quest definitions changed while editing. Reopen the editor to reload the latest revision");
            List<QuestBook.Chapter> chapters = new ArrayList<>(book.chapters()); List<QuestBook.Quest> quests = new ArrayList<>(book.quests());
            switch (op) {
                case "upsert_quest" -> {
                    QuestBook.Quest quest = QuestBook.GSON.fromJson(json, QuestBook.Quest.class);
                    // An empty id means create. A non-empty id means update, and it must equal the
                    // ID inside the JSON.
                    if (quest == null || (!id.isEmpty() && !id.equals(quest.id())))
                        throw new IllegalArgumentException("Existing quest IDs cannot be renamed");
                    if (id.isEmpty() && book.quest(quest.id()) != null)
                        throw new IllegalArgumentException("Quest ID already exists");
                    if (!id.isEmpty() && book.quest(id) == null)
                        throw new IllegalArgumentException("Quest no longer exists");
                    // The replaced quest moves to the end of the list, which changes book order.
                    quests.removeIf(existing -> existing.id().equals(quest.id())); quests.add(quest);
                }
                case "upsert_chapter" -> {
                    QuestBook.Chapter chapter = QuestBook.GSON.fromJson(json, QuestBook.Chapter.class);
                    if (chapter == null || (!id.isEmpty() && !id.equals(chapter.id())))
                        throw new IllegalArgumentException("Existing chapter IDs cannot be renamed");
                    if (id.isEmpty() && book.chapter(chapter.id()) != null)
                        throw new IllegalArgumentException("Chapter ID already exists");
                    if (!id.isEmpty() && book.chapter(id) == null)
                        throw new IllegalArgumentException("Chapter no longer exists");
                    // A replaced chapter likewise moves to the end of the chapter list.
                    chapters.removeIf(existing -> existing.id().equals(chapter.id())); chapters.add(chapter);
                }
                case "delete_quest" -> { if (!quests.removeIf(quest -> quest.id().equals(id))) throw new IllegalArgumentException("Unknown quest"); }
                case "delete_chapter" -> {
                    // A chapter that still has quests is refused, so no quest is left pointing at
                    // a missing chapter.
                    if (quests.stream().anyMatch(quest -> quest.chapter().equals(id)))
                        throw new IllegalArgumentException("Move or delete every quest in this chapter first");
                    if (!chapters.removeIf(chapter -> chapter.id().equals(id))) throw new IllegalArgumentException("Unknown chapter");
                }
                default -> throw new IllegalArgumentException("Unknown edit operation");
            }
            QuestBook updated = QuestBook.validate(new QuestBook(QuestBook.SCHEMA, chapters, quests));
            // persist is true, so the file is rewritten before the new book is installed.
            installDefinitions(updated, player.server, true); data(player).setDirty();
            for (ServerPlayer peer : player.server.getPlayerList().getPlayers()) send(peer, "Quest definitions saved");
            return true;
        } catch (Exception exception) { return failure(player, exception, "Quest edit rejected: "); }
    }
    public static boolean reload(ServerPlayer player) {
        // Unlike the server variant, an exception here becomes a message to the player instead of
        // propagating.
        try { thread(player); requireAdmin(player); return reload(player.server); }
        catch (Exception exception) { return failure(player, exception); }
    }

    /**
     * "*" or "all" resets every quest the scope holds state for; any other ID must name a known
     * quest. Claims are reset for the scope's online members plus the caller, and retained claims
     * tied to the scope are revoked.
     */
    public static boolean reset(ServerPlayer player, String questId) {
        try {
            thread(player); QuestLedger.Scope scope = scope(player);
            QuestLedger ledger = data(player).ledger();
            java.util.Set<String> players = new java.util.HashSet<>();
            members(player).forEach(member -> players.add(member.getUUID().toString()));
            players.add(player.getUUID().toString());
            if (questId.equals("*") || questId.equals("all")) for (var entry : scope.quests.entrySet())
            { ledger.resetNonRepeatClaims(scope, entry.getKey(), players); ledger.revokeRetained(scope.id, entry.getKey()); QuestLedger.reset(entry.getValue()); }
            else { ledger.resetNonRepeatClaims(scope, questId, players); ledger.revokeRetained(scope.id, questId); QuestLedger.reset(state(player, scope, find(questId))); }
            data(player).setDirty(); broadcast(player, "Quest progress reset by administrator"); return true;
        } catch (Exception exception) { return failure(player, exception); }
    }
    /**
     * Fills every objective and completes the quest without consuming items, checking
     * prerequisites or propagating to parties.
     */
    public static boolean adminComplete(ServerPlayer player, String questId) {
        try {
            thread(player); QuestBook.Quest quest = find(questId); QuestLedger.State state = state(player, scope(player), quest);
            for (QuestBook.Objective objective : quest.objectives()) QuestLedger.setCount(state, objective, objective.count());
            QuestLedger.complete(state, quest, now(player)); data(player).setDirty(); broadcast(player, "Quest completed by administrator: " + quest.title()); return true;
        } catch (Exception exception) { return failure(player, exception); }
    }
    /**
     * Reads the file again without writing it back. Any failure is rethrown as
     * IllegalArgumentException, which the player variant turns into a debug-level rejection
     * message.
     */
    public static boolean reload(MinecraftServer server) {
        if (!server.isSameThread()) throw new IllegalStateException("Quest reload must run on the server thread");
        try {
            QuestBook updated = QuestFiles.read(FILE);
            installDefinitions(updated, server, false);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) send(player, "Quest definitions reloaded");
            return true;
        } catch (Exception exception) { throw new IllegalArgumentException("Quest reload rejected: " + exception.getMessage(), exception); }
    }

    /**
     * Steps inside the extension reload run in this order: runtime checks, optional write,
     * install, commit. If anything throws before commit, try-with-resources closes the reload
     * without committing it.
     */
    private static void installDefinitions(QuestBook updated, MinecraftServer server,
            boolean persist) throws Exception {
        try (QuestExtension.Reload reload = QuestExtensions.prepareReload(server, updated)) {
            validateRuntime(updated, server);
            if (persist) QuestFiles.write(FILE, updated);
            install(updated); reload.commit();
        }
    }

    /**
     * Checks what only a running server can: registered reward items, parseable component NBT,
     * parseable reward commands, known dimensions, and objective targets that exist in the
     * registry or tag set for their type. The first problem throws and names the quest.
     */
    private static void validateRuntime(QuestBook updated, MinecraftServer server) throws Exception {
        for (QuestBook.Quest quest : updated.quests()) {
            for (QuestBook.Reward reward : quest.rewards()) {
                if (reward.type().equals("item")) {
                    ResourceLocation itemId = ResourceLocation.parse(reward.target());
                    if (!BuiltInRegistries.ITEM.containsKey(itemId) || itemId.equals(ResourceLocation.parse("minecraft:air")))
                        throw new IllegalArgumentException("Unknown reward item in " + quest.id() + ": " + itemId);
                }
                if (!reward.nbt().isBlank()) {
                    CompoundTag tag = TagParser.parseTag(reward.nbt());
                    if (reward.type().equals("item") && tag.contains("components")) {
                        tag.putString("id", reward.target()); tag.putInt("count", 1);
                        if (ItemStack.parse(server.registryAccess(), tag).isEmpty())
                            throw new IllegalArgumentException("Invalid item reward components in " + quest.id());
                    }
                }
                if (reward.type().equals("command")) {
                    // Placeholder values so the command can be parsed without a real recipient
                    String command = reward.target().replace("{player}", "QuestRecipient")
                            .replace("{uuid}", "00000000-0000-0000-0000-000000000001")
                            .replace("{amount}", Integer.toString(reward.amount()));
                    if (command.startsWith("/")) command = command.substring(1);
                    // Parsed against the server's own command source at level 2, matching the
                    // level used when the command actually runs.
                    var parsed = server.getCommands().getDispatcher().parse(command,
                            server.createCommandSourceStack().withPermission(2));
                    if (parsed.getReader().canRead() || !parsed.getExceptions().isEmpty()
                            || parsed.getContext().getLastChild().getCommand() == null)
                        throw new IllegalArgumentException("Invalid reward command in " + quest.id());
                }
            }
            for (QuestBook.Objective objective : quest.objectives()) {
                if (!objective.dimension().isEmpty() && server.levelKeys().stream()
                        .noneMatch(key -> key.location().toString().equals(objective.dimension())))
                    throw new IllegalArgumentException("Unknown location dimension in " + quest.id()
                            + ": " + objective.dimension());
                // A "#" target must name an existing tag in the registry for its objective type.
                // Types without a tag rule here, such as stat or advancement, reject any "#"
                // target.
                if (objective.target().startsWith("#")) {
                    ResourceLocation tag = ResourceLocation.parse(objective.target().substring(1));
                    boolean present = switch (objective.type()) {
                        case "item", "craft" -> BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, tag)).isPresent();
                        case "kill" -> BuiltInRegistries.ENTITY_TYPE.getTag(TagKey.create(Registries.ENTITY_TYPE, tag)).isPresent();
                        case "break", "place" -> BuiltInRegistries.BLOCK.getTag(TagKey.create(Registries.BLOCK, tag)).isPresent();
                        case "biome" -> server.registryAccess().registryOrThrow(Registries.BIOME)
                                .getTag(TagKey.create(Registries.BIOME, tag)).isPresent();
                        default -> false;
                    };
                    if (!present) throw new IllegalArgumentException("Unknown target tag in " + quest.id() + ": " + objective.target());
                    continue;
                }
                // Unparsable targets are skipped rather than rejected, and types not listed below,
                // such as custom or check, accept any parsed ID.
                ResourceLocation value = ResourceLocation.tryParse(objective.target());
                if (value == null) continue;
                boolean exists = switch (objective.type()) {
                    case "item", "craft" -> BuiltInRegistries.ITEM.containsKey(value);
                    case "kill" -> BuiltInRegistries.ENTITY_TYPE.containsKey(value);
                    case "break", "place" -> BuiltInRegistries.BLOCK.containsKey(value);
                    case "stat" -> BuiltInRegistries.CUSTOM_STAT.containsKey(value);
                    case "advancement" -> server.getAdvancements().get(value) != null;
                    case "biome" -> server.registryAccess().registryOrThrow(Registries.BIOME).containsKey(value);
                    case "dimension" -> server.levelKeys().stream().anyMatch(key -> key.location().equals(value));
                    default -> true;
                };
                if (!exists) throw new IllegalArgumentException("Unknown " + objective.type() + " target in " + quest.id() + ": " + value);
            }
        }
    }
}
