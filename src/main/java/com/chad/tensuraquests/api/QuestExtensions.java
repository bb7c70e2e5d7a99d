/*
 * Registry of QuestExtension instances that fans engine events out to them in registration order.
 * Registration is synchronized, and each dispatch iterates a copied snapshot, so a concurrent
 * register cannot disturb it. Value queries return the first non-null answer, boolean handlers
 * stop at the first true, and reload follows a prepare, then commit or close protocol with
 * rollback in reverse order.
 */
package com.chad.tensuraquests.api;

import com.chad.tensuraquests.model.QuestBook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class QuestExtensions {
    /**
     * Insertion order fixes the order in which extensions are asked, so earlier registrations win
     * first-answer queries.
     */
    private static final Map<ResourceLocation, QuestExtension> PROVIDERS = new LinkedHashMap<>();

    private QuestExtensions() {}

    public static synchronized void register(ResourceLocation id, QuestExtension extension) {
        // A null id or extension throws NullPointerException. A second registration under the same
        // id throws and leaves the first one in place.
        if (PROVIDERS.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(extension)) != null) {
            throw new IllegalArgumentException("Duplicate quest extension: " + id);
        }
    }

    private static synchronized List<QuestExtension> providers() {
        return List.copyOf(PROVIDERS.values());
    }

    /**
     * If the third of four extensions fails to prepare, the two already prepared are closed newest
     * first and the original failure is rethrown, with any close errors attached to it as
     * suppressed.
     */
    public static QuestExtension.Reload prepareReload(MinecraftServer server, QuestBook book) throws Exception {
        var pending = new ArrayList<QuestExtension.Reload>();

        try {
            for (QuestExtension extension : providers()) {
                pending.add(extension.prepareReload(server, book));
            }
        } catch (Exception | Error failure) {
            rollback(pending, failure);
            throw failure;
        }

        return new QuestExtension.Reload() {
            private boolean committed;

            @Override
            public void commit() {
                // If a commit throws partway through, committed stays false, so a later close
                // rolls back every pending reload, including the ones already committed.
                for (QuestExtension.Reload reload : pending) {
                    reload.commit();
                }

                committed = true;
            }

            @Override
            public void close() {
                if (!committed) {
                    rollback(pending, null);
                }
            }
        };
    }

    /**
     * Closes the newest first. When there is an original failure, close errors are suppressed onto
     * it. Otherwise the first close error is thrown after all closes have run, carrying any later
     * ones as suppressed.
     */
    private static void rollback(List<QuestExtension.Reload> pending, Throwable failure) {
        RuntimeException closeFailure = null;

        for (int i = pending.size() - 1; i >= 0; i--) {
            try {
                pending.get(i).close();
            } catch (RuntimeException exception) {
                if (failure != null) {
                    failure.addSuppressed(exception);
                } else if (closeFailure == null) {
                    closeFailure = exception;
                } else {
                    closeFailure.addSuppressed(exception);
                }
            }
        }

        if (closeFailure != null) {
            throw closeFailure;
        }
    }

    public static void stopped() {
        providers().forEach(QuestExtension::stopped);
    }

    public static void login(ServerPlayer player) {
        providers().forEach(provider -> provider.login(player));
    }

    public static void tick(MinecraftServer server) {
        providers().forEach(provider -> provider.tick(server));
    }

    public static Long value(ServerPlayer player, QuestBook.Objective objective, QuestBook.Quest quest) {
        // The first non-null answer wins; null means no extension handled the objective.
        for (QuestExtension provider : providers()) {
            Long value = provider.value(player, objective, quest);
            if (value != null) return value;
        }

        return null;
    }

    public static Boolean itemMatches(ItemStack stack, String target) {
        for (QuestExtension provider : providers()) {
            Boolean matches = provider.itemMatches(stack, target);
            if (matches != null) return matches;
        }

        return null;
    }

    public static void beforeClaim(ServerPlayer player, QuestBook.Quest quest) {
        providers().forEach(provider -> provider.beforeClaim(player, quest));
    }

    public static boolean death(LivingDeathEvent event) {
        for (QuestExtension provider : providers()) {
            if (provider.death(event)) return true;
        }

        return false;
    }

    public static boolean request(ServerPlayer player, String action, String id, String extra) {
        for (QuestExtension provider : providers()) {
            if (provider.request(player, action, id, extra)) return true;
        }

        return false;
    }
}
