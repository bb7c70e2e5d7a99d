// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDamageEvent (not NeoForge's code): only Post, fired after damage was applied.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Post keeps only source and final damage, unlike NeoForge's, which also reports reductions.
 */
public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) { super(entity); }

    public static class Post extends LivingDamageEvent {
        private final DamageSource source;
        private final float newDamage;

        public Post(LivingEntity entity, DamageSource source, float newDamage) {
            super(entity);
            this.source = source;
            this.newDamage = newDamage;
        }

        public DamageSource getSource() { return source; }
        public float getNewDamage() { return newDamage; }
    }
}
