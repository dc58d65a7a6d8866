// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    public abstract boolean m_5563_(int x, int z);

    public abstract LevelChunk m_7131_(int x, int z);

    public abstract LevelChunk m_62227_(int x, int z, boolean load);
}
