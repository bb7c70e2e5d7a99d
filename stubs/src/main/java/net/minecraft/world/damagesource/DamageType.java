// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType (not the game's code): a damage kind's message id.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
