// Stand-in for Minecraft's net.minecraft.world.entity.boss.wither.WitherBoss (not the game's code): the wither, unhurtable while it charges up.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    private int invulnerableTicks;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(300);
        setHealth(getMaxHealth());
    }

    public void makeInvulnerable() { invulnerableTicks = 220; setHealth(getMaxHealth() / 3); }
    public int getInvulnerableTicks() { return invulnerableTicks; }
    /**
     * Blocks every damage source while charging; the game still lets out-of-world damage through.
     */
    @Override protected boolean isInvulnerableTo(DamageSource source) { return invulnerableTicks > 0; }
    @Override public void tick() { super.tick(); if (invulnerableTicks > 0) invulnerableTicks--; }
}
