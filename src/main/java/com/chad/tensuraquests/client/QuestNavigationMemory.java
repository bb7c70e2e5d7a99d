/*
 * Remembers small per-player values for the client UI in a single JSON file in the config
 * directory. Both read and save build a key from the world folder path (singleplayer) or the
 * server ip, then the player UUID, then the caller's name. They look that key up in a JsonObject
 * that is loaded once and kept in a static field. save rewrites the whole object through a temp
 * file and a move. Failures are swallowed or logged at debug level, and read returns null for
 * anything it cannot resolve.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.TensuraQuests;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;

/** Small best-effort store for client UI memory, isolated by local save and player. */
public final class QuestNavigationMemory {
    private static final Gson JSON = new Gson();
    /**
     * Once loaded, this cache is never reset or reloaded, so edits made to the file later are not
     * seen by this process.
     */
    private static JsonObject entries;

    private QuestNavigationMemory() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("tensura-quests-navigation.json");
    }

    private static String key(String suffix) {
        Minecraft client = Minecraft.getInstance();
        // Without a player there is no key, so read returns null and save does nothing.
        if (client.player == null) return null;
        // A normalized absolute world path keeps separate local saves apart. Remote play uses the
        // server ip. The literal "connection" is a shared fallback when neither is known.
        String context = client.getSingleplayerServer() != null
                ? client.getSingleplayerServer().getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().toString()
                : client.getCurrentServer() != null ? client.getCurrentServer().ip : "connection";
        return context + "|" + client.player.getStringUUID() + "|" + suffix;
    }

    private static JsonObject entries() {
        if (entries == null) {
            try {
                // A missing or malformed file throws and is ignored. An empty file makes Gson
                // return null, which the next line also covers.
                entries = JSON.fromJson(Files.readString(file()), JsonObject.class);
            } catch (Exception ignored) {
            }
            if (entries == null) entries = new JsonObject();
        }
        return entries;
    }

    public static <T> T read(String name, Class<T> type) {
        String full = key(name);
        if (full == null) return null;
        try {
            // An absent key gives a null element, which Gson turns into null. A stored value of
            // the wrong shape throws and also yields null.
            return JSON.fromJson(entries().get(full), type);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public static void save(String name, Object value) {
        String full = key(name);
        if (full == null) return;
        try {
            entries().add(full, JSON.toJsonTree(value));
            while (entries.size() > 128) entries.remove(entries.keySet().iterator().next());
            Path target = file();
            // Writing to a sibling temp file and then moving it over the target keeps a
            // half-written file from replacing the old one.
            Path temp = target.resolveSibling(target.getFileName() + ".tmp");
            Files.createDirectories(target.getParent());
            Files.writeString(temp, JSON.toJson(entries), StandardCharsets.UTF_8);
            try {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            // The in-memory cache keeps the new value even when writing it to disk fails.
            TensuraQuests.LOG.debug("Could not save menu navigation", e);
        }
    }
}
