/*
 * Keeps a registry of client providers keyed by ResourceLocation in insertion order. tick and
 * clear are broadcast to every provider. action, objectiveIcon and entityFallback ask providers in
 * turn and return the first non-null answer, or null when none gives one. Provider methods default
 * to doing nothing, so an extension overrides only what it needs.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** Optional client-side view contributors, queried in registration order. */
public final class QuestClientExtensions {
    public record Action(String label, Runnable perform) {}
    public interface Provider {
        default void tick() { }
        default void clear() { }
        default Action action(QuestBook.Quest quest) { return null; }
        default QuestBook.Icon objectiveIcon(QuestBook.Objective objective) { return null; }
        default QuestBook.Icon entityFallback(ResourceLocation type) { return null; }
    }

    private static final Map<ResourceLocation, Provider> PROVIDERS = new LinkedHashMap<>();
    private QuestClientExtensions() { }
    public static synchronized void register(ResourceLocation id, Provider provider) {
        // A null id or provider throws NullPointerException; a second registration under an
        // existing id throws and keeps the first.
        if (PROVIDERS.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(provider)) != null)
            throw new IllegalArgumentException("Duplicate quest client extension: " + id);
    }
    /**
     * The copy is taken under the lock, so callbacks run without holding it and a provider may
     * register another without disturbing the iteration.
     */
    private static synchronized List<Provider> providers() { return List.copyOf(PROVIDERS.values()); }
    public static void tick() { providers().forEach(Provider::tick); }
    public static void clear() { providers().forEach(Provider::clear); }
    public static Action action(QuestBook.Quest quest) {
        // Earlier registrations win: a provider that returns an action hides all later ones.
        for (var p : providers()) { var action = p.action(quest); if (action != null) return action; }
        return null;
    }
    public static QuestBook.Icon objectiveIcon(QuestBook.Objective objective) {
        for (var p : providers()) { var icon = p.objectiveIcon(objective); if (icon != null) return icon; }
        return null;
    }
    public static QuestBook.Icon entityFallback(ResourceLocation type) {
        for (var p : providers()) { var icon = p.entityFallback(type); if (icon != null) return icon; }
        return null;
    }
}
