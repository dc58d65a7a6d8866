// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

/** One pass of a post chain: a program drawing one target into another. */
public class PostPass {
    private final EffectInstance effect;
    private final RenderTarget in;
    private final RenderTarget out;
    private int frames;

    public PostPass(EffectInstance effect, RenderTarget in, RenderTarget out) {
        this.effect = effect;
        this.in = in;
        this.out = out;
    }

    public EffectInstance m_110074_() {
        return effect;
    }

    public RenderTarget in() {
        return in;
    }

    public RenderTarget out() {
        return out;
    }

    public void process() {
        frames++;
    }

    public int frames() {
        return frames;
    }
}
