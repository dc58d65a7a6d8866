// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level.lighting;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.DataLayer;

/** A light layer's data, one DataLayer per section. */
public abstract class LightEngine<M, S> implements LayerLightEventListener {
    private final Map<Long, DataLayer> sections = new HashMap<>();

    public DataLayer m_8079_(SectionPos pos) {
        return sections.get(pos.m_123252_());
    }

    public void setDataLayer(SectionPos pos, DataLayer layer) {
        sections.put(pos.m_123252_(), layer);
    }
}
