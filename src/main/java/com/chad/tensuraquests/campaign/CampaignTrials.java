/*
 * Runs boss trials and practice rehearsals inside two dedicated dimensions, each in its own arena
 * cell on a 512-block grid. start and practice register a Trial in the shared static TRIALS map,
 * build or adopt the encounter, mark every non-player body with the trial's id, and teleport the
 * party in after saving each member's return point. The listeners added by init use those marks
 * and the realm dimensions to block natural spawns, loot, EP, harvesting and containers, to count
 * damage, and to move player death drops. tick, killed and leave end trials through finish, which
 * removes the trial, discards its marked bodies and sends entrants back. init must run once before
 * any of the event handling takes effect.
 */
package com.chad.tensuraquests.campaign;

import com.chad.tensuraquests.compat.QuestReflection;
import com.chad.tensuraquests.server.QuestEngine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class CampaignTrials {
    /**
     * Water bosses are sent to OCEAN and every other trial or rehearsal to REALM; isRealm treats
     * both dimensions alike.
     */
    public static final ResourceKey<Level> REALM = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("tensura_quests", "chronicle"));
    public static final ResourceKey<Level> OCEAN = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("tensura_quests", "chronicle_ocean"));

    public static boolean isRealm(ResourceKey<Level> dimension) { return dimension.equals(REALM) || dimension.equals(OCEAN); }
    /**
     * True while at least one trial or rehearsal is registered, whether or not anyone is fighting
     * in it.
     */
    public static boolean active() { return !TRIALS.isEmpty(); }

    /**
     * Per-arena state: players is the party in join order; bodies and seen collect the UUIDs and
     * type ids of marked entities; contributors holds players whose damage landed on a body;
     * landed and hurtTicks total the practice damage and hit count; entered lists who was
     * teleported in, and only they are sent back by finish.
     */
    private static final class Trial {
        UUID id = UUID.randomUUID(); String boss; String contract; String practice; ServerLevel level; BlockPos center; long started;
        Set<UUID> players = new LinkedHashSet<>(); Set<UUID> bodies = new HashSet<>(); Set<UUID> contributors = new HashSet<>();
        Set<String> seen = new HashSet<>(); double landed; int hurtTicks; long lastFocus; UUID practiceTarget; double spiritualLast; Set<UUID> entered = new HashSet<>(); boolean focusUsed; boolean won;
    }
    /**
     * Keyed by Trial.id, which is also the value stored under MARK on each body, so a marked
     * entity belongs to a live trial only while its id is still a key here. Finding a player's
     * trial is a linear scan over the values.
     */
    private static final Map<UUID, Trial> TRIALS = new LinkedHashMap<>();
    /**
     * Persistent-data key on an entity that holds the UUID of the trial that claimed it.
     */
    private static final String MARK = "twom_trial";
    /**
     * Guards init so that calling it again does not register every listener a second time.
     */
    private static boolean initialized;

    private CampaignTrials() {}

    public static void init() {
        if (initialized) return;
        initialized = true;

        // Only NATURAL and CHUNK_GENERATION spawns are cancelled, so spawn() can still call
        // finalizeSpawn with EVENT and other deliberate spawns in the realms are not affected.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (FinalizeSpawnEvent event) -> {
            if (CampaignRuntime.enabled() && isRealm(event.getLevel().getLevel().dimension())
                    && (event.getSpawnType() == MobSpawnType.NATURAL || event.getSpawnType() == MobSpawnType.CHUNK_GENERATION))
                event.setSpawnCancelled(true);
        });
        // Runs at LOWEST so it sees entities other listeners let through. Every non-player living
        // entity that joins within 256 blocks (a squared distance under 65,536) of a trial centre
        // on the same level is claimed by the first such trial; mark then removes the claim again
        // for owned or tamed entities.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (EntityJoinLevelEvent event) -> {
            if (event.getLevel().isClientSide || !(event.getEntity() instanceof LivingEntity living) || living instanceof ServerPlayer) return;
            boolean claimed = false;
            for (Trial trial : TRIALS.values())
                if (trial.level == event.getLevel() && living.distanceToSqr(Vec3.atCenterOf(trial.center)) < 256.0 * 256.0) { mark(trial, living); claimed = true; break; }
            if (claimed) return;
            // Leftovers of a trial that no longer exists are not allowed back in
            if (living.getPersistentData().hasUUID(MARK) && !TRIALS.containsKey(living.getPersistentData().getUUID(MARK))) event.setCanceled(true);
        });
        // Marked entities drop no loot at all, even when their trial has already ended.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (LivingDropsEvent event) -> { if (isTrialEntity(event.getEntity())) event.setCanceled(true); });
        // Runs at LOWEST so the final list of drops, after every other listener, is the one that
        // gets moved. It only acts for a player dying in a realm who still has a saved return
        // point.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingDropsEvent event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player) || !CampaignRuntime.enabled() || !isRealm(player.level().dimension()) || event.getDrops().isEmpty()) return;
            // An empty return compound means enter never stored a point for this player, so the
            // drops stay where the player died.
            CompoundTag point = CampaignRuntime.data(player).getCompound("return"); if (point.isEmpty()) return;
            // If the saved dimension no longer resolves, the drops are left at the death spot.
            ServerLevel world = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(point.getString("dimension")))); if (world == null) return;
            // Move the death drops to the entry point; on any failure undo the copies and keep the original drops
            List<net.minecraft.world.entity.item.ItemEntity> restored = new ArrayList<>();
            for (var dropped : event.getDrops()) {
                net.minecraft.world.entity.item.ItemEntity placed = new net.minecraft.world.entity.item.ItemEntity(world, point.getDouble("x"), point.getDouble("y") + .4, point.getDouble("z"), dropped.getItem().copy());
                placed.setDefaultPickUpDelay();
                // Discarding the copies already placed before returning leaves the event's own
                // drops untouched, so no item exists twice.
                if (!world.addFreshEntity(placed)) { restored.forEach(Entity::discard); return; }
                restored.add(placed);
            }
            // Cleared only after every copy was added, so each drop ends up either at the entry
            // point or at the death spot, never both.
            event.getDrops().clear();
            player.sendSystemMessage(Component.literal("Your Chronicle death drops await at the point where you entered. Normal XP and EP death penalties still apply."));
        });
        // Experience orbs from marked entities are cancelled the same way as their item drops.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (LivingExperienceDropEvent event) -> { if (isTrialEntity(event.getEntity())) event.setCanceled(true); });
        // Applied again at death so the EP drop stays off even for a body whose earlier
        // suppression did not take.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (LivingDeathEvent event) -> { if (isTrialEntity(event.getEntity())) suppressRewards(event.getEntity()); });
        // Cancels block breaking by any player in a realm dimension, creative players included;
        // the true flag shows the message in the action bar.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (BlockEvent.BreakEvent event) -> {
            if (CampaignRuntime.enabled() && isRealm(event.getPlayer().level().dimension())) { event.setCanceled(true); event.getPlayer().displayClientMessage(Component.literal("Chronicle terrain cannot be harvested."), true); }
        });
        // Also cancels block drops in the realms for blocks destroyed without a break event.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (BlockDropsEvent event) -> { if (CampaignRuntime.enabled() && isRealm(event.getLevel().dimension())) event.setCanceled(true); });
        // Only block entities that hold items or open a menu are blocked; clicks on any other
        // block go through as normal.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (PlayerInteractEvent.RightClickBlock event) -> {
            if (!CampaignRuntime.enabled() || !isRealm(event.getLevel().dimension())) return;
            var container = event.getLevel().getBlockEntity(event.getPos()); if (container instanceof Container || container instanceof MenuProvider) {
                event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL);
                event.getEntity().displayClientMessage(Component.literal("Echo treasure stays in the Chronicle. Hunt the world encounter for native loot."), true);
            }
        });
        // Credits damage to the player that CampaignRuntime.owner resolves from the attacker, so
        // damage from that player's summons counts for them too. Only damage above zero on a body
        // of that player's own trial counts.
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post event) -> {
            ServerPlayer owner = CampaignRuntime.owner(event.getSource().getEntity());
            if (owner == null) return;
            Trial trial = trial(owner);
            if (trial != null && trial.bodies.contains(event.getEntity().getUUID()) && event.getNewDamage() > 0) {
                // In spiritual practice, landed and hurtTicks come from the spiritual-health delta
                // read in tick and focus, so physical hits are left out there to avoid counting
                // them twice.
                if (!"spiritual".equals(trial.practice)) { trial.landed += event.getNewDamage(); trial.hurtTicks++; }
                trial.contributors.add(owner.getUUID());
            }
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (PlayerInteractEvent.RightClickItem event) -> {
            // Only the twomFocus flag is read; the trial and owner UUIDs written by giveFocus are
            // not checked here.
            CustomData custom = event.getItemStack().get(DataComponents.CUSTOM_DATA); if (custom == null || !custom.copyTag().getBoolean("twomFocus")) return;
            if (event.getEntity() instanceof ServerPlayer player) try { focus(player); } catch (IllegalArgumentException exception) { player.displayClientMessage(Component.literal(exception.getMessage()), true); }
            // The event is cancelled on both sides, so the knowledge book's own use never runs and
            // the focus item is not used up.
            event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);
        });
        // A player who logs in or respawns while still listed in a live trial is taken out of it.
        // Otherwise any leftover return point is honoured.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> rejoin(event));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> rejoin(event));
    }

    private static void rejoin(PlayerEvent event) {
        // Does nothing while the campaign is disabled, so return points wait until it is enabled
        // again.
        if (!(event.getEntity() instanceof ServerPlayer player) || !CampaignRuntime.enabled()) return;
        if (inTrial(player)) leave(player); else recover(player);
    }

    /**
     * Drops every trial without calling finish: nobody is teleported, and bodies keep their marks,
     * so the join listener cancels them when they next enter a level.
     */
    public static void clear() { TRIALS.clear(); }

    /**
     * Checks only that the mark is present, not whether its trial is still registered.
     */
    public static boolean isTrialEntity(Entity entity) { return entity.getPersistentData().hasUUID(MARK); }
    /**
     * Requires that the mark points at a live trial whose boss id equals the given one.
     */
    public static boolean matches(Entity entity, String boss) { return isTrialEntity(entity) && TRIALS.containsKey(entity.getPersistentData().getUUID(MARK)) && boss.equals(TRIALS.get(entity.getPersistentData().getUUID(MARK)).boss); }

    /**
     * Valid only if the killer is listed in the body's trial and stands in that trial's level. For
     * b_feldway, every entity type in the boss rule must also have been marked at some point
     * during the fight.
     */
    public static boolean acceptsKill(ServerPlayer player, LivingEntity killed, String boss) {
        if (!matches(killed, boss)) return false; Trial trial = TRIALS.get(killed.getPersistentData().getUUID(MARK));
        if (!trial.players.contains(player.getUUID()) || player.level() != trial.level) return false;
        CampaignDefinition.Boss rule = CampaignDefinition.current.bosses.get(boss);
        return !boss.equals("b_feldway") || trial.seen.containsAll(rule.entities);
    }

    /**
     * A player is in at most one trial, because start, practice and create all refuse or skip
     * anyone who is already listed.
     */
    private static Trial trial(ServerPlayer player) { return TRIALS.values().stream().filter(item -> item.players.contains(player.getUUID())).findFirst().orElse(null); }
    public static boolean inTrial(ServerPlayer player) { return trial(player) != null; }

    /**
     * For a rematch the quest id is mapped through rematches to the boss it fights: for example
     * quest r_x mapped to b_y gives actual b_y, with gate and contract both r_x. Without a
     * rematch, actual and gate are both the quest and contract is empty.
     */
    public static void start(ServerPlayer player, String quest, boolean rematch) {
        require();
        if (player.isCreative() || player.isSpectator() || !player.isAlive()) throw new IllegalArgumentException("Chronicle combat requires a living survival/adventure character.");
        if (trial(player) != null) throw new IllegalArgumentException("Leave or finish your current trial first.");
        if (TRIALS.size() >= 8) throw new IllegalArgumentException("The eight Chronicle arenas are busy. Try again after an encounter ends.");
        String actual = rematch ? CampaignDefinition.current.rematches.getOrDefault(quest, quest) : quest;
        CampaignDefinition.Boss boss = CampaignDefinition.current.bosses.get(actual);
        if (boss == null) throw new IllegalArgumentException("Unknown Chronicle boss quest: " + actual);
        String gate = rematch && CampaignDefinition.current.rematches.containsKey(quest) ? quest : actual;
        // An unavailable gate quest can still pass when prepareGate finds that only
        // structure-visit prerequisites are missing.
        if (!QuestEngine.available(player, gate) && !prepareGate(player, gate)) throw new IllegalArgumentException("Complete the displayed quest prerequisites before entering this trial.");
        // Contract quests whose current cycle is already complete are refused until the cycle
        // resets.
        if (gate.startsWith("r_") && QuestEngine.cycleCompleted(player, gate)) throw new IllegalArgumentException("This contract is cooling down. Check its journal countdown.");
        if ((actual.startsWith("b_clone_") || Set.of("b_veldora", "b_velgrynd", "b_velzard").contains(actual)) && CampaignRuntime.skills(player, "ultimate") == 0) throw new IllegalArgumentException("This dragon trial requires your own permanent Ultimate authority.");
        // retry_at is set by finish and leave to the overworld game time plus 1,200 ticks, which
        // is 60 seconds at 20 ticks per second.
        if (player.server.overworld().getGameTime() < CampaignRuntime.data(player).getLong("retry_at")) throw new IllegalArgumentException("The Chronicle is recovering. Retry 60 active seconds after a failed trial.");

        // create has already put the trial into TRIALS by this point, so every failure after this
        // line has to go through finish to release the arena slot.
        Trial trial = create(player, boss.water ? OCEAN : REALM); trial.boss = actual; trial.contract = rematch ? quest : "";
        player.sendSystemMessage(Component.literal("The Chronicle is reconstructing " + QuestEngine.title(actual) + ". Native creature mechanics remain active. Echo terrain and treasure containers cannot be harvested."));
        try {
            // Each member online at this point has the structure recorded as remembered, as if
            // they had visited it.
            if (!boss.structure.isBlank()) { placeArena(trial, boss.structure); for (ServerPlayer member : peers(trial, player.server)) CampaignRuntime.remember(member, "structures", boss.structure); }
            QuestEngine.refresh(player);
            // Living entities of the boss's listed types that the placed structure already created
            // inside the arena box are adopted; boss.count fresh copies of boss.entity are spawned
            // only when none exist.
            List<LivingEntity> encounter = trial.level.getEntitiesOfClass(LivingEntity.class, box(trial), entity -> boss.entities.contains(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString()));
            if (encounter.isEmpty()) for (int index = 0; index < boss.count; index++) encounter.add(spawn(trial, boss.entity, player, boss));
            else for (LivingEntity living : encounter) mark(trial, living);
            // The party lands beside the encounter body nearest the arena centre. When nothing was
            // found or spawned, orElseThrow throws and the catch below ends the trial.
            var landing = encounter.stream().min(java.util.Comparator.comparingDouble(entity -> entity.distanceToSqr(Vec3.atCenterOf(trial.center)))).orElseThrow().blockPosition();
            enter(trial, player, landing, boss.water);
            for (ServerPlayer member : peers(trial, player.server)) {
                CampaignRuntime.emit(member, "twom:trial/entered", 1); if (actual.equals("b_avalon")) CampaignRuntime.emit(member, "twom:trial/avalon", 1); if (boss.calamity) CampaignRuntime.emit(member, "twom:trial/calamity", 1);
                // These bosses get the loaned focus, matching the burst and counter cases in
                // focus(); the e_avalon contract is run without one.
                if (Set.of("b_primordial_daemon","b_noir","b_blanc","b_violet","b_jaune","b_bleu","b_vert","b_gii","b_avalon").contains(actual) && !"e_avalon".equals(trial.contract)) giveFocus(member, trial);
            }
        } catch (Exception exception) { finish(trial, player.server, false); throw new IllegalArgumentException("Trial reconstruction failed: " + exception.getMessage(), exception); }
    }

    /**
     * Returns true only when every prerequisite not yet completed exists, is available, and has
     * nothing but custom objectives whose target rule has kind structure. Prerequisites already
     * completed are skipped, so a quest whose prerequisites are all done also passes.
     */
    private static boolean prepareGate(ServerPlayer player, String gate) {
        var quest = QuestEngine.book().quest(gate); if (quest == null) return false;
        // Only unfinished prerequisites that are pure structure-visit objectives may be skipped
        for (String dependency : quest.dependencies()) if (!QuestEngine.everCompleted(player, dependency)) {
            var prerequisite = QuestEngine.book().quest(dependency);
            if (prerequisite == null || !QuestEngine.available(player, dependency) || prerequisite.objectives().stream().anyMatch(objective -> !objective.type().equals("custom") || !CampaignDefinition.current.rules.containsKey(objective.target()) || !CampaignDefinition.string(CampaignDefinition.current.rules.get(objective.target()), "kind").equals("structure"))) return false;
        }
        return true;
    }

    /**
     * Generates the structure fresh at this arena and writes it straight into the loaded chunks
     * instead of waiting for world generation.
     */
    private static void placeArena(Trial trial, String structureId) {
        var structure = trial.level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse(structureId));
        if (structure == null) throw new IllegalArgumentException("Missing native arena structure " + structureId);
        var generator = trial.level.getChunkSource().getGenerator(); StructureStart start = null; ChunkPos origin = null;
        List<BlockPos> attempts = new ArrayList<>(); attempts.add(trial.center);
        // Anchors tried in order: the centre, then the 8 neighbours at radius 16, 32 and 48,
        // giving 25 candidates in all.
        for (int radius : new int[]{16, 32, 48}) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) if (x != 0 || z != 0) attempts.add(trial.center.offset(x * radius, 0, z * radius));
        for (BlockPos anchor : attempts) {
            // Loads or generates the candidate chunk before the structure start is computed for
            // it.
            ChunkPos candidate = new ChunkPos(anchor); trial.level.getChunk(candidate.x, candidate.z);
            StructureStart generated = structure.generate(trial.level.registryAccess(), generator, generator.getBiomeSource(), trial.level.getChunkSource().randomState(),
                    trial.level.getStructureManager(), trial.level.getSeed(), candidate, 0, trial.level, ignored -> true);
            if (!generated.isValid()) continue;
            var bounds = generated.getBoundingBox();
            // The start must stay within 240 blocks of the centre on x and z, inside its 512-block
            // grid cell; with a centre x of 1,024 the box must fit between 784 and 1,264.
            if (bounds.minX() >= trial.center.getX() - 240 && bounds.maxX() <= trial.center.getX() + 240
                    && bounds.minZ() >= trial.center.getZ() - 240 && bounds.maxZ() <= trial.center.getZ() + 240) { start = generated; origin = candidate; break; }
        }
        if (start == null) throw new IllegalArgumentException("The native structure found no valid bounded start at this Chronicle site: " + structureId + ". Try a new reconstruction or locate its world encounter.");
        var bounds = start.getBoundingBox();
        // Every chunk touched by the structure's bounding box is loaded before anything is placed.
        var chunks = ChunkPos.rangeClosed(new ChunkPos(SectionPos.blockToSectionCoord(bounds.minX()), SectionPos.blockToSectionCoord(bounds.minZ())),
                new ChunkPos(SectionPos.blockToSectionCoord(bounds.maxX()), SectionPos.blockToSectionCoord(bounds.maxZ()))).toList();
        for (ChunkPos chunk : chunks) trial.level.getChunk(chunk.x, chunk.z);
        // The start is stored in the origin chunk and a reference in every covered chunk, so the
        // level's structure manager reports the structure at these positions like a naturally
        // generated one.
        var manager = trial.level.structureManager(); manager.setStartForStructure(SectionPos.of(origin, trial.level.getMinSection()), structure, start, trial.level.getChunk(origin.x, origin.z));
        for (ChunkPos chunk : chunks) {
            manager.addReferenceForStructure(SectionPos.of(chunk, trial.level.getMinSection()), structure, origin.toLong(), trial.level.getChunk(chunk.x, chunk.z));
            // Each chunk is placed as a full-height slice, so the pieces are cut at chunk borders
            // and each part is written exactly once.
            BoundingBox slice = new BoundingBox(chunk.getMinBlockX(), trial.level.getMinBuildHeight(), chunk.getMinBlockZ(), chunk.getMaxBlockX(), trial.level.getMaxBuildHeight(), chunk.getMaxBlockZ());
            start.placeInChunk(trial.level, manager, generator, trial.level.getRandom(), slice, chunk);
        }
    }

    /**
     * Starts a one-dummy rehearsal; trial.practice being non-null is what tick uses to treat the
     * arena as a rehearsal rather than a boss fight.
     */
    public static void practice(ServerPlayer player, String kind) {
        require(); if (!Set.of("spiritual", "barrier", "sustain").contains(kind)) throw new IllegalArgumentException("Practice modes: spiritual, sustain, barrier");
        if (player.isCreative() || player.isSpectator() || !player.isAlive()) throw new IllegalArgumentException("Rehearsals require a living survival/adventure character.");
        // Each kind is gated by its own quest: spiritual by m7_spiritlesson, barrier by m9_breach,
        // sustain by m8_prepare.
        if (!QuestEngine.available(player, kind.equals("spiritual") ? "m7_spiritlesson" : kind.equals("barrier") ? "m9_breach" : "m8_prepare")) throw new IllegalArgumentException("Unlock the matching rehearsal quest first.");
        if (trial(player) != null) throw new IllegalArgumentException("Leave your current trial before starting a rehearsal.");
        if (TRIALS.size() >= 8) throw new IllegalArgumentException("All Chronicle arenas are currently busy.");
        // An empty boss makes killed ignore deaths here, so a rehearsal only ends through tick or
        // leave.
        Trial trial = create(player, REALM); trial.practice = kind; trial.boss = ""; trial.contract = ""; try {
        // A bare Boss rule is built here only to supply spawn with an entity id and placement
        // fields.
        CampaignDefinition.Boss target = new CampaignDefinition.Boss(); target.entity = kind.equals("sustain") ? "minecraft:iron_golem" : "minecraft:zombie";
        // Spiritual and barrier dummies are frozen with no AI and their player gets a focus; the
        // sustain golem keeps its AI and fights back.
        LivingEntity dummy = spawn(trial, target.entity, player, target); enter(trial, player, dummy.blockPosition(), false); if (!kind.equals("sustain")) giveFocus(player, trial); if (dummy instanceof net.minecraft.world.entity.Mob mob) mob.setNoAi(!kind.equals("sustain"));
        // Health is refilled after the maximum is raised, otherwise the dummy would keep its
        // vanilla health.
        dummy.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10000); dummy.setHealth(dummy.getMaxHealth()); trial.practiceTarget = dummy.getUUID();
        if (kind.equals("spiritual")) {
            var spirit = net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse("tensura:max_spiritual_health")).orElseThrow(() -> new IllegalArgumentException("Native spiritual-health attribute is unavailable."));
            if (dummy.getAttribute(spirit) == null) throw new IllegalArgumentException("Training target lacks native spiritual health.");
            dummy.getAttribute(spirit).setBaseValue(10000); Object storage = QuestReflection.call(QuestReflection.type("io.github.manasmods.tensura.storage.TensuraStorages"), "getExistenceFrom", dummy);
            // The starting spiritual health becomes the baseline that tick compares against every
            // tick.
            QuestReflection.call(storage, "setSpiritualHealth", 10000D); trial.spiritualLast = QuestReflection.number(QuestReflection.call(storage, "getSpiritualHealth"));
        }
        if (kind.equals("sustain")) dummy.getAttribute(Attributes.ARMOR).setBaseValue(60);
        // The golem is pointed at the player at once so sustain practice is an actual fight.
        if (kind.equals("sustain") && dummy instanceof net.minecraft.world.entity.Mob mob) { mob.setTarget(player); mob.setLastHurtByMob(player); }
        // A barrier of 1,000,000 is set on the dummy; focus() zeroes it for one weapon attack and
        // then restores it.
        if (kind.equals("barrier")) barrier(dummy, 1000000);
        player.sendSystemMessage(Component.literal(kind.equals("sustain") ? "Survive 60 seconds and land at least 1,200 damage in 12 hits. The rehearsal target regenerates." : "Land a valid " + kind + " hit. Look at the target and use /tquests focus for the arena-only practice counter."));
        } catch (RuntimeException exception) { finish(trial, player.server, false); throw exception; }
    }

    /**
     * Allocates a fresh arena cell and registers the trial with the nearby party.
     */
    private static Trial create(ServerPlayer player, ResourceKey<Level> dimension) {
        ServerLevel level = player.server.getLevel(dimension); if (level == null) throw new IllegalArgumentException("The Chronicle dimension is missing. Install the Unwritten Accord datapack and restart.");
        Trial trial = new Trial(); trial.level = level;
        // The slot counter is persisted and only ever increases, so cells are never reused; it
        // advances before the limit check, so refused calls still consume a slot.
        var data = CampaignData.get(player.server); long slot = data.root.getLong("next_arena"); data.root.putLong("next_arena", slot + 1); data.setDirty();
        if (slot > 1_000_000) throw new IllegalArgumentException("Chronicle arena allocation limit reached; administrator recovery is required.");
        // Arenas are laid out on a 512-block grid, 1000 per row
        trial.center = new BlockPos(1_024 + (int) (slot % 1_000) * 512, 65, 1_024 + (int) (slot / 1_000) * 512); trial.started = player.server.overworld().getGameTime(); trial.lastFocus = trial.started - 20;
        // The party is whoever combatPeers returns within 48 blocks, minus creative or spectator
        // players and anyone already in a trial.
        for (ServerPlayer nearby : QuestEngine.combatPeers(player, 48)) if (!nearby.isCreative() && !nearby.isSpectator() && trial(nearby) == null) trial.players.add(nearby.getUUID());
        // Registered immediately, so the new trial already counts toward the eight-arena limit.
        TRIALS.put(trial.id, trial); return trial;
    }

    /**
     * Up to 520 probes: radii 16, 12, 8, 20 and 24, heights alternating around the anchor, and 8
     * angles 45° apart shifted by index so members spread out. Example: index 1, radius 16, step 0
     * gives angle π/4 and an offset of (11, 11).
     */
    private static BlockPos landing(Trial trial, BlockPos anchor, int index, boolean water) {
        for (int radius : new int[]{16, 12, 8, 20, 24}) for (int y : new int[]{0, 1, -1, 2, -2, 3, -3, 4, -4, 5, -5, 6, -6}) for (int step = 0; step < 8; step++) {
            double angle = (step + index) * Math.PI / 4; BlockPos position = anchor.offset((int) (Math.cos(angle) * radius), y, (int) (Math.sin(angle) * radius));
            // A spot is safe when the block below has a sturdy top, feet and head have no fluid,
            // and a 0.6 by 1.9 player box fits there.
            if (trial.level.getBlockState(position.below()).isFaceSturdy(trial.level, position.below(), Direction.UP) && trial.level.getFluidState(position).isEmpty() && trial.level.getFluidState(position.above()).isEmpty()
                    && trial.level.noCollision(new AABB(position.getX() + .2, position.getY(), position.getZ() + .2, position.getX() + .8, position.getY() + 1.9, position.getZ() + .8))) return position;
        }
        // No safe spot found: build a small stone platform instead
        int x = anchor.getX() + 24 + index * 3, z = anchor.getZ(); trial.level.getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
        // Water arenas raise the platform to at least 18 above the centre, the top of the layers
        // water() fills; with a centre y of 65 that is 83.
        int surface = Math.max(trial.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), water ? trial.center.getY() + 18 : anchor.getY());
        final var platform = new BlockPos(x, surface, z);
        // A 5×5 stone brick floor goes one block below the platform, then the feet and head blocks
        // are cleared.
        BlockPos.betweenClosed(platform.offset(-2, -1, -2), platform.offset(2, -1, 2)).forEach(position -> trial.level.setBlockAndUpdate(position, net.minecraft.world.level.block.Blocks.STONE_BRICKS.defaultBlockState()));
        trial.level.setBlockAndUpdate(platform, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState()); trial.level.setBlockAndUpdate(platform.above(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        return platform;
    }

    private static void enter(Trial trial, ServerPlayer player, BlockPos anchor, boolean water) {
        int index = 0;
        for (ServerPlayer member : peers(trial, player.server)) {
            // A return point is stored only if none exists, so an earlier point that was never
            // used is not overwritten by a realm location.
            if (!CampaignRuntime.data(member).contains("return")) { CompoundTag point = new CompoundTag(); point.putString("dimension", member.level().dimension().location().toString()); point.putDouble("x", member.getX()); point.putDouble("y", member.getY()); point.putDouble("z", member.getZ()); point.putFloat("yaw", member.getYRot()); point.putFloat("pitch", member.getXRot()); CampaignRuntime.data(member).put("return", point); CampaignData.get(member.server).setDirty(); }
            // entered lists who was actually moved; finish sends back only these players.
            BlockPos target = landing(trial, anchor, index++, water); member.teleportTo(trial.level, target.getX() + .5, target.getY(), target.getZ() + .5, 90, 0); trial.entered.add(member.getUUID());
        }
    }

    private static LivingEntity spawn(Trial trial, String entityId, ServerPlayer owner, CampaignDefinition.Boss rule) {
        // An unknown id or a non-living type throws, and the caller's catch ends the trial.
        EntityType<?> type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(entityId)).orElseThrow(() -> new IllegalArgumentException("Missing entity " + entityId));
        Entity created = type.create(trial.level); if (!(created instanceof LivingEntity living)) throw new IllegalArgumentException("Trial target is not living: " + entityId);
        // Multi-body bosses cycle x offsets −12, 0 and +12 from the size of bodies; with 4 bodies,
        // (4 % 3) − 1 = 0. Water bosses start 16 below the centre.
        BlockPos spawnPos = trial.center.offset(rule.count > 1 ? ((trial.bodies.size() % 3) - 1) * 12 : 0, rule.water ? -16 : 2, 0);
        trial.level.getChunk(SectionPos.blockToSectionCoord(spawnPos.getX()), SectionPos.blockToSectionCoord(spawnPos.getZ()));
        // Land bosses are dropped onto the surface one block above the heightmap, after their
        // chunk is loaded.
        if (!rule.water) spawnPos = new BlockPos(spawnPos.getX(), trial.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnPos.getX(), spawnPos.getZ()) + 1, spawnPos.getZ());
        // The mark is written before the entity joins the level, so it already carries the trial
        // id when the join listener sees it.
        living.moveTo(spawnPos.getX() + .5, spawnPos.getY(), spawnPos.getZ() + .5, 0, 0); mark(trial, living);
        // EVENT is not a cancelled spawn type, and required persistence keeps the boss from
        // despawning.
        if (living instanceof net.minecraft.world.entity.Mob mob) { mob.finalizeSpawn(trial.level, trial.level.getCurrentDifficultyAt(spawnPos), MobSpawnType.EVENT, null); mob.setPersistenceRequired(); }
        // The dragon circles the arena centre, and the wither starts its usual summoning
        // charge-up.
        if (living instanceof EnderDragon dragon) { dragon.setFightOrigin(trial.center); dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN); }
        if (living instanceof WitherBoss wither) wither.makeInvulnerable();
        if (entityId.equals("tensuramoreskills:avalon_novari")) QuestReflection.call(living, "setupPhase", 1, owner.getUUID());
        if (rule.minStage > 0) { QuestReflection.call(living, "setAgeInDays", 100); QuestReflection.call(living, "updateAttributes"); living.setHealth(living.getMaxHealth()); }
        if (rule.phase == 2) {
            // Phase-two setup is called by name through reflection and then confirmed; spawning
            // fails if the entity does not report phase two.
            QuestReflection.invokePrivate(living, "applyPhaseTwoStats");
            if (!Boolean.TRUE.equals(QuestReflection.invokePrivate(living, "isPhaseTwo"))) throw new IllegalArgumentException("Rudra's native phase preparation did not succeed.");
        }
        // A rejected entity throws so the caller tears the trial down.
        if (!trial.level.addFreshEntity(living)) throw new IllegalArgumentException("The server rejected the trial entity.");
        suppressRewards(living); return living;
    }

    /**
     * Setting the same trial id again changes nothing, so tick and the join listener can re-mark
     * bodies as often as they like.
     */
    private static void mark(Trial trial, LivingEntity living) {
        // Summons and tamed pets of players never count as trial bodies
        if (CampaignRuntime.owner(living) != null || (living instanceof TamableAnimal tamed && tamed.isTame())) { living.getPersistentData().remove(MARK); trial.bodies.remove(living.getUUID()); return; }
        // The type id goes into seen and stays there after the body dies, which is what the
        // b_feldway checks rely on.
        living.getPersistentData().putUUID(MARK, trial.id); trial.bodies.add(living.getUUID()); trial.seen.add(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(living.getType()).toString()); suppressRewards(living);
    }

    private static void giveFocus(ServerPlayer player, Trial trial) {
        // A knowledge book flagged twomFocus and tagged with the trial and owner ids.
        ItemStack note = new ItemStack(Items.KNOWLEDGE_BOOK); CompoundTag tag = new CompoundTag(); tag.putBoolean("twomFocus", true); tag.putUUID("trial", trial.id); tag.putUUID("owner", player.getUUID());
        note.set(DataComponents.CUSTOM_DATA, CustomData.of(tag)); note.set(DataComponents.CUSTOM_NAME, Component.literal("Chronicle Practice Focus — right-click target"));
        // With a full inventory the focus is dropped at the player's feet instead.
        if (!player.getInventory().add(note)) player.drop(note, false);
        player.sendSystemMessage(Component.literal("Arena focus: aim and right-click, or use /tquests focus. Costs 200 Aura. For a barrier counter, hold your weapon in the main hand and the focus in the offhand, or use the command; it performs your weapon attack within 6 blocks. No permanent ability is granted."));
    }

    private static void removeFoci(ServerPlayer player) {
        // Walks every slot of the player inventory and empties each stack flagged twomFocus.
        for (int index = 0; index < player.getInventory().getContainerSize(); index++) {
            CustomData custom = player.getInventory().getItem(index).get(DataComponents.CUSTOM_DATA);
            if (custom != null && custom.copyTag().getBoolean("twomFocus")) player.getInventory().setItem(index, ItemStack.EMPTY);
        }
        // Sends the changed slots to the client so removed foci disappear at once.
        player.containerMenu.broadcastChanges();
    }

    private static void suppressRewards(LivingEntity living) {
        // Reflectively gets the entity's Tensura existence storage and turns its EP drop off.
        QuestReflection.call(QuestReflection.call(QuestReflection.type("io.github.manasmods.tensura.storage.TensuraStorages"), "getExistenceFrom", living), "setSkippingEPDrop", true);
    }

    /**
     * ±248 blocks horizontally stays inside half of the 512 grid step, so the boxes of
     * neighbouring arenas never overlap; vertically it reaches 160 blocks.
     */
    private static net.minecraft.world.phys.AABB box(Trial trial) { return new net.minecraft.world.phys.AABB(trial.center).inflate(248, 160, 248); }
    /**
     * Members who are offline are left out rather than returned as null.
     */
    private static List<ServerPlayer> peers(Trial trial, net.minecraft.server.MinecraftServer server) { return trial.players.stream().map(server.getPlayerList()::getPlayer).filter(Objects::nonNull).toList(); }
    /**
     * Runs one fill per layer from the centre up to 17 above, turning air into water over 97×97
     * blocks, with command output suppressed.
     */
    private static void water(Trial trial) { for (int y = trial.center.getY(); y < trial.center.getY() + 18; y++) { var source = trial.level.getServer().createCommandSourceStack().withLevel(trial.level).withSuppressedOutput(); trial.level.getServer().getCommands().performPrefixedCommand(source, "fill " + (trial.center.getX() - 48) + " " + y + " " + (trial.center.getZ() - 48) + " " + (trial.center.getX() + 48) + " " + y + " " + (trial.center.getZ() + 48) + " minecraft:water replace minecraft:air"); } }

    public static void tick(net.minecraft.server.MinecraftServer server) {
        // Once a second, foci are taken from every online player who is not in a trial.
        if (server.getTickCount() % 20 == 0) for (ServerPlayer online : server.getPlayerList().getPlayers()) if (trial(online) == null) removeFoci(online);
        // Iterates a copy because finish removes entries from TRIALS during the loop.
        for (Trial trial : new ArrayList<>(TRIALS.values())) {
            List<ServerPlayer> members = peers(trial, server);
            // A trial ends as a loss when no member is online, none is alive in its level within
            // 256 blocks of the centre, or more than 36,000 ticks (30 minutes) have passed.
            if (members.isEmpty() || members.stream().noneMatch(player -> player.isAlive() && player.level() == trial.level && player.distanceToSqr(Vec3.atCenterOf(trial.center)) < 256.0 * 256.0) || server.overworld().getGameTime() - trial.started > 36_000) { finish(trial, server, false); continue; }
            // Spiritual practice measures health lost each tick: a drop from 10,000 to 9,925 adds
            // 75 to landed and counts one hit.
            if ("spiritual".equals(trial.practice) && trial.level.getEntity(trial.practiceTarget) instanceof LivingEntity spiritDummy) { double remaining = QuestReflection.number(QuestReflection.call(QuestReflection.call(QuestReflection.type("io.github.manasmods.tensura.storage.TensuraStorages"), "getExistenceFrom", spiritDummy), "getSpiritualHealth")); if (remaining < trial.spiritualLast) { trial.landed += trial.spiritualLast - remaining; trial.hurtTicks++; } trial.spiritualLast = remaining; }
            if (server.getTickCount() % 20 == 0) {
                // Once a second, every non-player living entity in the arena box is re-marked,
                // which picks up adds and summons and unmarks owned or tamed ones.
                for (LivingEntity body : trial.level.getEntitiesOfClass(LivingEntity.class, box(trial), body -> !(body instanceof ServerPlayer))) mark(trial, body);
                // Rudra's trial is won as soon as any body reports phase two; every online member
                // gets the boss completed.
                if ("b_masayuki".equals(trial.boss)) for (UUID id : trial.bodies) if (trial.level.getEntity(id) instanceof LivingEntity rudra && Boolean.TRUE.equals(QuestReflection.invokePrivate(rudra, "isPhaseTwo"))) { for (ServerPlayer member : members) CampaignRuntime.completeBoss(member, "b_masayuki"); finish(trial, server, true); break; }
                if (trial.practice != null) {
                    // Sustain needs at least 1,200 ticks (60 seconds), 1,200 damage and 12 hits;
                    // the other kinds finish on any landed damage.
                    long duration = server.overworld().getGameTime() - trial.started; boolean complete = trial.practice.equals("sustain") ? duration >= 1_200 && trial.landed >= 1_200 && trial.hurtTicks >= 12 : trial.landed > 0;
                    if (complete) { for (ServerPlayer member : members) CampaignRuntime.emit(member, "twom:practice/" + trial.practice, 1); finish(trial, server, true); continue; }
                    // Each sustain dummy heals 20 health once a second.
                    if (trial.practice.equals("sustain")) for (UUID id : trial.bodies) if (trial.level.getEntity(id) instanceof LivingEntity dummy) dummy.heal(20);
                }
            }
        }
    }

    /**
     * Decides whether a death wins a boss trial; each check that fails returns without changing
     * anything.
     */
    public static void killed(ServerPlayer player, LivingEntity killed) {
        if (!isTrialEntity(killed)) return;
        Trial trial = TRIALS.get(killed.getPersistentData().getUUID(MARK)); if (trial == null || trial.boss == null || trial.boss.isEmpty()) return;
        if (!acceptsKill(player, killed, trial.boss)) return;
        CampaignDefinition.Boss rule = CampaignDefinition.current.bosses.get(trial.boss); String id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(killed.getType()).toString();
        // Only the boss's final entity type, or its main entity when no final type is set, can end
        // the fight.
        if (!(rule.finalEntity.isBlank() ? rule.entity : rule.finalEntity).equals(id)) return;
        // Avalon counts only once its reported phase is 5 or higher.
        if (trial.boss.equals("b_avalon")) { double phase = QuestReflection.number(QuestReflection.call(killed, "getPhase")); if (phase < 5) return; }
        if (trial.boss.equals("b_feldway") && !trial.seen.containsAll(rule.entities)) return;
        // With several bodies of the main type, the trial waits for the last one: killing the
        // first of three returns while two are still alive.
        if (rule.count > 1 && trial.bodies.stream().map(trial.level::getEntity).anyMatch(entity -> entity instanceof LivingEntity living && living.isAlive() && net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString().equals(rule.entity))) return;
        for (ServerPlayer member : peers(trial, player.server)) {
            // A rematch is unlocked only for members who have completed gate_9 and landed damage
            // themselves.
            if (QuestEngine.everCompleted(member, "gate_9") && trial.contributors.contains(member.getUUID())) CampaignRuntime.remember(member, "rematches", trial.boss);
            // Contract progress is sent to every online member, whether or not they dealt damage.
            if (trial.contract != null && trial.contract.startsWith("r_")) CampaignRuntime.emit(member, "twom:contract/" + trial.contract, 1);
            if ("e_luminous".equals(trial.contract) && trial.contributors.contains(member.getUUID())) CampaignRuntime.emit(member, "twom:challenge/luminous", 1);
            // The Avalon challenge counts only if nobody in the trial used a focus.
            if ("e_avalon".equals(trial.contract) && !trial.focusUsed && trial.contributors.contains(member.getUUID())) CampaignRuntime.emit(member, "twom:challenge/avalon", 1);
        }
        // The victory is recorded before teleports, so finish sends members back with no retry
        // cooldown.
        finish(trial, player.server, true);
    }

    /**
     * Spends 200 Aura for either a spiritual burst or a barrier-stripping weapon counter against
     * the aimed body.
     */
    public static void focus(ServerPlayer player) {
        Trial trial = trial(player); if (trial == null) throw new IllegalArgumentException("Practice foci work only inside a permitted Chronicle arena.");
        // Burst applies in spiritual practice and against the primordial bosses.
        boolean burst = "spiritual".equals(trial.practice) || (trial.boss != null && (trial.boss.startsWith("b_primordial") || Set.of("b_noir","b_blanc","b_violet","b_jaune","b_bleu","b_vert","b_gii").contains(trial.boss)));
        boolean counter = "barrier".equals(trial.practice) || "b_avalon".equals(trial.boss);
        if (!burst && !counter || "e_avalon".equals(trial.contract)) throw new IllegalArgumentException("This encounter has no loaned focus. Use your own build.");
        // Uses at least 20 ticks apart, measured on overworld game time.
        long now = player.server.overworld().getGameTime(); if (now - trial.lastFocus < 20) throw new IllegalArgumentException("The practice focus needs one second between uses.");
        var eye = player.getEyePosition(); var look = player.getLookAngle();
        // Candidates are living bodies of this trial within 48 blocks in line of sight whose box,
        // grown by 0.8, meets a 48-block look ray; the nearest one is chosen.
        LivingEntity aimed = trial.level.getEntitiesOfClass(LivingEntity.class, box(trial), entity -> trial.bodies.contains(entity.getUUID()) && entity.isAlive() && entity.distanceToSqr(player) < 48 * 48 && player.hasLineOfSight(entity)).stream()
                .filter(entity -> entity.getBoundingBox().inflate(.8).clip(eye, eye.add(look.scale(48))).isPresent())
                .min(java.util.Comparator.comparingDouble(player::distanceToSqr)).orElseThrow(() -> new IllegalArgumentException("Look directly at a trial target within 48 blocks."));
        // A squared distance of 36 is the 6-block reach for the counter.
        if (counter && aimed.distanceToSqr(player) > 36) throw new IllegalArgumentException("Get within 6 blocks to use the barrier focus with your held weapon.");
        Object storage = QuestReflection.call(QuestReflection.type("io.github.manasmods.tensura.storage.TensuraStorages"), "getExistenceFrom", player); double aura = QuestReflection.number(QuestReflection.call(storage, "getAura")); if (storage == null || aura < 200) throw new IllegalArgumentException("The arena focus costs 200 Aura per use.");
        // The Aura and the cooldown are charged before the effect, so a burst that removes no
        // spiritual health still costs them.
        QuestReflection.call(storage, "setAura", aura - 200); trial.lastFocus = now; trial.focusUsed = true;
        if (burst) {
            ResourceKey<net.minecraft.world.damagesource.DamageType> scatterKey = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", "soul_scatter"));
            var scatterType = player.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(scatterKey);
            Object targetStorage = QuestReflection.call(QuestReflection.type("io.github.manasmods.tensura.storage.TensuraStorages"), "getExistenceFrom", aimed);
            double before = QuestReflection.number(QuestReflection.call(targetStorage, "getSpiritualHealth"));
            // Deals 75 soul-scatter spiritual damage through Tensura's helper, called by
            // reflection.
            QuestReflection.call(QuestReflection.type("io.github.manasmods.tensura.damage.TensuraDamageHelper"), "directSpiritualHurt", aimed, player, new DamageSource(scatterType, player), 75F);
            double after = QuestReflection.number(QuestReflection.call(targetStorage, "getSpiritualHealth"));
            // Only health actually lost counts toward landed and hits, and it credits the user as
            // a contributor.
            if (after < before) { trial.landed += before - after; trial.hurtTicks++; trial.contributors.add(player.getUUID()); }
            // Updating the baseline here stops tick from counting this same loss a second time.
            if ("spiritual".equals(trial.practice)) trial.spiritualLast = after;
            return;
        }
        // Strip the target's barrier for the duration of one weapon attack, then restore it
        var barrierHolder = net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "multilayer_barrier")).orElse(null);
        var barrier = barrierHolder == null ? null : aimed.getAttribute(barrierHolder);
        double originalBarrier = barrier == null ? 0 : barrier.getBaseValue();
        // The finally block puts the original barrier back even when the attack throws.
        try { if (barrier != null) barrier.setBaseValue(0); player.attack(aimed); }
        finally { if (barrier != null) barrier.setBaseValue(originalBarrier); }
    }

    /**
     * Does nothing when the attribute is not registered or the entity lacks it.
     */
    private static void barrier(LivingEntity living, double value) { var barrier = net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "multilayer_barrier")).orElse(null); if (barrier != null && living.getAttribute(barrier) != null) living.getAttribute(barrier).setBaseValue(value); }

    /**
     * The last member leaving ends the whole trial as a loss. Otherwise only this player is
     * removed, put on the 60-second retry cooldown and sent back; a player in no trial is just
     * returned if a point exists.
     */
    public static void leave(ServerPlayer player) { Trial trial = trial(player); if (trial != null) { if (trial.players.size() == 1) { finish(trial, player.server, false); return; } trial.players.remove(player.getUUID()); CampaignRuntime.data(player).putLong("retry_at", player.server.overworld().getGameTime() + 1_200); CampaignData.get(player.server).setDirty(); returnPlayer(player, false); return; } returnPlayer(player, false); }

    private static void finish(Trial trial, net.minecraft.server.MinecraftServer server, boolean won) {
        // Removing first makes repeated calls harmless, so a trial is finished at most once.
        if (TRIALS.remove(trial.id) == null) return;
        // Bodies are discarded by UUID, but owned or tamed ones are kept.
        for (UUID id : trial.bodies) { Entity body = trial.level.getEntity(id); if (body instanceof LivingEntity disposable && isTrialEntity(body) && CampaignRuntime.owner(disposable) == null && !(disposable instanceof TamableAnimal tamed && tamed.isTame())) body.discard(); }
        // A second sweep of the arena box catches marked entities that are not in bodies.
        for (LivingEntity remnant : trial.level.getEntitiesOfClass(LivingEntity.class, box(trial), entity -> !(entity instanceof ServerPlayer))) if (isTrialEntity(remnant) && CampaignRuntime.owner(remnant) == null && !(remnant instanceof TamableAnimal tamed && tamed.isTame())) remnant.discard();
        for (ServerPlayer member : peers(trial, server)) {
            // Only a loss starts the 1,200-tick retry cooldown.
            if (!won) CampaignRuntime.data(member).putLong("retry_at", server.overworld().getGameTime() + 1_200);
            member.sendSystemMessage(Component.literal(won ? "The Chronicle records your victory. Claim your completed quest in the journal." : "The trial ends without a victory. Your resources and normal death consequences remain real."));
            if (trial.entered.contains(member.getUUID())) returnPlayer(member, won);
        }
        CampaignData.get(server).setDirty();
    }

    public static void returnPlayer(ServerPlayer player, boolean victory) {
        // Foci are always taken away, even when there is no return point to use.
        removeFoci(player); CompoundTag state = CampaignRuntime.data(player); CompoundTag point = state.getCompound("return"); if (point.isEmpty()) return;
        // An unknown saved dimension falls back to the overworld.
        ServerLevel world = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(point.getString("dimension")))); if (world == null) world = player.server.overworld();
        // The return point is cleared only after a living player is moved. A dead player keeps it,
        // and recover() uses it when the player respawns or logs in again.
        if (player.isAlive()) { player.teleportTo(world, point.getDouble("x"), point.getDouble("y"), point.getDouble("z"), point.getFloat("yaw"), point.getFloat("pitch")); state.remove("return"); CampaignData.get(player.server).setDirty(); }
    }

    /**
     * Used on login and respawn for players not in a trial who still have a return point left
     * over.
     */
    public static void recover(ServerPlayer player) { if (trial(player) == null && CampaignRuntime.data(player).contains("return")) returnPlayer(player, false); }

    /**
     * Throws when the campaign is disabled, so commands fail with a readable message.
     */
    private static void require() { if (!CampaignRuntime.enabled()) throw new IllegalArgumentException("This server has no Unwritten Accord campaign installed."); }
}
