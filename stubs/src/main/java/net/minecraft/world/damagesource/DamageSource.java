// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (not the game's code): a damage type and its causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity entity;

    public DamageSource(Holder<DamageType> type, Entity entity) { this.type = type; this.entity = entity; }
    public Entity getEntity() { return entity; }
    public String getMsgId() { return type.value().msgId(); }
}
