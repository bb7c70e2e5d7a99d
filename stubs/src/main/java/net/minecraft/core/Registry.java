// Stand-in for Minecraft's net.minecraft.core.Registry (not the game's code): id <-> value lookups and tags.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> {
    /** The id of a registered value; for an unknown value null, or the default id of a defaulted registry. */
    ResourceLocation getKey(T value);
    /** The value for an id; for an unknown id null, or the default value of a defaulted registry. */
    T get(ResourceLocation id);
    Optional<T> getOptional(ResourceLocation id);
    boolean containsKey(ResourceLocation id);
    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);
    Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key);
    /** The holder of a registered value; a direct holder (no key, no tags) for anything else. */
    Holder<T> wrapAsHolder(T value);
    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, String id, T value) { return register((Registry<T>) registry, ResourceLocation.parse(id), value); }

    /** stand-in host hook: adds the values (registered before) to the tag "ns:path" of the registry. */
    @SafeVarargs
    static <T> void tag(Registry<T> registry, String tag, T... values) { ((MappedRegistry<T>) registry).tag(ResourceLocation.parse(tag), values); }
}
