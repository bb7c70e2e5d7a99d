// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance (not the game's code): a core shader's uniforms read from its JSON; no GLSL is compiled.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Reads a core shader's JSON and checks that its vertex and fragment source files exist, but
 * compiles and links no GL program as Minecraft does; the VertexFormat argument is ignored.
 */
public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    ShaderInstance() {}

    /**
     * Reads <ns>:shaders/core/<path>.json; a missing file (or a missing .vsh/.fsh it names) throws
     * FileNotFoundException. Uniforms of JSON type "int" get int storage, all others float storage.
     */
    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        JsonObject json;
        try (Reader reader = new InputStreamReader(open(provider, id, ".json").open(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
            for (String stage : new String[] {"vertex", "fragment"}) {
                ResourceLocation program = ResourceLocation.parse(json.get(stage).getAsString());
                open(provider, program, stage.equals("vertex") ? ".vsh" : ".fsh");
            }
            if (json.has("uniforms")) for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject u = element.getAsJsonObject();
                String uniform = u.get("name").getAsString();
                // The JSON "values" defaults are not applied here, unlike Minecraft, which loads
                // them into each uniform.
                uniforms.put(uniform, new Uniform(u.get("type").getAsString().equals("int") ? 0 : 4, u.get("count").getAsInt()));
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + id + ": " + e.getMessage(), e);
        }
    }

    private static Resource open(ResourceProvider provider, ResourceLocation id, String suffix) throws FileNotFoundException {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + suffix);
        return provider.getResource(file).orElseThrow(() -> new FileNotFoundException(file.toString()));
    }

    public Uniform getUniform(String name) { return uniforms.get(name); }
}
