// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage (not the game's code): a level's saved data by name.
// Each entry is the file <data folder>/<name>.dat, which holds the tag as SNBT text (CompoundTag's string form, read back by
// TagParser) instead of the game's gzip NBT; a later server on the same world folder, in this process or another, reads it.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) { this.dataFolder = dataFolder.toAbsolutePath().normalize(); this.registries = registries; }

    /** The cached instance; else loaded from the name's file; else new. A failing load is logged and gives a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataFolder.resolve(name + ".dat");
            if (Files.exists(file)) {
                try { data = factory.deserializer().apply(TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8)), registries); }
                catch (Exception error) { LOGGER.error("Error loading saved data: {}", name, error); }
            }
            if (data == null) data = factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes each dirty entry to its file and clears its flag; entries nobody marked dirty are not written. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(dataFolder);
                Files.writeString(dataFolder.resolve(name + ".dat"), data.save(new CompoundTag(), registries).toString(), StandardCharsets.UTF_8);
                data.setDirty(false);
            } catch (IOException error) { LOGGER.error("Could not save data {}", name, error); }
        });
    }
}
