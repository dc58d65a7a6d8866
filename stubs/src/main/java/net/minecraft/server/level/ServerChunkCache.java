// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;

/** The server level's loaded chunks, its light engine and who watches which chunk. */
public class ServerChunkCache extends ChunkSource {
    public final ChunkMap f_8325_;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();

    public ServerChunkCache(ServerLevel level) {
        this.f_8325_ = new ChunkMap(level);
    }

    public ThreadedLevelLightEngine m_7827_() {
        return lightEngine;
    }

    /** Sends the packet to every player watching the entity's chunk. */
    public void m_8445_(Entity entity, Packet<?> packet) {
        for (ServerPlayer player : f_8325_.m_183262_(new ChunkPos(entity.m_20183_()), false)) {
            player.f_8906_.m_9829_(packet);
        }
    }
}
