// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (not the game's code): the built-in registries plus the
// dynamic ones a server holds (biomes, structures, damage types).
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.biome.Biome;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    interface Frozen extends RegistryAccess {}

    /**
     * stand-in host hook: a fresh access. Built-in registries are shared; each call makes its own dynamic registries:
     * BIOME (a few vanilla biomes with some vanilla biome tags), STRUCTURE (empty) and DAMAGE_TYPE.
     */
    @SuppressWarnings("unchecked")
    static Frozen builtin() {
        Map<ResourceKey<?>, Registry<?>> dynamic = new HashMap<>();
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME, null);
        Map<String, Biome> b = new HashMap<>();
        for (String id : "plains forest desert ocean river taiga nether_wastes the_end the_void".split(" "))
            b.put(id, Registry.register(biomes, "minecraft:" + id, new Biome()));
        Registry.tag(biomes, "minecraft:is_forest", b.get("forest"));
        Registry.tag(biomes, "minecraft:is_ocean", b.get("ocean"));
        Registry.tag(biomes, "minecraft:is_river", b.get("river"));
        Registry.tag(biomes, "minecraft:is_taiga", b.get("taiga"));
        Registry.tag(biomes, "minecraft:is_nether", b.get("nether_wastes"));
        Registry.tag(biomes, "minecraft:is_end", b.get("the_end"));
        // Vanilla's is_overworld tag holds many more overworld biomes than these six.
        Registry.tag(biomes, "minecraft:is_overworld", b.get("plains"), b.get("forest"), b.get("desert"), b.get("ocean"), b.get("river"), b.get("taiga"));
        dynamic.put(Registries.BIOME, biomes);
        dynamic.put(Registries.STRUCTURE, new MappedRegistry<>(Registries.STRUCTURE, null));
        MappedRegistry<DamageType> damage = new MappedRegistry<>(Registries.DAMAGE_TYPE, null);
        Registry.register(damage, "minecraft:generic", new DamageType("generic", 0.0F));
        Registry.register(damage, "minecraft:player_attack", new DamageType("player", 0.1F));
        Registry.register(damage, "minecraft:mob_attack", new DamageType("mob", 0.1F));
        dynamic.put(Registries.DAMAGE_TYPE, damage);
        return new Frozen() {
            @Override public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> registry = dynamic.get(key);
                if (registry == null) registry = BuiltInRegistries.REGISTRY.get(key.location());
                if (registry == null) throw new IllegalStateException("Missing registry: " + key);
                return (Registry<E>) registry;
            }
        };
    }
}
