// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** A chunk's light data for clients. */
public class ClientboundLightUpdatePacket implements Packet<Object> {
    private final ChunkPos pos;

    public ClientboundLightUpdatePacket(ChunkPos pos, LevelLightEngine engine, BitSet skyMask, BitSet blockMask) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }
}
