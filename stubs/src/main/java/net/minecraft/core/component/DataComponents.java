// Stand-in for Minecraft's net.minecraft.core.component.DataComponents (not the game's code): the item components the
// stand-in knows (ItemStack.parse reads these four).
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents");

    /**
     * Types get no codec here, unlike the game's, whose builder attaches persistent and network
     * codecs.
     */
    private static <T> DataComponentType<T> register(String id) { return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "minecraft:" + id, new DataComponentType<>()); }
}
