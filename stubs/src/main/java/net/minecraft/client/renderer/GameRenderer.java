// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.LoggerFactory;

/** Draws frames; holds the post effect in use, if any. */
public class GameRenderer {
    private final Minecraft minecraft;
    private PostChain postEffect;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void m_109128_(ResourceLocation location) {
        m_109086_();
        try {
            postEffect = new PostChain(minecraft.m_91385_(), location);
        } catch (IOException e) {
            LoggerFactory.getLogger("GameRenderer").warn("Failed to load shader: {}", location, e);
            postEffect = null;
        }
    }

    public PostChain m_109149_() {
        return postEffect;
    }

    public void m_109086_() {
        postEffect = null;
    }

    /** The end of a frame: the post effect runs over the screen. */
    public void render() {
        if (postEffect != null) {
            postEffect.process();
        }
    }
}
