// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (not the game's code): the static registries.
// Entries come from the classes declaring the constants (Items, Blocks, Stats, DataComponents here; EntityType and
// Attributes of the server stand-ins); MappedRegistry loads those classes before the first lookup.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final MappedRegistry<Registry<?>> ROOT = new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")), null);
    public static final Registry<? extends Registry<?>> REGISTRY = ROOT;
    public static final Registry<Item> ITEM = make(Registries.ITEM, "air");
    public static final Registry<Block> BLOCK = make(Registries.BLOCK, "air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE, "pig");
    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE, null);
    public static final Registry<ResourceLocation> CUSTOM_STAT = make(Registries.CUSTOM_STAT, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = make(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<Potion> POTION = make(Registries.POTION, null);

    static {
        // Vanilla's potion registry holds many more entries, such as the long_ and strong_
        // variants.
        for (String id : "water awkward night_vision swiftness healing fire_resistance strength regeneration".split(" "))
            Registry.register(POTION, "minecraft:" + id, new Potion());
    }

    private static <T> Registry<T> make(ResourceKey<? extends Registry<T>> key, String defaultId) {
        return Registry.register(ROOT, key.location(), new MappedRegistry<>(key, defaultId == null ? null : ResourceLocation.withDefaultNamespace(defaultId)));
    }
}
