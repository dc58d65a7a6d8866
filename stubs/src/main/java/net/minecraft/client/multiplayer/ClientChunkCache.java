// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;

/** The chunks the client has received. */
public class ClientChunkCache extends ChunkSource {
}
