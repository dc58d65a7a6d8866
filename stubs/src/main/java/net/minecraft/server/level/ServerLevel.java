// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;

/** A server dimension: weather and time, entities, scheduled ticks and loaded chunks. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    /**
     * Each dimension keeps its own time and weather here; in the game the nether and the end read
     * the overworld's.
     */
    private final PrimaryLevelData data = new PrimaryLevelData();
    private final GameRules gameRules = new GameRules();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /**
     * Every position counts as ticking and no profiler is given, where the game checks that
     * entities are loaded at that position.
     */
    private final LevelTicks<Block> blockTicks = new LevelTicks<>(block -> true, () -> null);
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>(fluid -> true, () -> null);
    private long subTickCount;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public LevelData m_6106_() {
        return data;
    }

    @Override
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    @Override
    public LevelLightEngine m_5518_() {
        return chunkSource.m_7827_();
    }

    @Override
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        // Sounds are heard on clients; the server only tells them, which this host leaves out.
    }

    public Iterable<Entity> m_8583_() {
        return entities();
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public void m_8615_(long dayTime) {
        data.setDayTime(dayTime);
    }

    public Entity m_8791_(UUID uuid) {
        return entities().stream().filter(e -> e.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        return entities().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e)
                .filter(filter).toList();
    }

    public LevelTicks<Block> m_183326_() {
        return blockTicks;
    }

    public LevelTicks<Fluid> m_183324_() {
        return fluidTicks;
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.m_183393_(new ScheduledTick<>(block, pos, m_46467_() + delay, TickPriority.NORMAL, subTickCount++));
    }

    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        fluidTicks.m_183393_(new ScheduledTick<>(fluid, pos, m_46467_() + delay, TickPriority.NORMAL, subTickCount++));
    }

    /** One game tick: weather, time, due scheduled ticks, then entities. */
    public void tick() {
        data.tickWeather();
        data.setGameTime(data.getGameTime() + 1);
        if (gameRules.m_46207_(GameRules.f_46140_)) {
            data.setDayTime(data.getDayTime() + 1);
        }
        // Due ticks are only removed here because the consumer does nothing, whereas the game runs
        // each block's or fluid's tick.
        blockTicks.m_193225_(m_46467_(), 65_536, (pos, block) -> { });
        fluidTicks.m_193225_(m_46467_(), 65_536, (pos, fluid) -> { });
        tickEntities();
    }
}
