// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec (not NeoForge's code): boolean config entries built with a Builder; values read before the file is loaded throw, as in NeoForge.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

/**
 * Only boolean entries can be defined here, with none of the sections, ranges or other value types
 * of NeoForge's ModConfigSpec. The spec reads a flat map of raw strings keyed by full path and
 * writes its own TOML text, where NeoForge works on a NightConfig config.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    @Override
    public boolean acceptConfig(Map<String, String> raw) {
        boolean complete = true;
        for (ConfigValue<?> value : values) complete &= value.accept(raw.get(value.path));
        loaded = true;
        return complete;
    }

    @Override
    public String toToml() {
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> value : values) {
            if (value.comment != null) out.append("# ").append(value.comment.replace("\n", "\n# ")).append('\n');
            out.append(value.path).append(" = ").append(value.value).append("\n\n");
        }
        return out.toString();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, comment, defaultValue);
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        final String path, comment;
        final T defaultValue;
        T value;
        ModConfigSpec spec;

        ConfigValue(String path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = this.value = defaultValue;
        }

        /** Parses the raw TOML value, or keeps the default; false when it was missing or invalid. */
        abstract boolean accept(String raw);

        @Override
        public T get() {
            if (spec == null) throw new NullPointerException("Cannot get config value before spec is built");
            if (!spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean defaultValue) { super(path, comment, defaultValue); }

        @Override
        boolean accept(String raw) {
            boolean valid = "true".equals(raw) || "false".equals(raw);
            value = valid ? Boolean.valueOf(raw) : defaultValue;
            return valid;
        }
    }
}
