// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (not the game's code): an entity with health, attributes, damage and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Keeps health and three attributes per entity, and runs damage, death and drops through the
 * NeoForge event bus.
 */
public abstract class LivingEntity extends Entity {
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health;
    private LivingEntity lastHurtByMob;
    private DamageSource lastDamageSource;
    public int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Holder<Attribute> attribute : List.of(Attributes.MAX_HEALTH, Attributes.ARMOR, Attributes.ATTACK_DAMAGE))
            attributes.put(attribute.value(), new AttributeInstance(attribute));
        health = getMaxHealth();
    }

    /** Mobs of the stand-in hold nothing. */
    public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    /** Null when this entity lacks the attribute (here: anything but the vanilla ones in Attributes). */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute.value()); }
    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.clamp(health, 0, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public boolean isAlive() { return !isRemoved() && health > 0; }
    public LivingEntity getKillCredit() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity entity) { lastHurtByMob = entity; }
    public DamageSource getLastDamageSource() { return lastDamageSource; }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (from.distanceToSqr(to) > 128 * 128) return false;
        int steps = (int) Math.ceil(Math.sqrt(from.distanceToSqr(to)) * 4);
        for (int i = 1; i < steps; i++) {
            Vec3 at = from.add(to.add(from.scale(-1)).scale((double) i / steps));
            // Any non-air block blocks sight at these samples (four per block of distance), unlike
            // the game, which ray-casts collision shapes, so blocks without one, such as tall
            // grass, do not.
            if (!level().getBlockState(net.minecraft.core.BlockPos.containing(at.x, at.y, at.z)).isAir()) return false;
        }
        return true;
    }

    /** Takes the amount off health (no armour maths), posts LivingDamageEvent.Post and dies at zero. */
    public boolean hurt(DamageSource source, float amount) {
        // There is no hurt cooldown in this stub: a second call in the same tick takes off its
        // full amount, while the game ignores or reduces hits during the short invulnerability
        // after a hit.
        if (!isAlive() || isInvulnerableTo(source)) return false;
        lastDamageSource = source;
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        setHealth(health - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        if (health <= 0) die(source);
        return true;
    }
    protected boolean isInvulnerableTo(DamageSource source) { return false; }

    /** Posts LivingDeathEvent; unless cancelled, the drops go through LivingDropsEvent into the level. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        health = 0;
        List<ItemEntity> drops = new ArrayList<>();
        dropAllDeathLoot(drops);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, drops)).isCanceled())
            drops.forEach(level()::addFreshEntity);
    }
    /** A dead non-player is removed 20 ticks after death, as in the game. */
    @Override public void tick() {
        super.tick();
        if (health <= 0 && ++deathTime >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }
    protected void dropAllDeathLoot(List<ItemEntity> drops) {}
}
