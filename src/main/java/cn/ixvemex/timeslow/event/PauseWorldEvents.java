/*
 * Applies the time pause to world-level behaviour. A pause start hands off to PauseTickFreeze and,
 * when weather freezing is enabled, snapshots the weather of every affected level into WEATHER.
 * Each server level tick end then re-clamps those levels through holdWeather, and the pause end
 * writes the snapshots back and re-adds queued bolts. Spawn and join handlers look up the active
 * PauseState per position to cancel natural spawns and to queue lightning in PENDING. WEATHER and
 * PENDING are static, so all handler instances share them, and reset clears both together with the
 * tick-freeze state.
 */
package cn.ixvemex.timeslow.event;

import cn.ixvemex.timeslow.api.PauseState;
import cn.ixvemex.timeslow.api.TimePauseEvent;
import cn.ixvemex.timeslow.api.TimePauseManager;
import cn.ixvemex.timeslow.config.TimeSlowConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 世界内事件拦截器：在时停生效的维度/区域内冻结天气、阻止自然刷怪、挂起闪电，
 * 并把每 tick 的冻结与解冻转交给 {@link PauseTickFreeze}。
 */
public final class PauseWorldEvents {
    private static final Logger LOGGER = LoggerFactory.getLogger("TimeSlow");

    /** 暂停期间每 tick 把降雨/雷暴/晴天计时钳位到此值（下雨或打雷时晴天计时钳位到 0），使天气不会自然切换。 */
    private static final int HOLD_TIME = 1_000_000;

    /**
     * Weather values taken once at pause start; holdWeather compares the data against the two
     * flags each tick, and onPauseEnded writes all five fields back.
     */
    private static final class WeatherSnapshot {
        boolean raining;
        boolean thundering;
        int rainTime;
        int thunderTime;
        int clearTime;
    }

    /**
     * Keeps the cancelled bolt object itself, so the same entity is re-added on resume in the
     * dimension it was cancelled in.
     */
    private static final class PendingBolt {
        ResourceKey<Level> dim;
        LightningBolt bolt;
    }

    /** 暂停前天气/雷暴快照；暂停期间每 tick 钳位，恢复时一次性写回。 */
    private static final Map<ResourceKey<Level>, WeatherSnapshot> WEATHER = new HashMap<>();
    /** 暂停期间被取消入场的闪电，恢复时重新加入世界。超过上限时丢弃最早的一道。 */
    private static final int LIGHTNING_CAP = 256;
    /**
     * Oldest bolt sits at the head and the newest at the tail; onEntityJoin evicts from the head,
     * so the queue never holds more than LIGHTNING_CAP entries.
     */
    private static final Deque<PendingBolt> PENDING = new ArrayDeque<>();

    @SubscribeEvent
    public void onPauseStarted(TimePauseEvent.Started event) {
        MinecraftServer server = event.getServer();
        PauseState state = event.getState();
        // Without a server or a state there are no levels to inspect, so both tick freezing and
        // weather setup are skipped.
        if (server == null || state == null) {
            return;
        }
        // Tick freezing starts before the config check, so it runs even when weather freezing is
        // disabled.
        PauseTickFreeze.onStarted(server, state);
        if (!TimeSlowConfig.freezeWeather()) {
            return;
        }
        for (ServerLevel level : server.m_129785_()) {
            // Only dimensions the pause covers get a snapshot; later tick ends hold weather only
            // for keys present in WEATHER.
            if (!state.affectsDimension(level.m_46472_())) {
                continue;
            }
            ServerLevelData data = weatherData(level);
            // Data that is not a ServerLevelData cannot be restored later, so that level gets no
            // snapshot.
            if (data == null) {
                continue;
            }
            WeatherSnapshot snap = new WeatherSnapshot();
            snap.raining = data.m_6533_();
            snap.thundering = data.m_6534_();
            snap.rainTime = data.m_6531_();
            snap.thunderTime = data.m_6558_();
            snap.clearTime = data.m_6537_();
            WEATHER.put(level.m_46472_(), snap);
            // Clamps right away, so the stored timers are already replaced by HOLD_TIME before the
            // next level tick.
            holdWeather(data, snap);
        }
    }

    @SubscribeEvent
    public void onLevelTickEnd(TickEvent.LevelTickEvent event) {
        // Only the server-side END phase is handled, which runs once per level per tick.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) {
            return;
        }
        if (!(event.level instanceof ServerLevel level)) {
            return;
        }
        // 判定范围走引擎：时停未维持或该维度不在影响范围内，不做冻结。
        PauseState state = TimePauseManager.getState(level.m_7654_());
        // A null state means no pause is held, so neither freezing nor weather clamping happens,
        // even if WEATHER still has entries.
        if (state == null) {
            return;
        }
        if (state.affectsDimension(level.m_46472_())) {
            PauseTickFreeze.onLevelTickEnd(level, state);
        }
        // Weather is held for any level that has a snapshot, independent of the affectsDimension
        // check above; the isEmpty test skips the lookup when weather freezing was off.
        if (!WEATHER.isEmpty()) {
            WeatherSnapshot snap = WEATHER.get(level.m_46472_());
            ServerLevelData data = weatherData(level);
            if (snap != null && data != null) {
                holdWeather(data, snap);
            }
        }
    }

    @SubscribeEvent
    public void onPauseEnded(TimePauseEvent.Ended event) {
        MinecraftServer server = event.getServer();
        PauseState state = event.getState();
        if (server == null || state == null) {
            return;
        }
        for (ServerLevel level : server.m_129785_()) {
            if (!state.affectsDimension(level.m_46472_())) {
                continue;
            }
            PauseTickFreeze.onEnded(level);
            // Removing the snapshot and writing back its flags and timers lets the weather
            // countdowns continue from where they stood when the pause began.
            WeatherSnapshot snap = WEATHER.remove(level.m_46472_());
            ServerLevelData data = weatherData(level);
            if (snap != null && data != null) {
                data.m_5565_(snap.raining);
                data.m_5557_(snap.thundering);
                data.m_6399_(snap.rainTime);
                data.m_6398_(snap.thunderTime);
                data.m_6393_(snap.clearTime);
            }
        }
        // Bolts are re-added only after all levels are restored, and only while lightning pausing
        // is still enabled; otherwise PENDING keeps its entries until reset or a later pause end.
        if (TimeSlowConfig.pauseLightning()) {
            respawnBolts(server);
        }
    }

    /** 丢弃天气快照与挂起闪电，并清空 {@link PauseTickFreeze} 的全部状态。 */
    public static void reset() {
        WEATHER.clear();
        PENDING.clear();
        PauseTickFreeze.clearAll();
    }

    // ---- 刷怪暂停：取消自然/分块生成 ----

    @SubscribeEvent
    public void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!TimeSlowConfig.blockNaturalSpawns()) {
            return;
        }
        MobSpawnType type = event.getSpawnType();
        // 只取消自然/区块/结构生成；刷怪蛋、命令、刷怪笼等显式召唤放行。
        if (!NATURAL_TYPES.contains(type)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        PauseState state = TimePauseManager.getState(level.m_7654_());
        if (state == null) {
            return;
        }
        // Cancels only when state.freezes reports the spawn's block position in this dimension as
        // frozen; a spawn just outside an area pause goes ahead.
        if (!state.freezes(level.m_46472_(), BlockPos.m_274561_(event.getX(), event.getY(), event.getZ()))) {
            return;
        }
        event.setSpawnCancelled(true);
    }

    /** 可取消的生成类型：自然刷怪、区块生成、结构生成。SPAWNER/COMMAND/DISPENSER 等显式来源保留。 */
    private static final Set<MobSpawnType> NATURAL_TYPES = EnumSet.of(
        MobSpawnType.NATURAL,
        MobSpawnType.CHUNK_GENERATION,
        MobSpawnType.STRUCTURE
    );

    // ---- 闪电暂停：挂起闪电 ----

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // HIGH priority cancels a queued bolt before FrozenEntities can capture and pin it.
        // The client check comes first, so client-side joins never reach the pause lookup.
        if (event.getLevel().m_5776_() || !TimeSlowConfig.pauseLightning()) {
            return;
        }
        Entity entity = event.getEntity();
        if (!(entity instanceof LightningBolt bolt)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        PauseState state = TimePauseManager.getState(level.m_7654_());
        if (state == null) {
            return;
        }
        // The check uses the bolt's own block position, so only strikes inside the frozen region
        // are held back.
        if (!state.freezes(level.m_46472_(), entity.m_20183_())) {
            return;
        }
        // 取消这道闪电入场，并记下以便恢复时重新加入。
        event.setCanceled(true);
        PendingBolt pending = new PendingBolt();
        pending.dim = level.m_46472_();
        pending.bolt = bolt;
        // At the cap the oldest queued bolt is dropped before adding; for example, the 257th
        // strike evicts the first one and the size stays at 256.
        if (PENDING.size() >= LIGHTNING_CAP) {
            PENDING.pollFirst();
        }
        PENDING.addLast(pending);
    }

    /** 恢复时把挂起的闪电重新加入所在维度；维度已不存在或闪电已移除的跳过。 */
    private static void respawnBolts(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        // Copying and clearing before re-adding means a bolt whose re-entry is cancelled again by
        // onEntityJoin lands in the now-empty PENDING rather than in the collection being
        // iterated.
        List<PendingBolt> bolts = new ArrayList<>(PENDING);
        PENDING.clear();
        for (PendingBolt pending : bolts) {
            ServerLevel level = server.m_129880_(pending.dim);
            // Entries whose dimension no longer resolves to a level are skipped, as are bolts the
            // javadoc above calls removed.
            if (level == null || pending.bolt.m_213877_()) {
                continue;
            }
            if (!level.m_7967_(pending.bolt)) {
                LOGGER.debug("时停恢复：一道闪电没能入场（维度可能刚卸载）");
            }
        }
    }

    private static ServerLevelData weatherData(ServerLevel level) {
        // Returns null when the level's data is not a ServerLevelData, which every caller treats
        // as no weather to manage.
        return level.m_6106_() instanceof ServerLevelData data ? data : null;
    }

    /**
     * Flags stay at the snapshot values, and the timers stay at HOLD_TIME so no countdown runs out
     * during the pause; in rain or thunder the clear timer stays at 0, since a running one turns
     * them off. Values are written only when they differ, so a stable tick writes nothing.
     */
    private static void holdWeather(ServerLevelData data, WeatherSnapshot snap) {
        if (data.m_6533_() != snap.raining) {
            data.m_5565_(snap.raining);
        }
        if (data.m_6534_() != snap.thundering) {
            data.m_5557_(snap.thundering);
        }
        if (data.m_6531_() != HOLD_TIME) {
            data.m_6399_(HOLD_TIME);
        }
        if (data.m_6558_() != HOLD_TIME) {
            data.m_6398_(HOLD_TIME);
        }
        // Example: a snapshot with raining=true and thundering=false gives clearHold 0 while both
        // other timers stay at 1,000,000; a clear-sky snapshot puts all three timers at 1,000,000.
        int clearHold = snap.raining || snap.thundering ? 0 : HOLD_TIME;
        if (data.m_6537_() != clearHold) {
            data.m_6393_(clearHold);
        }
    }
}
