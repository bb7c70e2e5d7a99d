// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (not the game's code): the vanilla entity types, registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Registers the vanilla entity types with their factory, width and height, and fills a few entity
 * tags straight from code.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, .25f, .25f);
    public static final EntityType<Player> PLAYER = register("player", null, .6f, 1.8f);

    // The stand-in builds every other vanilla mob as a plain instance of its nearest named class.
    static {
        register("wither", WitherBoss::new, .9f, 3.5f);
        register("ender_dragon", EnderDragon::new, 16, 8);
        each((EntityType<Projectile> type, Level level) -> new Projectile(type, level) {}, .5f, .5f, "arrow");
        // Cat and parrot share the wolf's 0.6 by 0.85 here, unlike the game, where each type has
        // its own size.
        each((EntityType<TamableAnimal> type, Level level) -> new TamableAnimal(type, level) {}, .6f, .85f, "wolf", "cat", "parrot");
        // One 0.9 by 1.4 size is given to all of these, unlike the game, where a chicken or an
        // iron golem, for example, is far smaller or larger.
        each((EntityType<PathfinderMob> type, Level level) -> new PathfinderMob(type, level) {}, .9f, 1.4f, "cow", "pig", "sheep", "chicken", "villager", "iron_golem");
        // One 0.6 by 1.95 size is given to all of these monsters, unlike the game, where a spider,
        // for example, is 1.4 wide and 0.9 tall.
        each((EntityType<Monster> type, Level level) -> new Monster(type, level) {}, .6f, 1.95f, "zombie", "husk", "drowned", "zombie_villager", "skeleton",
                "stray", "wither_skeleton", "creeper", "spider", "enderman", "blaze", "witch", "pillager", "vindicator", "evoker", "ravager", "slime", "phantom");
        // Tag members are fixed in code and cover only the ids listed, unlike the game, which
        // loads entity tags from data packs.
        tag("skeletons", "skeleton", "stray", "wither_skeleton");
        tag("zombies", "zombie", "husk", "drowned", "zombie_villager");
        tag("undead", "zombie", "husk", "drowned", "zombie_villager", "skeleton", "stray", "wither_skeleton", "wither", "phantom");
        tag("raiders", "evoker", "pillager", "ravager", "vindicator", "witch");
    }

    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    private final EntityFactory<T> factory;
    private final float width, height;

    private EntityType(EntityFactory<T> factory, float width, float height) { this.factory = factory; this.width = width; this.height = height; }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), new EntityType<>(factory, width, height));
    }

    private static <T extends Entity> void each(EntityFactory<T> factory, float width, float height, String... ids) { for (String id : ids) register(id, factory, width, height); }
    private static void tag(String tag, String... ids) {
        for (String id : ids) Registry.tag(BuiltInRegistries.ENTITY_TYPE, "minecraft:" + tag, BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace(id)));
    }

    /** A new entity of this type in the level, not yet added to it; null for types that cannot be made this way (the player). */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public boolean is(TagKey<EntityType<?>> tag) { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag); }
}
