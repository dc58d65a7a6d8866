// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level.lighting;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;

/** A level's light: sky and block layers; changes wait until the light updates run. */
public class LevelLightEngine {
    private final BlockLightEngine blockEngine = new BlockLightEngine();
    private final BlockLightEngine skyEngine = new BlockLightEngine();
    private final Map<SectionPos, DataLayer> pending = new LinkedHashMap<>();
    private final int minSection = -5;
    private final int maxSection = 20;

    public int m_164447_() {
        return minSection;
    }

    public int m_164448_() {
        return maxSection;
    }

    /** A block light change (a torch placed or broken), applied by the next light update. */
    public void changeBlockLight(SectionPos section, DataLayer layer) {
        pending.put(section, layer);
    }

    public int m_9323_() {
        int applied = pending.size();
        pending.forEach(blockEngine::setDataLayer);
        pending.clear();
        return applied;
    }

    public void m_284126_(LightLayer layer, SectionPos section, DataLayer data) {
        (layer == LightLayer.BLOCK ? blockEngine : skyEngine).setDataLayer(section, data);
    }

    public LayerLightEventListener m_75814_(LightLayer layer) {
        return layer == LightLayer.BLOCK ? blockEngine : skyEngine;
    }
}
