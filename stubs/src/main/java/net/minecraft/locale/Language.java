// Stand-in for Minecraft's net.minecraft.locale.Language (not the game's code): the en_us strings of every
// assets/<namespace>/lang/en_us.json on the classpath, read once.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static Language instance;
    private final Map<String, String> storage = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) instance = new Language(Thread.currentThread().getContextClassLoader());
        return instance;
    }

    private Language(ClassLoader loader) {
        try {
            for (URL url : java.util.Collections.list(loader.getResources("assets"))) {
                URI uri = url.toURI();
                Path assets;
                if (uri.getScheme().equals("jar")) {
                    FileSystem fs;
                    try { fs = FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(uri); }
                    assets = fs.getPath("/assets");
                } else assets = Path.of(uri);
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList())
                        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                            // Values are stored as written and non-primitive ones are skipped;
                            // Minecraft's loader rewrites %d and %f placeholders to %s and throws
                            // on a non-primitive value.
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet())
                                if (e.getValue().isJsonPrimitive()) storage.put(e.getKey(), e.getValue().getAsString());
                        }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the language files", e);
        }
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) { return storage.getOrDefault(key, key); }

    /** Left-to-right order (no bidi reordering in the stand-in); positions count within each styled piece. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, piece) -> { parts.add(FormattedCharSequence.forward(piece, style)); return Optional.empty(); }, net.minecraft.network.chat.Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }
}
