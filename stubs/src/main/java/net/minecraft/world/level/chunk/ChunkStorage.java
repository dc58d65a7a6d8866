// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

/** The loaded chunks of a chunk source, by packed position. */
public class ChunkStorage {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public LevelChunk get(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    public LevelChunk load(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(new ChunkPos(x, z)));
    }

    public void unload(int x, int z) {
        chunks.remove(ChunkPos.asLong(x, z));
    }

    public Iterable<LevelChunk> all() {
        return chunks.values();
    }
}
