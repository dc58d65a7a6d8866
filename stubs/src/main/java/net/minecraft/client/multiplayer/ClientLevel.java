// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.LevelData;

/** The client's copy of a dimension. */
public class ClientLevel extends Level {
    private final ClientLevelData data = new ClientLevelData();
    private final ClientChunkCache chunkSource = new ClientChunkCache();
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public ClientLevelData m_6106_() {
        return data;
    }

    @Override
    public ClientChunkCache m_7726_() {
        return chunkSource;
    }

    @Override
    public LevelLightEngine m_5518_() {
        return lightEngine;
    }

    public Iterable<Entity> m_104735_() {
        return entities();
    }

    /** Only the local player's own sounds are played here. */
    @Override
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (player == mc.f_91074_) {
            mc.m_91106_().play(new SimpleSoundInstance(sound.getLocation(), source, volume, pitch, x, y, z));
        }
    }

    /** One client tick: time, entities, block entity animations. */
    public void tick() {
        // Day time advances on every tick here, but the game's client moves it only while the
        // daylight-cycle game rule is on; game time advances in both.
        data.gameTime++;
        data.dayTime++;
        tickEntities();
        for (LevelChunk chunk : chunkSource.all()) {
            for (var pos : chunk.m_5928_()) {
                chunk.m_7702_(pos).clientTick();
            }
        }
    }

    /** The client's level data; game time is its first long field. */
    public static class ClientLevelData implements LevelData {
        private long gameTime;
        private long dayTime;

        @Override
        public boolean m_6533_() {
            return false;
        }

        @Override
        public boolean m_6534_() {
            return false;
        }

        @Override
        public long getGameTime() {
            return gameTime;
        }

        @Override
        public long getDayTime() {
            return dayTime;
        }

        public void setTime(long gameTime, long dayTime) {
            this.gameTime = gameTime;
            this.dayTime = dayTime;
        }
    }
}
