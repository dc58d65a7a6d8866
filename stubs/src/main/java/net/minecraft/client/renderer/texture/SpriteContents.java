// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.stream.IntStream;

import net.minecraft.resources.ResourceLocation;

/** A sprite's image: its frames. */
public class SpriteContents {
    private final ResourceLocation name;
    private final int frameCount;

    public SpriteContents(ResourceLocation name, int frameCount) {
        this.name = name;
        this.frameCount = frameCount;
    }

    public ResourceLocation name() {
        return name;
    }

    public int frameCount() {
        return frameCount;
    }

    public IntStream m_245638_() {
        return IntStream.range(0, frameCount);
    }
}
