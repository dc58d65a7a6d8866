// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** Who watches a chunk: the level's players within view distance. */
public class ChunkMap {
    private final ServerLevel level;
    private final int viewDistance = 10;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean edgeOnly) {
        return level.m_8795_(player -> {
            ChunkPos at = new ChunkPos(player.m_20183_());
            int distance = Math.max(Math.abs(at.f_45578_ - pos.f_45578_), Math.abs(at.f_45579_ - pos.f_45579_));
            return edgeOnly ? distance == viewDistance : distance <= viewDistance;
        });
    }
}
