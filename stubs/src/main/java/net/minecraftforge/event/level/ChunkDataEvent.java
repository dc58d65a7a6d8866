// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraftforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.Event;

public class ChunkDataEvent extends Event {
    private final LevelChunk chunk;
    private final CompoundTag data;

    public ChunkDataEvent(LevelChunk chunk, CompoundTag data) {
        this.chunk = chunk;
        this.data = data;
    }

    public CompoundTag getData() {
        return data;
    }

    /** A chunk being written to disk; its data may still be changed. */
    public static class Save extends ChunkDataEvent {
        public Save(LevelChunk chunk, CompoundTag data) {
            super(chunk, data);
        }
    }
}
