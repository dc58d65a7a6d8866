// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A post-processing chain read from its JSON: named targets and the passes between them. */
public class PostChain {
    private final RenderTarget screen;
    private final Map<String, RenderTarget> targets = new HashMap<>();
    private final List<PostPass> passes = new ArrayList<>();

    public PostChain(RenderTarget screen, ResourceLocation location) throws IOException {
        this.screen = screen;
        JsonObject chain = EffectInstance.readJson("assets/" + location.m_135827_() + "/" + location.getPath());
        if (chain.has("targets")) {
            for (JsonElement target : chain.getAsJsonArray("targets")) {
                String name = target.isJsonObject() ? target.getAsJsonObject().get("name").getAsString()
                        : target.getAsString();
                // Each target takes the screen's size, and any width or height in a target object
                // is ignored. The game gives a target the size its JSON names.
                targets.put(name, new RenderTarget(screen.f_83915_, screen.f_83916_));
            }
        }
        if (chain.has("passes")) {
            for (JsonElement element : chain.getAsJsonArray("passes")) {
                JsonObject pass = element.getAsJsonObject();
                m_110042_(pass.get("name").getAsString(), target(pass.get("intarget").getAsString()),
                        target(pass.get("outtarget").getAsString()));
            }
        }
    }

    private RenderTarget target(String name) throws IOException {
        RenderTarget target = name.equals("minecraft:main") ? screen : targets.get(name);
        if (target == null) {
            throw new IOException("Output target '" + name + "' does not exist");
        }
        return target;
    }

    public RenderTarget m_110036_(String name) {
        return targets.get(name);
    }

    public PostPass m_110042_(String program, RenderTarget in, RenderTarget out) throws IOException {
        PostPass pass = new PostPass(new EffectInstance(program), in, out);
        passes.add(pass);
        return pass;
    }

    public void m_110025_(int width, int height) {
        targets.values().forEach(t -> t.resize(width, height));
    }

    public List<PostPass> passes() {
        return passes;
    }

    public void process() {
        passes.forEach(PostPass::process);
    }
}
