// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStorage;
import net.minecraft.world.level.chunk.LevelChunk;

/** The chunks the client has received. */
public class ClientChunkCache extends ChunkSource {
    private final ChunkStorage chunks = new ChunkStorage();

    public LevelChunk load(int x, int z) {
        return chunks.load(x, z);
    }

    public void unload(int x, int z) {
        chunks.unload(x, z);
    }

    public Iterable<LevelChunk> all() {
        return chunks.all();
    }

    @Override
    public boolean m_5563_(int x, int z) {
        return chunks.get(x, z) != null;
    }

    @Override
    public LevelChunk m_7131_(int x, int z) {
        return chunks.get(x, z);
    }

    @Override
    public LevelChunk m_62227_(int x, int z, boolean load) {
        return load ? chunks.load(x, z) : chunks.get(x, z);
    }
}
