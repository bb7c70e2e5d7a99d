// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem (not the game's code): the egg of an entity type.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new IdentityHashMap<>();

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        BY_ID.put(type, this);
    }

    /** The egg for the type, or null when it has none. */
    public static SpawnEggItem byId(EntityType<?> type) { return BY_ID.get(type); }
}
