// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (not the game's code): an item, a count and components.
package net.minecraft.world.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item.asItem(); this.count = count; }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int amount) { count += amount; }
    public void shrink(int amount) { count -= amount; }
    public int getMaxStackSize() { Integer size = get(DataComponents.MAX_STACK_SIZE); return size != null ? size : getItem().getDefaultMaxStackSize(); }
    /**
     * Only the size counts here; the game also treats a damaged stack as unstackable.
     */
    public boolean isStackable() { return getMaxStackSize() > 1; }
    public boolean is(Item item) { return getItem() == item; }
    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag); }
    /** The stand-in has no enchantments component, so no stack is enchanted. */
    public boolean isEnchanted() { return false; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) (value == null ? components.remove(type) : components.put(type, value));
        return old;
    }
    /**
     * Only components set on this stack; the game's map also holds the item's defaults, such as
     * its max stack size.
     */
    public DataComponentMap getComponents() {
        return () -> components.entrySet().stream().map(e -> typed(e.getKey(), e.getValue()));
    }
    @SuppressWarnings("unchecked")
    private static <T> TypedDataComponent<?> typed(DataComponentType<T> type, Object value) { return new TypedDataComponent<>(type, (T) value); }

    public ItemStack copy() { return copyWithCount(getCount()); }
    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components)); }
    public static int hashItemAndComponents(ItemStack stack) { return stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.components.hashCode(); }

    /**
     * Reads {id:"ns:path", count:n, components:{...}} as the game's codec does; empty (after logging nothing) when the id
     * is unknown or air, the count is outside 1..99 or above the max stack size, or a component is unknown or malformed.
     * Known components: minecraft:custom_data, custom_name (JSON text), potion_contents, max_stack_size.
     */
    public static Optional<ItemStack> parse(HolderLookup.Provider lookup, Tag tag) {
        try {
            CompoundTag root = (CompoundTag) tag;
            ResourceLocation id = ResourceLocation.parse(((StringTag) root.get("id")).getAsString());
            if (!BuiltInRegistries.ITEM.containsKey(id) || id.getPath().equals("air") && id.getNamespace().equals("minecraft")) return Optional.empty();
            int count = root.contains("count") ? ((NumericTag) root.get("count")).getAsInt() : 1;
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
            CompoundTag components = root.contains("components") ? (CompoundTag) root.get("components") : new CompoundTag();
            for (String key : components.getAllKeys()) {
                Tag value = components.get(key);
                boolean removal = key.startsWith("!");
                var type = BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(ResourceLocation.parse(removal ? key.substring(1) : key));
                if (type.isEmpty()) return Optional.empty();
                // Removal drops only a component this stack already holds; the game records it in
                // the stack's patch, so it also hides an item default.
                if (removal) { stack.components.remove(type.get()); continue; }
                stack.components.put(type.get(), switch (type.get().toString()) {
                    case "minecraft:custom_data" -> CustomData.of(value instanceof StringTag s ? TagParser.parseTag(s.getAsString()) : (CompoundTag) value);
                    case "minecraft:custom_name" -> text(JsonParser.parseString(((StringTag) value).getAsString()));
                    // Only the potion id is read: custom_color and custom_effects are dropped, and
                    // an object without potion fails here, though the game accepts it as a stack
                    // with no potion.
                    case "minecraft:potion_contents" -> new PotionContents(BuiltInRegistries.POTION.getHolder(ResourceLocation.parse(
                            (value instanceof CompoundTag c ? (StringTag) c.get("potion") : (StringTag) value).getAsString())).orElseThrow());
                    // Any other registered component is read as a stack size from 1 to 99; the
                    // game gives each component its own codec.
                    default -> { int size = ((NumericTag) value).getAsInt(); if (size < 1 || size > 99) throw new IllegalArgumentException(); yield size; }
                });
            }
            return count >= 1 && count <= 99 && count <= stack.getMaxStackSize() ? Optional.of(stack) : Optional.empty();
        } catch (Exception invalid) {
            return Optional.empty();
        }
    }

    /** A JSON text component: a string, an array (first plus the rest appended) or an object with text or translate and extra. */
    private static MutableComponent text(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        if (json instanceof JsonArray array) { MutableComponent first = text(array.get(0)); for (int i = 1; i < array.size(); i++) first.append(text(array.get(i))); return first; }
        JsonObject object = json.getAsJsonObject();
        MutableComponent text;
        if (object.has("text")) text = Component.literal(object.get("text").getAsString());
        else {
            JsonArray with = object.has("with") ? object.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) args[i] = text(with.get(i));
            text = Component.translatable(object.get("translate").getAsString(), args);
        }
        if (object.has("extra")) for (JsonElement extra : object.getAsJsonArray("extra")) text.append(text(extra));
        return text;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
