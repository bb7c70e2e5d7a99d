/*
 * Tracks quest progress per scope (a team or a "player:" scope) and decides which reward
 * generation each player may claim next. state() builds or refreshes a quest's State against the
 * book's objectives. credit/setCount move counts, and complete() turns a finished quest into a
 * numbered Generation. available() and nextOffer() combine three claim records to offer the next
 * unclaimed number: the scope's local receipts, per-origin receipts, and team-wide claim ranges.
 * recordOffer() writes those records back. The migration methods copy progress between scopes, and
 * retainPending() first keeps any rewards the player has not yet claimed. All maps are public and
 * mutated in place, so callers share one ledger instance.
 */
package com.chad.tensuraquests.server;

import com.chad.tensuraquests.api.QuestJoinAssessment;
import com.chad.tensuraquests.model.QuestBook;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Progress, completion and reward-generation policy shared by every execution
 * scope.
 */
public final class QuestLedger {

    /**
     * Scopes keyed by scope id; scope() creates missing entries, so lookups through it never
     * return null.
     */
    public Map<String, Scope> scopes = new HashMap<>();
    public Map<String, String> tracked = new HashMap<>();
    /**
     * Player to quest ids for which a non-repeatable reward was claimed; available() refuses
     * further non-repeatable generations for those quests.
     */
    public Map<String, Set<String>> nonRepeatClaims = new HashMap<>();
    /**
     * Player to receiptKey(quest, origin) to the highest generation number claimed from that
     * reward ladder; values are merged with max, so they never decrease.
     */
    public Map<String, Map<String, Integer>> originReceipts = new HashMap<>();
    /**
     * Origin to receipt key to claimed generation-number ranges for team-wide rewards, shared by
     * all players; recordWide keeps each list sorted with no overlapping or adjacent ranges.
     */
    public Map<String, Map<String, List<ClaimRange>>> wideClaims = new HashMap<>();
    /**
     * Player to quest id to rewards kept from scopes the player left, each tagged with the id of
     * the scope that produced it.
     */
    public Map<String, Map<String, List<RetainedReward>>> retainedRewards = new HashMap<>();
    /**
     * Players whose legacy progress has been migrated; migrateTeamIdentity adds its members here
     * too.
     */
    public Set<String> nativeMigrations = new HashSet<>();
    /**
     * Holds "alias->canonical" tokens so each team identity migration runs once.
     */
    public Set<String> teamIdentityMigrations = new HashSet<>();

    /**
     * Local receipts map player to quest to the highest generation number claimed in this scope;
     * claimants map quest to the players who claimed here.
     */
    public static final class Scope {
        public String id;
        public Map<String, State> quests = new HashMap<>();
        public Map<String, Map<String, Integer>> receipts = new HashMap<>();
        public Map<String, Set<String>> claimants = new HashMap<>();
    }

    public static final class State {
        /**
         * Kept within [0, objective count] by setCount.
         */
        public Map<String, Long> counts = new HashMap<>();
        /**
         * Objective id to the fingerprint it was last counted against; a changed fingerprint
         * clears that count unless the quest is completed.
         */
        public Map<String, String> objectiveDefinitions = new HashMap<>();
        public boolean completed;
        public long completedAt;
        public List<Generation> generations = new ArrayList<>();
        /**
         * Number given to the next completion, starting at 1; complete() increments it, and
         * reset() leaves it alone.
         */
        public int nextGeneration = 1;
        /**
         * Identifies this state's reward ladder in receipt keys; cloneForPlayer replaces it so the
         * copy's completions count separately.
         */
        public String rewardOrigin = UUID.randomUUID().toString();
    }

    /**
     * Covers generation numbers number..lastNumber inclusive, all with the same rewards. Null
     * repeatable falls back to the quest, null teamWideRewards counts as false, and null origin
     * falls back to the owning state's rewardOrigin.
     */
    public record Generation(int number, List<QuestBook.Reward> rewards, int lastNumber, Boolean repeatable, Boolean teamWideRewards, String origin) {
        public Generation(int number, List<QuestBook.Reward> rewards) {
            this(number, rewards, number, null, null, null);
        }
        public Generation(int number, List<QuestBook.Reward> rewards, int lastNumber) {
            this(number, rewards, lastNumber, null, null, null);
        }
        public Generation(int number, List<QuestBook.Reward> rewards, int lastNumber, Boolean repeatable) {
            this(number, rewards, lastNumber, repeatable, null, null);
        }
    }

    public record RetainedReward(String scopeId, Generation generation) {}
    /**
     * Inclusive range of claimed generation numbers.
     */
    public record ClaimRange(int first, int last) {}
    /**
     * retained is true when the generation comes from retainedRewards rather than the scope's own
     * state.
     */
    public record ClaimOffer(Scope owner, Generation generation, boolean retained) {}

    /**
     * Reassigns id on every call, so a scope stored without an id gets one the first time it is
     * looked up.
     */
    public Scope scope(String scopeId) { Scope scope = scopes.computeIfAbsent(scopeId, id -> new Scope()); scope.id = scopeId; return scope; }
    public boolean hasNonRepeatClaim(String player, String quest) { return nonRepeatClaims.getOrDefault(player, Set.of()).contains(quest); }
    public void recordNonRepeatClaim(String player, String quest) { nonRepeatClaims.computeIfAbsent(player, ignored -> new HashSet<>()).add(quest); }
    public static boolean repeatable(Generation generation, QuestBook.Quest quest) { return generation.repeatable() == null ? quest.repeatable() : generation.repeatable(); }
    public static boolean teamWide(Generation generation) { return Boolean.TRUE.equals(generation.teamWideRewards()); }
    /**
     * A null rewardOrigin is filled in lazily, which mutates the state. A generation's own origin
     * wins over the state's.
     */
    private static String origin(State state, Generation generation) { if (state.rewardOrigin == null) state.rewardOrigin = UUID.randomUUID().toString(); return generation.origin() == null ? state.rewardOrigin : generation.origin(); }
    /**
     * normalizeWideClaims recovers the origin by splitting at the first newline.
     */
    private static String receiptKey(String quest, String origin) { return quest + '\n' + origin; }

    /**
     * Returns a one-number Generation for the player's next unclaimed number in this generation's
     * range, or null. Example: range 3..5, local receipt 0, origin receipt 3 gives max(3, 4) = 4.
     * A team-wide claim [4,4] moves that to 5; 5 is within 5, so Generation(5..5) is returned.
     */
    private Generation available(Scope scope, State state, String player, QuestBook.Quest quest, Generation generation) {
        if (generation.rewards().isEmpty() || !repeatable(generation, quest) && hasNonRepeatClaim(player, quest.id()))
            return null;
        String origin = origin(state, generation), key = receiptKey(quest.id(), origin);
        // Local receipts only count when the scope's current state uses this origin; otherwise
        // they belong to a different ladder.
        State owner = scope.quests.get(quest.id());
        int localReceipt = owner != null && Objects.equals(owner.rewardOrigin, origin)
                ? scope.receipts.getOrDefault(player, Map.of()).getOrDefault(quest.id(), 0) : 0;
        int claimed = originReceipts.getOrDefault(player, Map.of()).getOrDefault(key, 0);
        int number = Math.max(generation.number(), Math.max(localReceipt, claimed) + 1);
        // Ranges are ascending, so each covering range pushes number past its end, and the loop
        // stops at the first range starting above number.
        if (teamWide(generation))
            for (ClaimRange range : wideClaims.getOrDefault(origin, Map.of()).getOrDefault(key, List.of())) {
                if (number < range.first()) break;
                if (number <= range.last()) number = range.last() + 1;
            }
        return number > generation.lastNumber() ? null : new Generation(number, generation.rewards(), number, generation.repeatable(), generation.teamWideRewards(), origin);
    }

    /**
     * Retained rewards are offered first, and only once this scope has completed the quest at
     * least once. Otherwise the first claimable generation of the scope's own state is offered.
     * Note that scope() creates the retained owner scope if it is absent.
     */
    public ClaimOffer nextOffer(Scope scope, State state, String player, QuestBook.Quest quest) {
        if (everCompleted(scope, quest.id())) for (RetainedReward held : retainedRewards.getOrDefault(player, Map.of()).getOrDefault(quest.id(), List.of())) {
            Scope owner = scope(held.scopeId());
            Generation next = available(owner, state, player, quest, held.generation());
            if (next != null) return new ClaimOffer(owner, next, true);
        }
        for (Generation generation : state.generations) {
            Generation next = available(scope, state, player, quest, generation);
            if (next != null) return new ClaimOffer(scope, next, false);
        }
        return null;
    }

    /**
     * Lists every claimable generation, retained ones first. Each starts at the player's next
     * unclaimed number but keeps the source's lastNumber, so the caller sees the whole remaining
     * range.
     */
    public List<Generation> pendingLimits(Scope scope, State state, String player, QuestBook.Quest quest) {
        List<Generation> limits = new ArrayList<>();
        if (everCompleted(scope, quest.id())) for (RetainedReward held : retainedRewards.getOrDefault(player, Map.of()).getOrDefault(quest.id(), List.of())) {
            Generation source = held.generation();
            Generation value = available(scope(held.scopeId()), state, player, quest, source);
            if (value != null) limits.add(new Generation(value.number(), source.rewards(), source.lastNumber(), source.repeatable(), source.teamWideRewards(), value.origin()));
        }
        for (Generation generation : state.generations) {
            Generation value = available(scope, state, player, quest, generation);
            if (value != null) limits.add(new Generation(value.number(), generation.rewards(), generation.lastNumber(), generation.repeatable(), generation.teamWideRewards(), value.origin()));
        }
        return List.copyOf(limits);
    }

    public Generation nextReward(Scope scope, State state, String player, QuestBook.Quest quest) { ClaimOffer offer = nextOffer(scope, state, player, quest); return offer == null ? null : offer.generation(); }
    /**
     * True when the reward's origin and number fall inside a generation of the scope's current
     * state or of the player's retained rewards. A reward without an origin never matches.
     */
    public boolean holdsGeneration(Scope scope, String player, String quest, Generation reward) {
        if (reward.origin() == null) return false;
        State current = scope == null ? null : scope.quests.get(quest);
        if (current != null && current.generations.stream().anyMatch(candidate -> matchesGeneration(candidate, current.rewardOrigin, reward))) return true;
        for (RetainedReward held : retainedRewards.getOrDefault(player, Map.of()).getOrDefault(quest, List.of())) {
            // Uses scopes.get rather than scope(), so this check never creates scopes.
            Scope owner = scopes.get(held.scopeId());
            State retained = owner == null ? null : owner.quests.get(quest);
            if (matchesGeneration(held.generation(), retained == null ? null : retained.rewardOrigin, reward)) return true;
        }
        return false;
    }

    private static boolean matchesGeneration(Generation source, String sourceOrigin, Generation held) {
        String origin = source.origin() == null ? sourceOrigin : source.origin();
        return Objects.equals(origin, held.origin()) && source.number() <= held.number() && held.number() <= source.lastNumber();
    }

    /**
     * If the reward matches the current offer's number and origin, that offer is recorded, and it
     * may belong to a retained owner scope. Otherwise the reward is recorded as owned by this
     * scope. Claimants always go to this scope. state() creates the quest state if absent.
     */
    public void recordReward(Scope scope, String player, QuestBook.Quest quest, Generation reward) {
        ClaimOffer current = nextOffer(scope, state(scope, quest), player, quest);
        boolean matchesOffer = current != null && current.generation().number() == reward.number() && Objects.equals(current.generation().origin(), reward.origin());
        recordOffer(player, quest, matchesOffer ? current : new ClaimOffer(scope, reward, false), scope);
    }
    public void recordOffer(String player, QuestBook.Quest quest, ClaimOffer offer) { recordOffer(player, quest, offer, offer.owner()); }
    /**
     * Writes every claim record: claimant in the progress scope, origin receipt, local receipt
     * only when the owner's current state shares the origin, team-wide range, and non-repeat
     * marker.
     */
    public void recordOffer(String player, QuestBook.Quest quest, ClaimOffer offer, Scope progress) {
        Generation reward = offer.generation();
        Scope owner = offer.owner();
        progress.claimants.computeIfAbsent(quest.id(), ignored -> new HashSet<>()).add(player);
        String origin = reward.origin() != null ? reward.origin() : origin(state(owner, quest), reward), key = receiptKey(quest.id(), origin);
        originReceipts.computeIfAbsent(player, ignored -> new HashMap<>()).merge(key, reward.number(), Math::max);
        State current = owner.quests.get(quest.id());
        if (current != null && Objects.equals(current.rewardOrigin, origin)) recordClaim(owner, player, quest.id(), reward);
        if (teamWide(reward)) recordWide(origin, key, reward.number());
        if (!repeatable(reward, quest)) recordNonRepeatClaim(player, quest.id());
    }
    /**
     * Inserts a single-number range, then sorts and coalesces. Example: [1,2],[4,4] plus 3 gives
     * [1,2],[3,3],[4,4], which becomes [1,4]. The 1L keeps last + 1 from overflowing at
     * Integer.MAX_VALUE.
     */
    private void recordWide(String origin, String key, int number) {
        List<ClaimRange> ranges = wideClaims.computeIfAbsent(origin, ignored -> new HashMap<>()).computeIfAbsent(key, ignored -> new ArrayList<>());
        ranges.add(new ClaimRange(number, number));
        ranges.sort(Comparator.comparingInt(ClaimRange::first));
        List<ClaimRange> merged = new ArrayList<>();
        for (ClaimRange range : ranges) if (!merged.isEmpty() && merged.getLast().last() + 1L >= range.first()) {
            ClaimRange previous = merged.removeLast(); merged.add(new ClaimRange(previous.first(), Math.max(previous.last(), range.last())));
        } else merged.add(range);
        ranges.clear(); ranges.addAll(merged);
    }

    /** Records a scope's unclaimed rewards as retained rewards for the player without consuming the source receipt. */
    public void retainPending(QuestBook book, Scope source, String player) {
        // A player with no such scope has nothing to retain.
        if (source == null) return;
        for (QuestBook.Quest quest : book.quests()) {
            State state = source.quests.get(quest.id());
            if (state == null) continue;
            for (Generation generation : state.generations) {
                Generation pending = available(source, state, player, quest, generation);
                if (pending == null) continue;
                // Starts at the next unclaimed number and runs to the generation's end. The
                // repeatable and team-wide flags are frozen as concrete values, so later quest
                // edits do not change them.
                Generation saved = new Generation(pending.number(), generation.rewards(), generation.lastNumber(), repeatable(generation, quest), teamWide(generation), pending.origin());
                List<RetainedReward> retained = retainedRewards.computeIfAbsent(player, ignored -> new HashMap<>()).computeIfAbsent(quest.id(), ignored -> new ArrayList<>());
                boolean merged = false;
                for (int i = 0; i < retained.size(); i++) {
                    RetainedReward held = retained.get(i); Generation value = held.generation();
                    // Merges only with an entry from the same scope with identical origin, rewards
                    // and flags whose range overlaps or touches. Example: held 2..3 and saved 4..6
                    // touch (4 <= 3+1), so they become 2..6.
                    if (!held.scopeId().equals(source.id) || !Objects.equals(value.origin(), saved.origin()) || !value.rewards().equals(saved.rewards()) || !Objects.equals(value.repeatable(), saved.repeatable()) || !Objects.equals(value.teamWideRewards(), saved.teamWideRewards()) || value.number() > saved.lastNumber() + 1 || saved.number() > value.lastNumber() + 1) continue;
                    retained.set(i, new RetainedReward(source.id, new Generation(Math.min(value.number(), saved.number()), value.rewards(), Math.max(value.lastNumber(), saved.lastNumber()), value.repeatable(), value.teamWideRewards(), value.origin())));
                    merged = true; break;
                }
                if (!merged) retained.add(new RetainedReward(source.id, saved));
            }
        }
    }

    /** Clones a scope's progress for one player without modifying the source scope's receipts. */
    public Scope cloneForPlayer(Scope source, String player, String target) {
        Scope clone = new Scope();
        clone.id = target;
        // The Gson round trip deep-copies the states, so the clone shares no mutable objects with
        // the source.
        clone.quests = QuestBook.GSON.fromJson(QuestBook.GSON.toJson(source.quests), new TypeToken<Map<String, State>>(){}.getType());
        for (Map.Entry<String, State> entry : clone.quests.entrySet()) {
            State state = entry.getValue();
            State original = source.quests.get(entry.getKey());
            for (int i = 0; i < state.generations.size(); i++) {
                Generation reward = state.generations.get(i);
                // Generations without an origin are pinned to the source's origin before
                // rewardOrigin is replaced below, so they keep pointing at the source ladder.
                if (reward.origin() == null) state.generations.set(i, new Generation(reward.number(), reward.rewards(), reward.lastNumber(), reward.repeatable(), reward.teamWideRewards(), origin(original, reward)));
                reward = state.generations.get(i);
                // The player's local receipt becomes an origin receipt capped at the generation's
                // end. The clone's new rewardOrigin makes local receipts ignored for these
                // generations. Example: receipt 4 gives 4 for range 3..5 and 2 for range 1..2.
                int receipt = source.receipts.getOrDefault(player, Map.of()).getOrDefault(entry.getKey(), 0);
                if (receipt >= reward.number()) originReceipts.computeIfAbsent(player, ignored -> new HashMap<>()).merge(receiptKey(entry.getKey(), reward.origin()), Math.min(receipt, reward.lastNumber()), Math::max);
            }
            // A cloned completion is a new independent player-local origin, even
            // when it happens to copy the same per-player reward ladder.
            state.rewardOrigin = UUID.randomUUID().toString();
        }
        Map<String, Integer> receipts = source.receipts.get(player);
        if (receipts != null) clone.receipts.put(player, new HashMap<>(receipts));
        // Claimant sets are narrowed to just this player.
        source.claimants.forEach((quest, players) -> { if (players.contains(player)) clone.claimants.put(quest, new HashSet<>(Set.of(player))); });
        // Replaces any scope already stored under the target id.
        scopes.put(target, clone);
        return clone;
    }

    /**
     * Regroups every range under the origin parsed from its key, then sorts and coalesces as
     * recordWide does. A key without a newline throws.
     */
    public void normalizeWideClaims() {
        Map<String, Map<String, List<ClaimRange>>> old = wideClaims;
        wideClaims = new HashMap<>();
        for (Map<String, List<ClaimRange>> byIdentity : old.values()) for (Map.Entry<String, List<ClaimRange>> entry : byIdentity.entrySet()) {
            int split = entry.getKey().indexOf('\n');
            if (split < 0) throw new IllegalStateException("Invalid team-wide quest receipt identity");
            String origin = entry.getKey().substring(split + 1);
            wideClaims.computeIfAbsent(origin, ignored -> new HashMap<>()).computeIfAbsent(entry.getKey(), ignored -> new ArrayList<>()).addAll(entry.getValue());
        }
        for (Map<String, List<ClaimRange>> byIdentity : wideClaims.values()) for (List<ClaimRange> ranges : byIdentity.values()) {
            ranges.sort(Comparator.comparingInt(ClaimRange::first));
            List<ClaimRange> merged = new ArrayList<>();
            for (ClaimRange range : ranges) if (!merged.isEmpty() && merged.getLast().last() + 1L >= range.first()) {
                ClaimRange previous = merged.removeLast(); merged.add(new ClaimRange(previous.first(), Math.max(previous.last(), range.last())));
            } else merged.add(range);
            ranges.clear(); ranges.addAll(merged);
        }
    }

    /** Moves a player from a team scope to a personal copy of its progress, retaining pending personal rewards. */
    public void leaveToPersonal(QuestBook book, String team, String player) {
        String personal = "player:" + player;
        // Looked up before the equality check, so the team scope exists even when the method
        // returns early.
        Scope teamScope = scope(team);
        if (team.equals(personal)) return;
        // Rewards still pending in the existing personal scope are retained before the clone
        // overwrites it.
        retainPending(book, scopes.get(personal), player);
        cloneForPlayer(teamScope, player, personal);
    }
    /** Converts supported legacy scopes to canonical personal ownership exactly once. */
    public boolean migrateLegacyProgress(QuestBook book, String player, String legacy, boolean willJoinTeam) {
        // Returns false only when already migrated; otherwise true, even if the legacy scope held
        // nothing.
        if (nativeMigrations.contains(player)) return false;
        Scope offline = legacy == null ? null : scopes.get(legacy);
        if (offline != null && !offline.quests.isEmpty()) {
            rememberLegacyReceipts(book, offline, player);
            if (willJoinTeam) {
                // A player joining a team keeps the legacy rewards as retained ones, and no
                // personal copy is made.
                retainPending(book, offline, player);
            } else {
                String personal = "player:" + player;
                // The current personal scope's claims and pending rewards are saved before
                // cloneForPlayer replaces it.
                rememberLegacyReceipts(book, scopes.get(personal), player);
                retainPending(book, scopes.get(personal), player);
                cloneForPlayer(offline, player, personal);
            }
        }
        nativeMigrations.add(player);
        return true;
    }
    /**
     * Marks a non-repeat claim when the player's local receipt reaches the start of any
     * non-repeatable generation.
     */
    private void rememberLegacyReceipts(QuestBook book, Scope scope, String player) {
        if (scope == null) return;
        for (QuestBook.Quest quest : book.quests()) {
            State state = scope.quests.get(quest.id()); if (state == null) continue;
            int receipt = scope.receipts.getOrDefault(player, Map.of()).getOrDefault(quest.id(), 0);
            if (state.generations.stream().anyMatch(generation -> generation.number() <= receipt && !repeatable(generation, quest))) recordNonRepeatClaim(player, quest.id());
        }
    }

    /** Migrates an alias team's and its members' progress to the canonical team identity once. */
    public boolean migrateTeamIdentity(QuestBook book, String aliasTeam, String canonicalTeam, Collection<String> members) {
        // Guards against a stored ledger that lacks this set.
        if (teamIdentityMigrations == null) teamIdentityMigrations = new HashSet<>();
        String token = aliasTeam + "->" + canonicalTeam;
        if (teamIdentityMigrations.contains(token)) return false;
        Scope preferred = scopes.get(canonicalTeam);
        Scope legacy = scopes.get(aliasTeam);
        // Sources are the alias team first, then each member's personal scope; this order decides
        // ties in the merge below.
        List<Scope> offlineSources = new ArrayList<>();
        if (legacy != null) offlineSources.add(legacy);
        for (String member : members) {
            Scope offline = scopes.get("player:" + member);
            if (offline != null) offlineSources.add(offline);
        }
        // Every source is applied to every member, and each member's local receipts become capped
        // origin receipts as in cloneForPlayer.
        for (Scope offline : offlineSources) for (String member : members) {
            rememberLegacyReceipts(book, offline, member);
            retainPending(book, offline, member);
            for (Map.Entry<String, State> entry : offline.quests.entrySet()) {
                int receipt = offline.receipts.getOrDefault(member, Map.of()).getOrDefault(entry.getKey(), 0);
                for (Generation reward : entry.getValue().generations) if (receipt >= reward.number()) originReceipts.computeIfAbsent(member, ignored -> new HashMap<>()).merge(receiptKey(entry.getKey(), origin(entry.getValue(), reward)), Math.min(receipt, reward.lastNumber()), Math::max);
            }
        }
        // A non-empty canonical scope is left as is; only claims and retained rewards are recorded
        // for it.
        if (preferred == null || preferred.quests.isEmpty()) {
            Scope merged = new Scope(); merged.id = canonicalTeam;
            List<Scope> clones = new ArrayList<>();
            for (Scope source : offlineSources) {
                // Copies the whole scope, so the sources stay untouched.
                Scope clone = QuestBook.GSON.fromJson(QuestBook.GSON.toJson(source), Scope.class);
                // Rebuild each copied quest state against the current book's objectives.
                for (QuestBook.Quest quest : book.quests()) if (clone.quests.containsKey(quest.id())) state(clone, quest);
                clones.add(clone);
            }
            // Per quest, a state with more completions, or a completed one over an incomplete one,
            // replaces the current pick. With equal counts and an incomplete current, objective
            // counts merge by max. Otherwise the earlier source wins.
            for (Scope source : clones) for (Map.Entry<String, State> entry : source.quests.entrySet()) {
                State candidate = entry.getValue(), current = merged.quests.get(entry.getKey());
                if (current == null || (completionCount(candidate) > completionCount(current) || candidate.completed && !current.completed)) merged.quests.put(entry.getKey(), QuestBook.GSON.fromJson(QuestBook.GSON.toJson(candidate), State.class));
                else if (!current.completed && completionCount(candidate) == completionCount(current)) candidate.counts.forEach((objective, count) -> current.counts.merge(objective, count, Math::max));
            }
            scopes.put(canonicalTeam, merged);
        }
        teamIdentityMigrations.add(token);
        nativeMigrations.addAll(members);
        return true;
    }

    /**
     * Sums the sizes of the generation ranges in a long, then clamps to int. Example: 1..3 and
     * 5..5 give 3 + 1 = 4. A null state gives 0.
     */
    public static int completionCount(State state) {
        long count = 0;
        if (state != null) for (Generation generation : state.generations) count += 1L + generation.lastNumber() - generation.number();
        return (int) Math.min(Integer.MAX_VALUE, count);
    }
    public QuestJoinAssessment assessJoin(QuestBook book, Scope team, Scope player) {
        List<String> completed = new ArrayList<>(), progress = new ArrayList<>();
        for (QuestBook.Quest quest : book.quests()) {
            State teamState = team.quests.get(quest.id()), playerState = player.quests.get(quest.id()); if (teamState == null) continue;
            int teamCount = completionCount(teamState), playerCount = completionCount(playerState);
            // Lists quests where the team has more completions than the player.
            if (teamCount > playerCount) completed.add(quest.id());
            // Objective counts are compared only when the team state is incomplete and the player
            // has no more completions than the team.
            if (teamState.completed || playerCount > teamCount) continue;
            // Player counts are taken as 0 when the player has no state or has completed the
            // quest.
            for (QuestBook.Objective objective : quest.objectives()) if (teamState.counts.getOrDefault(objective.id(), 0L) > (playerState == null || playerState.completed ? 0L : playerState.counts.getOrDefault(objective.id(), 0L))) { progress.add(quest.id()); break; }
        }
        boolean regression = !completed.isEmpty() || !progress.isEmpty();
        String summary = regression ? "Joining adopts this team's quest progress: " + completed.size() + " completed quest(s) and " + progress.size() + " quest(s) with task progress are behind yours. Earlier unclaimed rewards are retained but wait until your destination scope reaches the quest. Explicit acceptance is required." : "Joining adopts this team's completed quests and partial task progress.";
        return new QuestJoinAssessment(regression, List.copyOf(completed), List.copyOf(progress), summary);
    }

    /** Applies one member's completion to party members that are exactly one completion behind. */
    public Set<String> propagateParty(QuestBook book, String completer, QuestBook.Quest completed, Collection<String> scopeIds, long now) {
        // completer is a scope id; a state that is missing or not completed propagates nothing.
        State completerState = scope(completer).quests.get(completed.id());
        if (completerState == null || !completerState.completed) return Set.of();
        // Members qualify only with exactly one fewer completion than the completer.
        int previousCount = completionCount(completerState) - 1;
        Set<String> changed = new LinkedHashSet<>();
        // Copying into a LinkedHashSet drops duplicate ids while keeping the given order.
        for (String scopeId : new LinkedHashSet<>(scopeIds)) {
            if (scopeId.equals(completer)) continue;
            Scope memberScope = scope(scopeId); State state = state(memberScope, completed);
            if (state.completed || completionCount(state) != previousCount || !unlocked(book, memberScope, completed)) continue;
            // Consuming objectives are never filled in. If any exist, members get only the
            // non-consuming counts and are not completed.
            boolean consumes = completed.objectives().stream().anyMatch(QuestBook.Objective::consume);
            boolean updated = false;
            for (QuestBook.Objective objective : completed.objectives()) if (!objective.consume()) updated |= setCount(state, objective, objective.count());
            if (!consumes) { complete(state, completed, now); updated = true; }
            // A member counts as changed when any count moved, even without completion. The
            // returned set does not keep scope order.
            if (updated) changed.add(scopeId);
        }
        return Set.copyOf(changed);
    }

    /**
     * Removes this scope's retained rows for the quest from every player.
     */
    public void revokeRetained(String scopeId, String questId) {
        for (Map<String, List<RetainedReward>> byQuest : retainedRewards.values()) {
            List<RetainedReward> rows = byQuest.get(questId);
            if (rows != null) rows.removeIf(row -> row.scopeId().equals(scopeId));
        }
    }
    public void resetNonRepeatClaims(Scope scope, String questId) {
        resetNonRepeatClaims(scope, questId, Set.of());
    }
    /**
     * The affected players are those passed in, the scope's claimants, and anyone with a local
     * receipt for the quest. Receipts themselves are kept; only non-repeat markers and claimants
     * are cleared.
     */
    public void resetNonRepeatClaims(Scope scope, String questId, Collection<String> players) {
        Set<String> affected = new HashSet<>(players);
        affected.addAll(scope.claimants.getOrDefault(questId, Set.of()));
        for (Map.Entry<String, Map<String, Integer>> entry : scope.receipts.entrySet()) if (entry.getValue().containsKey(questId)) affected.add(entry.getKey());
        for (String player : affected) {
            Set<String> quests = nonRepeatClaims.get(player);
            if (quests != null) quests.remove(questId);
        }
        scope.claimants.remove(questId);
    }

    public State state(Scope scope, QuestBook.Quest quest) { return state(scope, quest, null); }

    /**
     * SHA-256 hex of the objective's JSON form.
     */
    public static String fingerprint(QuestBook.Objective objective) {
        // The text field is blanked so that edits to it do not reset progress.
        QuestBook.Objective semantic = new QuestBook.Objective(objective.id(), objective.type(), objective.target(),
                objective.count(), "", objective.consume(), objective.x(), objective.y(), objective.z(),
                objective.radius(), objective.dimension());
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(QuestBook.GSON.toJson(semantic).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException impossible) { throw new AssertionError(impossible); }
    }

    /**
     * With anchoredDefinitions, the stored definition comes from that map instead of a fresh
     * fingerprint. An id missing from the map stores null, which counts as a change.
     */
    public State state(Scope scope, QuestBook.Quest quest, Map<String, String> anchoredDefinitions) {
        State state = scope.quests.computeIfAbsent(quest.id(), ignored -> new State());
        for (QuestBook.Objective objective : quest.objectives()) {
            String next = anchoredDefinitions == null ? fingerprint(objective) : anchoredDefinitions.get(objective.id());
            String previous = state.objectiveDefinitions.put(objective.id(), next);
            if (previous != null && !previous.equals(next) && !state.completed) state.counts.remove(objective.id());
        }
        // Counts and definitions for objectives no longer in the quest are dropped.
        Set<String> ids = new HashSet<>(); quest.objectives().forEach(objective -> ids.add(objective.id()));
        state.counts.keySet().retainAll(ids); state.objectiveDefinitions.keySet().retainAll(ids); return state;
    }
    /**
     * Looks at generations, not the completed flag, so it stays true after refreshRepeat.
     */
    public static boolean everCompleted(Scope scope, String questId) {
        State state = scope.quests.get(questId); return state != null && !state.generations.isEmpty();
    }
    /**
     * A chapter with no required quests counts as complete.
     */
    public static boolean chapterComplete(QuestBook book, Scope scope, String chapterId) {
        return book.quests().stream().filter(quest -> quest.chapter().equals(chapterId) && !quest.optional()).allMatch(quest -> everCompleted(scope, quest.id()));
    }
    public static boolean unlocked(QuestBook book, Scope scope, QuestBook.Quest quest) {
        // An unknown chapter keeps the quest locked.
        QuestBook.Chapter chapter = book.chapter(quest.chapter()); if (chapter == null) return false;
        return chapter.dependencies().stream().allMatch(dependency -> chapterComplete(book, scope, dependency))
                && quest.dependencies().stream().allMatch(dependency -> everCompleted(scope, dependency));
    }
    /**
     * A quest with no objectives is always ready.
     */
    public static boolean ready(State state, QuestBook.Quest quest) {
        return quest.objectives().stream().allMatch(objective -> state.counts.getOrDefault(objective.id(), 0L) >= objective.count());
    }
    /**
     * Clamps to [0, count], so count 10 and value 15 store 10. Returns true when the stored value
     * changed.
     */
    public static boolean setCount(State state, QuestBook.Objective objective, long value) {
        long next = Math.max(0, Math.min(objective.count(), value));
        return !Objects.equals(state.counts.put(objective.id(), next), next);
    }
    /**
     * The amount is clamped before it is added. Example: count 10, current 7, amount 5 gives 12,
     * stored as 10.
     */
    public static boolean credit(State state, QuestBook.Objective objective, long amount) {
        return setCount(state, objective, state.counts.getOrDefault(objective.id(), 0L) + Math.min(Math.max(0, amount), objective.count()));
    }
    /**
     * Does nothing if already completed. The new number extends the last generation when
     * contiguous with identical rewards, flags and origin. Example: last 1..2 and number 3 give
     * 1..3. Otherwise a new generation is added.
     */
    public static void complete(State state, QuestBook.Quest quest, long now) {
        if (state.completed) return;
        state.completed = true; state.completedAt = now; int number = state.nextGeneration++;
        List<QuestBook.Reward> rewards = List.copyOf(quest.rewards());
        if (state.rewardOrigin == null) state.rewardOrigin = UUID.randomUUID().toString();
        if (!state.generations.isEmpty()) {
            Generation last = state.generations.getLast();
            if (last.lastNumber() + 1 == number && last.rewards().equals(rewards) && Objects.equals(last.repeatable(), quest.repeatable()) && Boolean.valueOf(quest.teamWideRewards()).equals(last.teamWideRewards()) && Objects.equals(last.origin(), state.rewardOrigin)) {
                state.generations.set(state.generations.size() - 1, new Generation(last.number(), last.rewards(), number, quest.repeatable(), quest.teamWideRewards(), state.rewardOrigin));
                return;
            }
        }
        state.generations.add(new Generation(number, rewards, number, quest.repeatable(), quest.teamWideRewards(), state.rewardOrigin));
    }
    /**
     * Non-repeatable or incomplete quests have no cooldown, and the minimum is 20 ticks. Example:
     * cooldownTicks 5, elapsed 8 gives 20 - 8 = 12.
     */
    public static long cooldown(State state, QuestBook.Quest quest, long now) {
        return !quest.repeatable() || !state.completed ? 0 : Math.max(0, Math.max(20, quest.cooldownTicks()) - Math.max(0, now - state.completedAt));
    }
    /**
     * Clears the completed flag and counts but keeps generations, so earned rewards stay
     * claimable.
     */
    public static boolean refreshRepeat(State state, QuestBook.Quest quest, long now) {
        if (!quest.repeatable() || !state.completed || cooldown(state, quest, now) > 0) return false;
        state.completed = false; state.counts.clear(); return true;
    }

    /**
     * Uses local receipts only. Example: receipt 2 and generation 1..4 give the one-number
     * Generation 3..3. Generations with empty rewards are skipped.
     */
    public static Generation nextClaim(Scope scope, State state, String player, String questId) {
        int receipt = scope.receipts.getOrDefault(player, Map.of()).getOrDefault(questId, 0);
        Generation generation = state.generations.stream().filter(value -> value.lastNumber() > receipt && !value.rewards().isEmpty()).findFirst().orElse(null);
        return generation == null ? null : new Generation(Math.max(generation.number(), receipt + 1), generation.rewards(), Math.max(generation.number(), receipt + 1), generation.repeatable(), generation.teamWideRewards(), generation.origin());
    }
    public static void recordClaim(Scope scope, String player, String questId, Generation generation) {
        scope.receipts.computeIfAbsent(player, ignored -> new HashMap<>()).merge(questId, generation.number(), Math::max);
    }
    /**
     * Clearing generations makes everCompleted false. nextGeneration and rewardOrigin are kept, so
     * later completions continue the same numbering.
     */
    public static void reset(State state) {
        state.counts.clear(); state.completed = false; state.completedAt = 0; state.generations.clear();
    }
}
