// Stand-in for FML's net.neoforged.fml.config.IConfigSpec (not FML's code): a spec the config loader feeds. The real one works on NightConfig objects; here the loader hands over plain TOML text values.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    /** Takes the file's values ("dotted.key" -> raw TOML value); returns false if one was missing or invalid. */
    boolean acceptConfig(Map<String, String> values);

    /** The current values as TOML, with their comments (written when the file is missing or needs correcting). */
    String toToml();
}
