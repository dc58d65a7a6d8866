// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A shader program: assets/&lt;ns&gt;/shaders/program/&lt;name&gt;.json and the uniforms it declares. */
public class EffectInstance {
    private final String name;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public EffectInstance(String name) throws IOException {
        this.name = name;
        ResourceLocation id = new ResourceLocation(name);
        JsonObject program = readJson("assets/" + id.m_135827_() + "/shaders/program/" + id.getPath() + ".json");
        if (program.has("uniforms")) {
            for (JsonElement element : program.getAsJsonArray("uniforms")) {
                JsonObject uniform = element.getAsJsonObject();
                // A values list shorter than count leaves the remaining values at zero, and extra
                // values are dropped. The game instead rejects a mismatched count when it loads
                // the shader.
                int count = uniform.has("count") ? uniform.get("count").getAsInt() : 1;
                float[] values = new float[Math.max(1, count)];
                if (uniform.has("values")) {
                    for (int i = 0; i < values.length && i < uniform.getAsJsonArray("values").size(); i++) {
                        values[i] = uniform.getAsJsonArray("values").get(i).getAsFloat();
                    }
                }
                String uniformName = uniform.get("name").getAsString();
                uniforms.put(uniformName, new Uniform(uniformName, values));
            }
        }
    }

    /** A classpath JSON file; a missing one is an IOException, as a missing resource is in the game. */
    static JsonObject readJson(String path) throws IOException {
        InputStream in = EffectInstance.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IOException("Could not find resource " + path);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public String getName() {
        return name;
    }

    public Uniform m_108960_(String name) {
        return uniforms.get(name);
    }
}
