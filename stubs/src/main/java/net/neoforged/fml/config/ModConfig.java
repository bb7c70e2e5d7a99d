// Stand-in for FML's net.neoforged.fml.config.ModConfig (not FML's code): only the config type enum.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type { COMMON }
}
