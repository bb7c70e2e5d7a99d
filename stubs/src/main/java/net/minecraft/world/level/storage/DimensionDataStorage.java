// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage (not the game's code): a level's saved data by name.
// "Disk" is a map in this process, keyed by the data folder and name, so a later server on the same world folder reads what save() wrote.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<Path, CompoundTag> DISK = new HashMap<>();
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) { this.dataFolder = dataFolder.toAbsolutePath().normalize(); this.registries = registries; }

    /** The cached instance; else loaded from what was saved under the name; else new. A failing load is logged and gives a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag saved = DISK.get(dataFolder.resolve(name));
            if (saved != null) {
                try { data = factory.deserializer().apply(saved.copy(), registries); }
                catch (RuntimeException error) { LOGGER.error("Error loading saved data: {}", name, error); }
            }
            if (data == null) data = factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every cached entry (stand-in: dirty or not). */
    public void save() {
        cache.forEach((name, data) -> { DISK.put(dataFolder.resolve(name), data.save(new CompoundTag(), registries).copy()); data.setDirty(false); });
    }
}
