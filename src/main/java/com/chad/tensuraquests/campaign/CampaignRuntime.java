/*
 * Tracks each player's campaign progress while a campaign definition is loaded, and answers custom
 * quest objectives from that progress. init registers game and optional-mod listeners. These
 * listeners record facts into the player's CampaignData tag or emit counted events, which are also
 * credited to QuestEngine. queueDeath and tick work as a pair: a kill is queued at death and
 * settled one game tick later, and every 20th server tick observe samples each online player's
 * surroundings. value turns a campaign rule into a progress number, and validate checks the
 * definition and quest book against the registries. All state is static and is reset by clear.
 */
package com.chad.tensuraquests.campaign;

import com.chad.tensuraquests.compat.QuestReflection;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.server.QuestEngine;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Binds campaign objectives to Tensura, NeoForge, quest, and compatible-mod truth. */
public final class CampaignRuntime {
    /**
     * Kills waiting to be settled. queueDeath appends an entry, and tick removes it once the
     * overworld game time reaches its due time.
     */
    private static final List<Death> DEATHS = new ArrayList<>();
    /**
     * UUIDs of victims currently held in DEATHS. A second death event for the same entity before
     * it is settled is dropped. tick frees the UUID when the entry is taken out.
     */
    private static final Set<UUID> QUEUED = new HashSet<>();
    /**
     * Makes init register its listeners only once. clear does not reset it, so the listeners stay
     * registered across campaign reloads.
     */
    private static boolean INIT;

    private CampaignRuntime() {
    }

    /**
     * Most campaign behaviour is gated on this check. It reports true exactly while
     * CampaignDefinition.current is set, and clear sets it back to null.
     */
    public static boolean enabled() {
        return CampaignDefinition.current != null;
    }

    /**
     * The listeners check enabled() on each event rather than at registration. Listeners
     * registered before any campaign loads therefore start acting once a definition is set.
     */
    public static void init() {
        if (INIT) {
            return;
        }
        INIT = true;
        // Records the item id of each use a server player finishes into the "foods" set, which the
        // distinct_foods kind counts.
        NeoForge.EVENT_BUS.addListener((LivingEntityUseItemEvent.Finish event) -> {
            if (event.getEntity() instanceof ServerPlayer player && enabled()) {
                remember(player, "foods", BuiltInRegistries.ITEM.getKey(event.getItem().getItem()).toString());
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerContainerEvent.Open event) -> {
            if (event.getEntity() instanceof ServerPlayer player && enabled()) {
                // Matching is done on the lower-cased class name of the opened menu, so the
                // storage terminal is recognised without linking against its mod.
                String name = event.getContainer().getClass().getName().toLowerCase(Locale.ROOT);
                if (name.contains("tom.storagemod") && name.contains("terminal")) {
                    emit(player, "twom:workshop/storage_terminal", 1);
                }
                // The menu type is stored, and an inventory hash is taken as a baseline for the
                // Close listener.
                CampaignData.section(data(player), "open_menu").putString("type", name);
                data(player).putInt("menu_hash", inventoryHash(player));
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerContainerEvent.Close event) -> {
            // Container id 0 is the player's own inventory menu, so only other containers count.
            // The storage tutorial fires when the inventory hash differs from the one taken on
            // open. For example, depositing ten dirt into a chest changes the hash and emits the
            // event.
            if (event.getEntity() instanceof ServerPlayer player && enabled()
                    && event.getContainer().containerId != 0
                    && data(player).getInt("menu_hash") != inventoryHash(player)) {
                emit(player, "twom:tutorial/storage", 1);
            }
        });
        NeoForge.EVENT_BUS.addListener((AnvilRepairEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player && enabled()) {
                emit(player, "twom:workshop/repair", 1);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player) || !enabled()) {
                return;
            }
            // Only a music disc used on a jukebox is considered. Whether it actually started
            // playing is checked in the deferred task below.
            Block block = player.level().getBlockState(event.getPos()).getBlock();
            if (BuiltInRegistries.BLOCK.getKey(block).toString().equals("minecraft:jukebox")
                    && event.getItemStack().is(TagKey.create(Registries.ITEM,
                    ResourceLocation.withDefaultNamespace("music_discs")))) {
                // Defers the check to a later server task, so it reads the jukebox after this
                // click has been handled rather than before. execute would run it at once here on
                // the server thread, so the task is queued with tell.
                player.server.tell(new TickTask(player.server.getTickCount(), () -> {
                    var entity = player.level().getBlockEntity(event.getPos());
                    // The block entity must expose getSongPlayer whose result reports isPlaying as
                    // true. Any other result fails the Boolean.TRUE comparison and emits nothing.
                    if (entity != null && Boolean.TRUE.equals(QuestReflection.call(QuestReflection.call(entity, "getSongPlayer"), "isPlaying"))) {
                        emit(player, "twom:workshop/jukebox", 1);
                    }
                }));
            }
        });
        nativeEvent("io.redspace.ironsspellbooks.api.events.SpellOnCastEvent", event -> {
            ServerPlayer player = actor(event);
            if (player == null) {
                return;
            }
            emit(player, "twom:workshop/iron_cast", 1);
            // The school is read from the event first, then from its spell. Its id is added to the
            // "schools" set, which the schools kind counts.
            Object school = QuestReflection.call(event, "getSchoolType");
            if (school == null) {
                school = QuestReflection.call(QuestReflection.call(event, "getSpell"), "getSchoolType");
            }
            if (school != null) {
                remember(player, "schools", String.valueOf(QuestReflection.call(school, "getId")));
            }
        });
        nativeEvent("io.redspace.ironsspellbooks.api.events.InscribeSpellEvent", event -> {
            ServerPlayer player = actor(event);
            if (player != null) {
                emit(player, "twom:workshop/inscribe", 1);
            }
        });
        nativeEvent("com.hollingsworth.arsnouveau.api.event.SpellCastEvent", event -> {
            ServerPlayer player = actor(event);
            if (player != null) {
                emit(player, "twom:workshop/ars_cast", 1);
            }
        });
    }

    /**
     * Subscribes a handler to an event class looked up by name, at lowest priority and with
     * cancelled events not delivered. The handler runs only while enabled. If subscribing throws,
     * the error is rethrown as an IllegalStateException naming the class, which aborts init.
     */
    private static void nativeEvent(String className, Consumer<Object> handler) {
        Class type = QuestReflection.type(className);
        if (type == null) {
            return; // Optional integrations are not installed.
        }
        try {
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, type,
                    event -> {
                        if (enabled()) {
                            handler.accept(event);
                        }
                    });
        } catch (RuntimeException e) {
            throw new IllegalStateException("Cannot bind campaign native event " + className, e);
        }
    }

    /**
     * Finds the server player behind a mod event. It tries getEntity, getPlayer and getCaster in
     * that order, then getContext().getCaster(). It returns null when none yields a ServerPlayer,
     * so casts by mobs are ignored by the handlers.
     */
    private static ServerPlayer actor(Object event) {
        for (String method : List.of("getEntity", "getPlayer", "getCaster")) {
            if (QuestReflection.call(event, method) instanceof ServerPlayer player) {
                return player;
            }
        }
        Object context = QuestReflection.call(event, "getContext");
        return QuestReflection.call(context, "getCaster") instanceof ServerPlayer player ? player : null;
    }

    /**
     * Returns the per-player compound from the server's CampaignData. Callers change it in place
     * and then call setDirty on CampaignData so the change is saved.
     */
    public static CompoundTag data(ServerPlayer player) {
        return CampaignData.get(player.server).player(player);
    }

    /**
     * Adds a key to a named set stored as boolean entries, and returns true only for a new key. A
     * set holds at most 1024 keys; once it is full, new keys are dropped and false is returned, as
     * for a duplicate. There is no enabled() check here.
     */
    public static boolean remember(ServerPlayer player, String section, String key) {
        CompoundTag values = CampaignData.section(data(player), section);
        if (values.contains(key)) {
            return false;
        }
        if (values.getAllKeys().size() >= 1024) {
            return false;
        }
        values.putBoolean(key, true);
        CampaignData.get(player.server).setDirty();
        return true;
    }

    /**
     * Adds amount to the player's lifetime counter for key, capped at 1,000,000,000, then credits
     * the same amount to QuestEngine custom objectives. For example, a stored 999,999,999 plus 5
     * stores 1,000,000,000 but still credits 5. A zero or negative amount, or a disabled campaign,
     * does nothing.
     */
    public static void emit(ServerPlayer player, String key, long amount) {
        if (!enabled() || amount <= 0) {
            return;
        }
        CompoundTag values = CampaignData.section(data(player), "events");
        values.putLong(key, Math.min(1_000_000_000L, values.getLong(key) + amount));
        CampaignData.get(player.server).setDirty();
        QuestEngine.creditCustom(player, key, amount);
    }

    /**
     * Only ids listed in TUTORIALS become twom:tutorial/<id> events; any other id is ignored.
     */
    public static void tutorial(ServerPlayer player, String id) {
        if (enabled() && TUTORIALS.contains(id)) {
            emit(player, "twom:tutorial/" + id, 1);
        }
    }

    /**
     * Follows ownership links from an entity to the player behind it, for at most 8 steps, and the
     * seen set stops a loop. Each step tries the projectile owner, the tame owner, a reflective
     * getOwner, then getSummoner, then owner UUIDs. For example, arrow to tamed skeleton to player
     * returns the player on the third pass (depth 2). A null origin, a broken chain or an offline
     * owner gives null.
     */
    public static ServerPlayer owner(Entity origin) {
        Entity current = origin;
        Set<UUID> seen = new HashSet<>();
        for (int depth = 0; current != null && depth < 8 && seen.add(current.getUUID()); depth++) {
            if (current instanceof ServerPlayer player) {
                return player;
            }
            Object next = current instanceof Projectile projectile ? projectile.getOwner()
                    : current instanceof TamableAnimal animal ? animal.getOwner()
                    : QuestReflection.call(current, "getOwner");
            // The reflective getSummoner fallback is tried only when the typed owner lookups gave
            // no entity.
            if (!(next instanceof Entity)) {
                next = QuestReflection.call(current, "getSummoner");
            }
            if (!(next instanceof Entity)) {
                for (String method : List.of("getOwnerUUID", "getOwnerId", "getSummonerUUID", "getTamerUUID")) {
                    // A UUID is resolved only against online players. An owner who is offline, or
                    // an owning entity that is not a player, ends the chain here.
                    if (QuestReflection.call(current, method) instanceof UUID uuid && current.getServer() != null) {
                        ServerPlayer found = current.getServer().getPlayerList().getPlayer(uuid);
                        if (found != null) {
                            next = found;
                            break;
                        }
                    }
                }
            }
            current = next instanceof Entity entity ? entity : null;
        }
        return null;
    }

    /** True for tamed, summoned or otherwise owned creatures. */
    public static boolean owned(LivingEntity entity) {
        // An ownership UUID counts even when its owner is offline. Because owner() returns a
        // ServerPlayer itself at depth 0, a killed player is also treated as owned and so gives no
        // kill credit.
        return entity instanceof TamableAnimal animal && animal.isTame()
                || QuestReflection.call(entity, "getOwnerUUID") instanceof UUID
                || QuestReflection.call(entity, "getOwnerId") instanceof UUID
                || QuestReflection.call(entity, "getSummonerUUID") instanceof UUID
                || QuestReflection.call(entity, "getTamerUUID") instanceof UUID
                || owner(entity) != null;
    }

    /**
     * Queues a kill rather than crediting it at once, so tick can confirm the victim really stayed
     * dead. Credit goes to the owner of the damage source's entity, otherwise to the owner of the
     * victim's kill credit. Unattributed deaths and repeat events for an already queued victim are
     * dropped.
     */
    public static void queueDeath(LivingDeathEvent event) {
        if (event.isCanceled()) {
            return;
        }
        Entity source = event.getSource().getEntity();
        ServerPlayer player = owner(source);
        if (player == null) {
            player = owner(event.getEntity().getKillCredit());
        }
        if (player == null) {
            return;
        }
        if (!QUEUED.add(event.getEntity().getUUID())) {
            return;
        }
        // Phase and stage are captured now, during the death event, and carried in the Death entry
        // for tick. Phase is 2 when the private isPhaseTwo returns true and 1 otherwise. Stage is
        // whatever number getDragonStage yields, cast to int.
        boolean phaseTwo = Boolean.TRUE.equals(QuestReflection.invokePrivate(event.getEntity(), "isPhaseTwo"));
        int stage = (int) QuestReflection.number(QuestReflection.call(event.getEntity(), "getDragonStage"));
        // Due time is one game tick ahead on the overworld clock, which tick also reads. For
        // example, a death at game time 5000 is due at 5001 and is settled by the first tick call
        // that reads 5001 or later.
        long due = server(player).overworld().getGameTime() + 1L;
        DEATHS.add(new Death(due, player, event.getEntity(), phaseTwo ? 2 : 1, stage));
    }

    /**
     * Settles due kills first. Then, only while enabled, it advances trials and on every 20th
     * server tick observes each online player. creditKill runs even while disabled; only the boss
     * and trial handling in finalKill requires a loaded campaign.
     */
    public static void tick(MinecraftServer server) {
        long tick = server.overworld().getGameTime();
        Iterator<Death> iterator = DEATHS.iterator();
        while (iterator.hasNext()) {
            Death death = iterator.next();
            if (tick < death.due) {
                continue;
            }
            // The entry is removed before any checks, so skipped entries do not linger and the
            // UUID is freed for a later death.
            iterator.remove();
            QUEUED.remove(death.entity.getUUID());
            if (death.entity.isAlive() || death.entity.getHealth() > 0.0F) {
                continue; // The victim is alive again after the death event.
            }
            // The killer is looked up again by UUID so credit goes to the current online player
            // instance. A killer who has gone offline receives nothing.
            ServerPlayer player = server.getPlayerList().getPlayer(death.player.getUUID());
            if (player == null) {
                continue;
            }
            // Owned victims, including pets, summons and players, give neither kill credit nor
            // boss credit.
            if (!owned(death.entity)) {
                QuestEngine.creditKill(player, death.entity);
            }
            if (enabled() && !owned(death.entity) && !player.isCreative() && !player.isSpectator()) {
                finalKill(player, death.entity, death.phase, death.stage);
            }
        }
        if (!enabled()) {
            return;
        }
        CampaignTrials.tick(server);
        if (server.getTickCount() % 20 != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            observe(player);
        }
    }

    /**
     * Drops pending kills and trial state and unloads the definition, so enabled() becomes false.
     * INIT stays set, so the listeners remain registered and simply go idle.
     */
    public static void clear() {
        DEATHS.clear();
        QUEUED.clear();
        CampaignTrials.clear();
        CampaignDefinition.current = null;
    }

    /**
     * Checks a settled kill against every boss entry. Each entry that matches completes for all
     * combat peers, so one kill can finish several bosses. After the boss checks, the trial is
     * told of the kill and a spell kill may be counted.
     */
    private static void finalKill(ServerPlayer player, LivingEntity entity, int phase, int stage) {
        String type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        boolean isTrialEntity = CampaignTrials.isTrialEntity(entity);
        for (var boss : CampaignDefinition.current.bosses.entrySet()) {
            String id = boss.getKey();
            var definition = boss.getValue();
            // When finalEntity is set, it replaces entity as the type whose death completes the
            // boss.
            String expected = definition.finalEntity.isBlank() ? definition.entity : definition.finalEntity;
            // An entry is skipped on a type mismatch, on a set phase that differs from the death's
            // phase, or when minStage is above the stage. b_avalon also needs getPhase of at least
            // 5. Calamity bosses need a trial entity or the elitetensura_calamity tag. For
            // example, a phase-2 entry is skipped when isPhaseTwo was false, which gives phase 1.
            if (!expected.equals(type)
                    || definition.phase > 0 && definition.phase != phase
                    || definition.minStage > stage
                    || id.equals("b_avalon") && QuestReflection.number(
                            QuestReflection.call(entity, "getPhase")) < 5.0
                    || definition.calamity
                            && !isTrialEntity
                            && !entity.getTags().contains("elitetensura_calamity")) {
                continue; // Not this boss, or its conditions are not met.
            }
            if (isTrialEntity && !CampaignTrials.acceptsKill(player, entity, id)) {
                continue; // The trial does not accept this kill.
            }
            // Every player QuestEngine.combatPeers returns for the killer with 96.0 gets the
            // completion, not only the killer.
            for (ServerPlayer credited : QuestEngine.combatPeers(player, 96.0)) {
                completeBoss(credited, id);
            }
        }
        CampaignTrials.killed(player, entity);
        // A spell kill is counted only for a Monster not listed in any boss's entities, and only
        // when the last damage message id contains "spell" or "magic". For example, the id "magic"
        // matches. A missing damage source yields "", which matches neither.
        if (entity instanceof Monster
                && CampaignDefinition.current.bosses.values().stream()
                        .noneMatch(definition -> definition.entities.contains(type))) {
            String cause = entity.getLastDamageSource() == null
                    ? ""
                    : entity.getLastDamageSource().getMsgId();
            if (cause.contains("spell") || cause.contains("magic")) {
                emit(player, "twom:combat/spell_kill", 1);
            }
        }
    }

    private static MinecraftServer server(ServerPlayer player) {
        return player.server;
    }

    /**
     * Increments the lifetime count that the boss kind reads, and credits twom:boss/<id> once per
     * call. There is no enabled() check here.
     */
    public static void completeBoss(ServerPlayer player, String id) {
        CompoundTag bosses = CampaignData.section(data(player), "bosses");
        bosses.putLong(id, bosses.getLong(id) + 1);
        CampaignData.get(player.server).setDirty();
        QuestEngine.creditCustom(player, "twom:boss/" + id, 1);
    }

    /**
     * Samples the player's surroundings, and is called from tick every 20th tick. It records
     * dimension, biome and structure sets, a hell site, block-entity activity nearby, and
     * duel-state changes.
     */
    public static void observe(ServerPlayer player) {
        String dimension = player.level().dimension().location().toString();
        remember(player, "dimensions", dimension);
        // Biomes are grouped under "biomes/<dimension>", so the biomes kind counts one dimension
        // at a time.
        player.level().getBiome(player.blockPosition()).unwrapKey().ifPresent(biome ->
                remember(player, "biomes/" + dimension, biome.location().toString()));
        Registry<Structure> structures =
                player.registryAccess().registryOrThrow(Registries.STRUCTURE);
        // Every structure whose bounds contain the player's block position is recorded, not only
        // the nearest one.
        for (var structure : player.serverLevel().structureManager()
                .getAllStructuresAt(player.blockPosition()).keySet()) {
            ResourceLocation id = structures.getKey(structure);
            if (id != null) {
                remember(player, "structures", id.toString());
            }
        }
        // In the hell dimension, positions at least 128 blocks from every earlier site become new
        // sites, which the sites kind counts.
        if (dimension.equals("tensura:hell")) {
            site(player, "hell", 128);
        }
        // Scans a 13 by 7 by 13 box around the player's feet (1183 positions), looking only at
        // block entities.
        for (BlockPos pos : BlockPos.betweenClosed(player.blockPosition().offset(-6, -3, -6),
                player.blockPosition().offset(6, 3, 6))) {
            var block = player.level().getBlockEntity(pos);
            if (block == null) {
                continue;
            }
            // Block entities are recognised by class-name substrings, so the optional mods need
            // not be present for this to compile.
            if (block.getClass().getName().contains("SourceJar")
                    && QuestReflection.number(QuestReflection.call(block, "getSource")) > 0) {
                remember(player, "flags", "source");
            }
            if (block.getClass().getName().contains("RitualBrazier")) {
                Object ritual = QuestReflection.call(block, "getRitual");
                if (ritual == null) {
                    ritual = QuestReflection.field(block, "ritual");
                }
                // The ritual event is emitted on every observation while progress is above 0, so
                // one running ritual adds to the counter repeatedly. Rituals whose class simple
                // name contains "Wilden" are excluded.
                if (ritual != null && QuestReflection.number(QuestReflection.call(ritual, "getProgress")) > 0
                        && !ritual.getClass().getSimpleName().contains("Wilden")) {
                    emit(player, "twom:workshop/ritual", 1);
                }
            }
        }
        // The current duel state is compared with the value stored at the previous sample.
        // duel_finished fires when the stored state was "active" and the current one is anything
        // else. The new state is then stored, so the event fires once per transition.
        Object duel = QuestReflection.call(QuestReflection.type("com.chad.tensurateams.combat.CombatService"),
                "snapshot", player);
        String state = String.valueOf(QuestReflection.call(duel, "state"));
        if (data(player).getString("duel").equals("active") && !state.equals("active")) {
            emit(player, "twom:tutorial/duel_finished", 1);
        }
        data(player).putString("duel", state);
        CampaignData.get(player.server).setDirty();
    }

    /**
     * Adds the player's position as a new site under "sites/<id>" unless it is within radius of
     * one already recorded. Distances are compared squared, so 128 becomes 16384. At most 64 sites
     * are kept. Keys are "0", "1" and so on, and the current size gives the next free key because
     * entries are never removed here.
     */
    private static void site(ServerPlayer player, String id, int radius) {
        CompoundTag sites = CampaignData.section(data(player), "sites/" + id);
        for (String key : sites.getAllKeys()) {
            CompoundTag site = sites.getCompound(key);
            if (player.position().distanceToSqr(site.getDouble("x"), site.getDouble("y"),
                    site.getDouble("z")) < (double) radius * radius) {
                return;
            }
        }
        if (sites.getAllKeys().size() >= 64) {
            return;
        }
        CompoundTag site = new CompoundTag();
        site.putDouble("x", player.getX());
        site.putDouble("y", player.getY());
        site.putDouble("z", player.getZ());
        sites.put(Integer.toString(sites.getAllKeys().size()), site);
        CampaignData.get(player.server).setDirty();
    }

    /**
     * Computes current progress for a custom objective whose target names a campaign rule. Most
     * kinds yield a 0-or-1 flag or a count. It returns null when the campaign is disabled, when
     * there is no rule, or for the event kind on a repeatable quest. An unknown kind throws
     * IllegalArgumentException.
     */
    public static Long value(ServerPlayer player, QuestBook.Objective objective, QuestBook.Quest quest) {
        if (!enabled()) {
            return null;
        }
        JsonObject rule = CampaignDefinition.current.rules.get(objective.target());
        if (rule == null) {
            return null;
        }
        CompoundTag data = data(player);
        Long current = switch (CampaignDefinition.string(rule, "kind")) {
            case "claim" -> claimed(player) ? 1L : 0L;
            case "home_named" -> data.getCompound("home").getString("name").isBlank() ? 0L : 1L;
            case "home_set" -> data.contains("home") ? 1L : 0L;
            case "home_return" -> {
                CompoundTag home = data.getCompound("home");
                // home_return needs the same dimension and a position within 32 blocks of home,
                // since 1024 is the squared distance.
                yield home.getString("dimension").equals(player.level().dimension().location().toString())
                        && player.position().distanceToSqr(home.getDouble("x"), home.getDouble("y"),
                                home.getDouble("z")) <= 1024.0 ? 1L : 0L;
            }
            case "structure" -> CampaignData.section(data, "structures")
                    .getBoolean(CampaignDefinition.string(rule, "structure")) ? 1L : 0L;
            // outside_structure yields 1 only when the structure is registered and the player is
            // not inside it; an unregistered structure yields 0.
            case "outside_structure" -> {
                ResourceLocation wanted = ResourceLocation.parse(CampaignDefinition.string(rule, "structure"));
                var structure = player.registryAccess()
                        .registryOrThrow(Registries.STRUCTURE).get(wanted);
                yield structure != null && !player.serverLevel().structureManager()
                        .getStructureAt(player.blockPosition(), structure).isValid() ? 1L : 0L;
            }
            case "source" -> CampaignData.section(data, "flags").getBoolean("source") ? 1L : 0L;
            case "familiar" -> familiar(player) ? 1L : 0L;
            case "team" -> QuestEngine.progressScope(player).startsWith("team:") ? 1L : 0L;
            case "rematches" -> (long) CampaignData.section(data, "rematches").getAllKeys().size();
            case "quests" -> CampaignDefinition.strings(rule, "quests").stream()
                    .allMatch(id -> QuestEngine.everCompleted(player, id)) ? 1L : 0L;
            // biomes counts the recorded biomes of the rule's dimension, filtered by namespace
            // when one is given. For example, the namespace "minecraft" counts "minecraft:plains"
            // but no other namespace.
            case "biomes" -> (long) CampaignData.section(data, "biomes/"
                            + CampaignDefinition.string(rule, "dimension")).getAllKeys().stream()
                    .filter(id -> CampaignDefinition.string(rule, "namespace").isEmpty()
                            || id.startsWith(CampaignDefinition.string(rule, "namespace") + ":"))
                    .count();
            case "structures" -> (long) CampaignData.section(data, "structures").getAllKeys().size();
            case "sites" -> (long) CampaignData.section(data, "sites/hell").getAllKeys().size();
            case "schools" -> (long) CampaignData.section(data, "schools").getAllKeys().size();
            case "ultimate" -> skills(player, "ultimate");
            case "ultimate_mastered" -> skills(player, "ultimate_mastered");
            case "mastered_arts" -> skills(player, "mastered_arts");
            // prestige reads a reset counter through reflection, and race_prestige counts
            // completed races through reflection.
            case "prestige" -> (long) QuestReflection.number(QuestReflection.call(QuestReflection.call(
                            QuestReflection.type("io.github.manasmods.tensura.storage.TensuraStorages"),
                            "getPlayerDataFrom", player), "getResetCounter"));
            case "race_prestige" -> (long) QuestReflection.collection(QuestReflection.call(QuestReflection.call(
                            QuestReflection.type("org.crypticdev.stextras.storage.STExtarsStorage$Quests"),
                            "get", player), "getCompletedRaces")).size();
            case "affix" -> equipment(player, "affix") ? 1L : 0L;
            case "socket" -> equipment(player, "socket") ? 1L : 0L;
            case "named_weapon" -> equipment(player, "named_weapon") ? 1L : 0L;
            case "modified_item" -> equipment(player, "modified_item") ? 1L : 0L;
            // dimensions counts only the rule's listed dimensions that the player has visited;
            // other visited dimensions are ignored.
            case "dimensions" -> CampaignDefinition.strings(rule, "dimensions").stream()
                    .filter(id -> CampaignData.section(data, "dimensions").getBoolean(id)).count();
            // potion sums stack counts over the main inventory for stacks holding the rule's
            // potion.
            case "potion" -> {
                long total = 0;
                for (ItemStack stack : player.getInventory().items) {
                    PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
                    if (contents != null && contents.potion()
                            .map(potion -> potion.is(ResourceLocation.parse(
                                    CampaignDefinition.string(rule, "potion"))))
                            .orElse(false)) {
                        total += stack.getCount();
                    }
                }
                yield total;
            }
            case "all_arts" -> allArts(player) ? 1L : 0L;
            // event gives null for repeatable quests, so the lifetime counter from emit is used
            // only for non-repeatable ones.
            case "event" -> quest.repeatable() ? null : CampaignData.section(data, "events").getLong(objective.target());
            case "boss" -> CampaignData.section(data, "bosses")
                    .getLong(CampaignDefinition.string(rule, "boss"));
            // distinct_items counts the different item ids in the main inventory that belong to
            // the rule's tag; stack sizes are ignored.
            case "distinct_items" -> player.getInventory().items.stream()
                    .filter(stack -> !stack.isEmpty() && stack.is(TagKey.create(Registries.ITEM,
                            ResourceLocation.parse(CampaignDefinition.string(rule, "tag")))))
                    .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()))
                    .distinct().count();
            case "distinct_foods" -> (long) CampaignData.section(data, "foods").getAllKeys().size();
            default -> throw new IllegalArgumentException("No evaluator for campaign kind "
                    + CampaignDefinition.string(rule, "kind"));
        };
        // Personal quests report the best value ever reached, so their progress never drops.
        if (current != null && quest.tags().contains("personal")
                && !quest.id().equals("s_manual_exchange")) {
            // The stored best only ever rises. For example, with a prior of 3, a current value of
            // 2 returns 3 and stores nothing, while a current value of 5 stores and returns 5.
            CompoundTag best = CampaignData.section(data, "personal_best");
            long prior = best.getLong(objective.target());
            if (current > prior) {
                best.putLong(objective.target(), current);
                CampaignData.get(player.server).setDirty();
            }
            current = Math.max(prior, current);
        }
        return current;
    }

    /**
     * A claim at the player's block counts when its owner id equals the player's UUID, or when the
     * player's progress scope ends with that id, as a team scope can.
     */
    private static boolean claimed(ServerPlayer player) {
        Object claim = QuestReflection.call(QuestReflection.type("com.chad.tensurachunks.api.ChunksAPI"),
                "owner", player.serverLevel(), player.blockPosition());
        if (claim instanceof Optional<?> optional && optional.isPresent()) {
            String owner = String.valueOf(QuestReflection.call(optional.get(), "id"));
            return owner.equals(player.getUUID().toString())
                    || QuestEngine.progressScope(player).endsWith(owner);
        }
        return false;
    }

    /**
     * Returns true once the player has completed that advancement. If the server has no such
     * advancement, it returns false.
     */
    private static boolean familiar(ServerPlayer player) {
        AdvancementHolder advancement = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("ars_nouveau", "familiar"));
        return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    /**
     * Returns true at the first main-inventory stack that meets kind. affix and socket use
     * reflective helpers, and modified_item accepts an affix, a socket or an enchantment.
     * named_weapon needs a custom name and the tensura_quests:weapons tag.
     */
    private static boolean equipment(ServerPlayer player, String kind) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.isEmpty()) {
                continue;
            }
            Set<String> ids = new java.util.HashSet<>();
            stack.getComponents().stream().forEach(component -> ids.add(String.valueOf(
                    BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(component.type()))));
            boolean affix = Boolean.TRUE.equals(QuestReflection.call(
                    QuestReflection.type("dev.shadowsoffire.apotheosis.affix.AffixHelper"),
                    "hasAffixes", stack));
            Object gems = QuestReflection.call(QuestReflection.type(
                    "dev.shadowsoffire.apotheosis.socket.SocketHelper"), "getGems", stack);
            // A stack counts as socketed only when its gems stream at least one valid gem.
            boolean socket = QuestReflection.call(gems, "streamValidGems") instanceof Stream<?> stream
                    && stream.findAny().isPresent();
            if (kind.equals("affix") && affix || kind.equals("socket") && socket
                    || kind.equals("modified_item") && (affix || socket || stack.isEnchanted())) {
                return true;
            }
            if (kind.equals("named_weapon") && stack.has(DataComponents.CUSTOM_NAME)
                    && stack.is(TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("tensura_quests", "weapons")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order-sensitive hash over the main inventory slots, combining item, components and count.
     * Moving, adding or removing items therefore usually changes it.
     */
    private static int inventoryHash(ServerPlayer player) {
        int hash = 1;
        for (ItemStack stack : player.getInventory().items) {
            hash = 31 * hash + (stack.isEmpty() ? 0
                    : ItemStack.hashItemAndComponents(stack) * 31 + stack.getCount());
        }
        return hash;
    }

    /**
     * Counts learned skills for a mode, skipping temporary skills and those with negative mastery.
     * mastered_arts counts mastered Battlewill instances. ultimate counts skills of type ULTIMATE,
     * and ultimate_mastered counts only the mastered ones. For example, two ultimates with one
     * mastered give 2 and 1.
     */
    public static long skills(ServerPlayer player, String mode) {
        Object holder = QuestReflection.call(QuestReflection.type(
                "io.github.manasmods.manascore.skill.api.SkillAPI"), "getSkillsFrom", player);
        long result = 0L;
        Class<?> battlewill = QuestReflection.type(
                "io.github.manasmods.tensura.ability.battlewill.Battlewill");
        for (Object learned : QuestReflection.collection(QuestReflection.call(holder, "getLearnedSkills"))) {
            if (Boolean.TRUE.equals(QuestReflection.call(learned, "isTemporarySkill"))
                    || QuestReflection.number(QuestReflection.call(learned, "getMastery")) < 0.0) {
                continue;
            }
            Object skill = QuestReflection.call(learned, "getSkill");
            boolean mastered = Boolean.TRUE.equals(QuestReflection.call(learned, "isMastered", player));
            if (mode.equals("mastered_arts")) {
                if (battlewill != null && battlewill.isInstance(skill) && mastered) {
                    result++;
                }
                continue;
            }
            if ("ULTIMATE".equals(String.valueOf(QuestReflection.call(skill, "getType")))
                    && (!mode.equals("ultimate_mastered") || mastered)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns true only when every id in the configured battlewillManualList is learned. A missing
     * or empty list, an unlearned entry, or any RuntimeException during the lookups gives false.
     */
    private static boolean allArts(ServerPlayer player) {
        try {
            Object abilityConfig = QuestReflection.call(QuestReflection.type(
                            "io.github.manasmods.manascore.config.ConfigRegistry"),
                    "getConfig", QuestReflection.type("io.github.manasmods.tensura.config.ability.AbilityConfig"));
            Object manual = QuestReflection.field(abilityConfig, "battlewillManualList");
            if (!(manual instanceof Collection<?> list) || list.isEmpty()) {
                return false; // No manual list is configured.
            }
            Class<?> skillApi =
                    QuestReflection.type("io.github.manasmods.manascore.skill.api.SkillAPI");
            Object holder = QuestReflection.call(skillApi, "getSkillsFrom", player);
            Object registry = QuestReflection.call(skillApi, "getSkillRegistry");
            for (Object id : list) {
                Object skill = QuestReflection.call(registry, "get", ResourceLocation.parse(id.toString()));
                if (!(QuestReflection.call(holder, "getSkill", skill) instanceof Optional<?> learned)
                        || learned.isEmpty()) {
                    return false; // A listed art is not learned.
                }
            }
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Throws IllegalArgumentException when a custom objective of a personal quest is below its
     * count; a null progress passes. For e_accord, each direct dependency is checked first, as if
     * it were being claimed itself.
     */
    public static void verifyPersonalClaim(ServerPlayer player, QuestBook.Quest quest) {
        if (!enabled()) {
            return;
        }
        if (quest.id().equals("e_accord")) {
            for (String dependency : quest.dependencies()) {
                QuestBook.Quest required = QuestEngine.book().quest(dependency);
                if (required != null) {
                    verifyPersonalClaim(player, required);
                }
            }
        }
        if (!quest.tags().contains("personal")) {
            return;
        }
        for (QuestBook.Objective objective : quest.objectives()) {
            if (objective.type().equals("custom")) {
                Long progress = value(player, objective, quest);
                if (progress != null && progress < objective.count()) {
                    throw new IllegalArgumentException(
                            "This achievement requires your own personal proof: " + objective.title());
                }
            }
        }
    }

    /**
     * Validation runs in three stages, and each stage throws IllegalArgumentException. First,
     * every missing registry binding is gathered and reported in one message. Then the first twom:
     * target without a rule is reported. Then the first unknown boss entity is reported.
     */
    public static void validate(MinecraftServer server, QuestBook book) {
        if (!enabled()) {
            return;
        }
        Set<String> missing = new LinkedHashSet<>();
        for (var rule : CampaignDefinition.current.rules.entrySet()) {
            JsonObject definition = rule.getValue();
            String kind = CampaignDefinition.string(definition, "kind");
            // Both structure kinds need their named structure to be registered.
            if (Set.of("structure", "outside_structure").contains(kind)
                    && !server.registryAccess().registryOrThrow(Registries.STRUCTURE)
                            .containsKey(ResourceLocation.parse(CampaignDefinition.string(definition, "structure")))) {
                missing.add(rule.getKey() + " structure " + CampaignDefinition.string(definition, "structure"));
            }
            if (kind.equals("quests")) {
                for (String dependency : CampaignDefinition.strings(definition, "quests")) {
                    if (book.quest(dependency) == null) {
                        missing.add(rule.getKey() + " quest " + dependency);
                    }
                }
            }
        }
        for (var boss : CampaignDefinition.current.bosses.entrySet()) {
            if (!boss.getValue().structure.isBlank()
                    && !server.registryAccess().registryOrThrow(Registries.STRUCTURE)
                            .containsKey(ResourceLocation.parse(boss.getValue().structure))) {
                missing.add(boss.getKey() + " arena " + boss.getValue().structure);
            }
        }
        for (QuestBook.Quest quest : book.quests()) {
            for (QuestBook.Reward reward : quest.rewards()) {
                if (reward.type().equals("item")
                        && !BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(reward.target()))) {
                    missing.add(quest.id() + " reward " + reward.target());
                }
            }
            for (QuestBook.Objective objective : quest.objectives()) {
                // Tag targets starting with "#" and targets that do not parse as ids are not
                // checked.
                if (objective.target().startsWith("#")) {
                    continue;
                }
                ResourceLocation id = ResourceLocation.tryParse(objective.target());
                if (id == null) {
                    continue;
                }
                // Objective types without a registry to check against are treated as existing.
                boolean exists = switch (objective.type()) {
                    case "item", "craft" -> BuiltInRegistries.ITEM.containsKey(id);
                    case "kill" -> BuiltInRegistries.ENTITY_TYPE.containsKey(id);
                    case "place", "break" -> BuiltInRegistries.BLOCK.containsKey(id);
                    case "biome" -> server.registryAccess().registryOrThrow(Registries.BIOME).containsKey(id);
                    case "dimension" -> server.levelKeys().stream()
                            .anyMatch(key -> key.location().equals(id));
                    default -> true;
                };
                if (!exists) {
                    missing.add(quest.id() + " " + objective.type() + " " + id);
                }
            }
        }
        if (!missing.isEmpty()) {
            throw new IllegalArgumentException("Missing campaign registry bindings: "
                    + String.join("; ", missing));
        }
        // Every twom: objective target must have a rule, because value looks it up by the target
        // string.
        for (QuestBook.Quest quest : book.quests()) {
            for (QuestBook.Objective objective : quest.objectives()) {
                if (objective.target().startsWith("twom:")
                        && !CampaignDefinition.current.rules.containsKey(objective.target())) {
                    throw new IllegalArgumentException("Unimplemented campaign event: "
                            + quest.id() + " / " + objective.target());
                }
            }
        }
        // Boss entity ids must parse and be registered; the first unknown id throws.
        for (var boss : CampaignDefinition.current.bosses.values()) {
            for (String id : boss.entities) {
                if (!BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.parse(id))) {
                    throw new IllegalArgumentException("Unknown campaign boss: " + id);
                }
            }
        }
    }

    /**
     * The ids tutorial() accepts; it turns each into a twom:tutorial/<id> event.
     */
    private static final Set<String> TUTORIALS = Set.of("journal", "chronicle_status",
            "skills_detail", "controls", "evolution", "prestige", "team", "party",
            "duels", "atlas", "map", "jei", "waypoint");

    /**
     * A queued kill: the due game time, the credited player at queue time, the victim, and the
     * phase (1 or 2) and stage read during the death event.
     */
    private static final class Death {
        final long due;
        final ServerPlayer player;
        final LivingEntity entity;
        final int phase;
        final int stage;

        Death(long due, ServerPlayer player, LivingEntity entity, int phase, int stage) {
            this.due = due;
            this.player = player;
            this.entity = entity;
            this.phase = phase;
            this.stage = stage;
        }
    }
}
