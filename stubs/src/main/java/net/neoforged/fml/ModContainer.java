// Stand-in for FML's net.neoforged.fml.ModContainer (not FML's code): a loaded mod; registerConfig loads the config file from the config directory at once (simple TOML: key = value, # comments, [sections]).
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

public class ModContainer {
    private final String modId;

    // stand-in host hook
    public ModContainer(String modId) { this.modId = modId; }

    /** Reads the file into the spec; a missing file, key or invalid value makes it rewrite the file from the spec. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        Path file = FMLPaths.CONFIGDIR.get().resolve(fileName);
        try {
            Map<String, String> values = new HashMap<>();
            if (Files.exists(file)) {
                String section = "";
                for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String line = raw.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[")) { section = line.substring(1, line.indexOf(']')).strip() + "."; continue; }
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String value = line.substring(eq + 1).strip();
                    value = value.startsWith("\"") ? value.substring(0, value.indexOf('"', 1) + 1)
                            : value.replaceFirst("\\s*#.*$", "");
                    values.put(section + line.substring(0, eq).strip(), value);
                }
            }
            if (!spec.acceptConfig(values) || !Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, spec.toToml(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + file + " of " + modId, e);
        }
    }
}
