// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

/** A level's loaded chunks, by packed position. */
public abstract class ChunkSource {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public LevelChunk load(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(new ChunkPos(x, z)));
    }

    /** Loads the square of chunks within the radius of the block's chunk, as a player arriving there does. */
    public void loadAround(BlockPos pos, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                load((pos.m_123341_() >> 4) + dx, (pos.m_123343_() >> 4) + dz);
            }
        }
    }

    public void unload(int x, int z) {
        chunks.remove(ChunkPos.asLong(x, z));
    }

    public Iterable<LevelChunk> all() {
        return chunks.values();
    }

    public boolean m_5563_(int x, int z) {
        return m_7131_(x, z) != null;
    }

    public LevelChunk m_7131_(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    public LevelChunk m_62227_(int x, int z, boolean load) {
        return load ? load(x, z) : m_7131_(x, z);
    }
}
