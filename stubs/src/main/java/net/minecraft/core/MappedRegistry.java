// Stand-in for Minecraft's net.minecraft.core.MappedRegistry (not the game's code): the one registry implementation,
// optionally defaulted (unknown ids give the default value, as DefaultedMappedRegistry does).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Entries come in through the package-private add and tag methods rather than Registry.register,
 * and the registry never freezes, unlike Minecraft's; each lookup method except getOptional first
 * calls boot itself, and getOptional goes through getHolder.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    /** defaultId may be null (plain registry). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) { this.key = key; this.defaultId = defaultId; }

    private static boolean booted;

    /**
     * Loads the classes that register the built-in entries, once, before the first lookup (not from
     * BuiltInRegistries' own initialiser: Items needs Blocks' constants, so a cycle there would see nulls).
     */
    private static void boot() {
        // The built-in classes load lazily on the first lookup here, whereas Minecraft bootstraps
        // its registries explicitly before they are used.
        if (booted) return;
        booted = true;
        for (String name : new String[] {"world.level.block.Blocks", "world.entity.EntityType", "world.entity.ai.attributes.Attributes", "world.item.Items",
                "core.component.DataComponents", "stats.Stats"}) {
            try { Class.forName("net.minecraft." + name, true, MappedRegistry.class.getClassLoader()); }
            catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        }
    }

    void add(ResourceLocation id, T value) {
        if (byId.containsKey(id) || byValue.containsKey(value)) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
    }

    void tag(ResourceLocation id, T[] values) {
        TagKey<T> tag = TagKey.create(key, id);
        tags.computeIfAbsent(tag, t -> new HolderSet.Named<>());
        for (T value : values) {
            Holder.Reference<T> holder = byValue.get(value);
            if (holder == null) throw new IllegalStateException("Unregistered value in tag " + id);
            holder.tags.add(tag);
        }
    }

    @Override public ResourceLocation getKey(T value) { boot(); Holder.Reference<T> h = byValue.get(value); return h != null ? h.key().location() : defaultId; }
    @Override public T get(ResourceLocation id) {
        boot();
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        if (h == null && defaultId != null) h = byId.get(defaultId);
        return h == null ? null : h.value();
    }
    @Override public Optional<T> getOptional(ResourceLocation id) { return getHolder(id).map(Holder::value); }
    @Override public boolean containsKey(ResourceLocation id) { boot(); return byId.containsKey(id); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { boot(); return Optional.ofNullable(byId.get(id)); }
    @Override public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        boot();
        Holder.Reference<T> h = byId.get(key.location());
        if (h == null) throw new IllegalStateException("Missing key in " + this.key + ": " + key);
        return h;
    }
    @Override public Holder<T> wrapAsHolder(T value) { boot(); Holder.Reference<T> h = byValue.get(value); return h != null ? h : new Holder.Direct<>(value); }
    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { boot(); return Optional.ofNullable(tags.get(tag)); }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
