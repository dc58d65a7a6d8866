// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Textures by location; the tickable ones are ticked each client tick. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Set<Tickable> tickableTextures = new HashSet<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        byPath.put(location, texture);
        if (texture instanceof Tickable tickable) {
            tickableTextures.add(tickable);
        }
    }

    public AbstractTexture m_118506_(ResourceLocation location) {
        return byPath.get(location);
    }

    public boolean isTicked(Tickable texture) {
        return tickableTextures.contains(texture);
    }

    public void tick() {
        tickableTextures.forEach(Tickable::tick);
    }
}
