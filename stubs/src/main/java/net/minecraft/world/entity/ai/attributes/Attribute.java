// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute (not the game's code): a named value with a default.
package net.minecraft.world.entity.ai.attributes;

public abstract class Attribute {
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) { this.defaultValue = defaultValue; }
    public double getDefaultValue() { return defaultValue; }
    public double sanitizeValue(double value) { return value; }
}
