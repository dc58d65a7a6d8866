// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.LevelData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

/** A dimension's world: its entities by id, its data, chunks and light. */
public abstract class Level implements LevelAccessor {
    private static final ResourceLocation DIMENSION = new ResourceLocation("dimension");
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, new ResourceLocation("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    public abstract MinecraftServer m_7654_();

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46467_() {
        return m_6106_().getGameTime();
    }

    public long m_46468_() {
        return m_6106_().getDayTime();
    }

    public abstract LevelData m_6106_();

    public abstract ChunkSource m_7726_();

    public abstract LevelLightEngine m_5518_();

    public abstract void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                                 float volume, float pitch);

    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    /** Posts the join event; the entity enters only if nobody cancelled it. */
    public boolean m_7967_(Entity entity) {
        // Unlike the game's server level, this stub neither refuses a removed entity nor checks
        // for a duplicate UUID, and a second add replaces the entry under its id.
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public List<Entity> entities() {
        return new ArrayList<>(entities.values());
    }

    /** Each living entity's tick goes through LivingTickEvent and is skipped when it is cancelled. */
    protected void tickEntities() {
        for (Entity entity : entities()) {
            if (entity.m_213877_()) {
                entities.remove(entity.m_19879_());
                continue;
            }
            // The game posts LivingTickEvent from inside the living entity's own tick rather than
            // from the level loop, and a cancelled event skips that tick in both.
            if (entity instanceof LivingEntity living
                    && MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living))) {
                continue;
            }
            entity.tick();
            if (entity.m_213877_()) {
                entities.remove(entity.m_19879_());
            }
        }
    }
}
