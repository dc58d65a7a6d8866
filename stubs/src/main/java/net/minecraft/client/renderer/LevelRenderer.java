// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.SectionPos;

/** Draws the level; its tick counter drives rain, clouds and stars. */
public class LevelRenderer {
    private int ticks;
    private final Set<SectionPos> dirty = new HashSet<>();

    public int getTicks() {
        return ticks;
    }

    public void tick() {
        ticks++;
    }

    public void m_109770_(int x, int y, int z) {
        dirty.add(SectionPos.m_123173_(x, y, z));
    }

    /** Sections to rebuild, taken by the next frame. */
    public Set<SectionPos> dirtySections() {
        return dirty;
    }
}
