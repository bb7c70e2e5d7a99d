// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionContents (not the game's code): the potion of a stack
// (the game's record also has a custom colour and effects).
package net.minecraft.world.item.alchemy;

import java.util.Optional;
import net.minecraft.core.Holder;

public record PotionContents(Optional<Holder<Potion>> potion) {
    public PotionContents(Holder<Potion> potion) { this(Optional.of(potion)); }
}
