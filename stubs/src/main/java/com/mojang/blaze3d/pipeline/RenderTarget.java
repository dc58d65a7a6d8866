// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package com.mojang.blaze3d.pipeline;

/** A framebuffer of a size. */
public class RenderTarget {
    public int f_83915_;
    public int f_83916_;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }
}
