/*
 * Static facade over TimePauseManager. Query methods read the single server-wide PauseState and
 * test it against a level, block, entity or chunk. Control methods turn levels, blocks and block
 * radii into the manager's pause and resume calls, and report the returned state as a boolean. Any
 * pause call replaces a running pause instead of stacking, since the manager keeps only one, and
 * most null inputs yield false, null or 0 rather than an exception.
 */
package cn.ixvemex.timeslow.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

import org.jetbrains.annotations.Nullable;

/**
 * 时间暂停 mod 与其他 mod 交互的对外入口。
 *
 * <p>暂停状态只由服务端 {@link TimePauseManager} 持有，本类提供查询与控制的静态方法。
 *
 * <p>典型用法：
 * <pre>{@code
 * // 判定一个对象当前是否被冻结
 * if (TimePauseAPI.isFrozen(entity)) return;
 *
 * // 状态变更通知：监听 Forge 事件总线
 * @SubscribeEvent
 * public void onPaused(TimePauseEvent.Started e) { ... }
 * }</pre>
 */
public final class TimePauseAPI {
    private TimePauseAPI() {}

    // ──────────────────────────────────────────────────────────────
    // 查询
    // ──────────────────────────────────────────────────────────────

    /** 服务端视角：当前是否处于任意作用域的时停。 */
    public static boolean isPaused(@Nullable MinecraftServer server) {
        return TimePauseManager.getState(server) != null;
    }

    /** 服务端视角：当前时停是否作用于该世界所在维度。 */
    public static boolean isPaused(@Nullable Level level) {
        if (level == null) return false;
        PauseState state = TimePauseManager.getState(level.m_7654_());
        // Checks the dimension only, so an AREA pause makes this true for every position in that
        // dimension, inside the square or not; use isFrozen for position checks.
        return state != null && state.affectsDimension(level.m_46472_());
    }

    /**
     * 服务端视角：该坐标当前是否处于冻结状态。
     */
    public static boolean isFrozen(@Nullable Level level, BlockPos pos) {
        // Client levels and a null pos return false, so this answers only on the server side.
        if (!(level instanceof ServerLevel sl) || pos == null) return false;
        PauseState state = TimePauseManager.getState(sl.m_7654_());
        return state != null && state.freezes(sl.m_46472_(), pos);
    }

    public static boolean isFrozen(@Nullable Entity entity) {
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel sl)) return false;
        // Uses the entity's single block position, so an entity straddling the area edge is judged
        // by that one block.
        return isFrozen(sl, entity.m_20183_());
    }

    /**
     * 端中立的「停表游戏时间」。
     *
     * <p>返回口径：
     * <ul>
     *   <li>客户端：走客户端同步态；</li>
     *   <li>服务端：处于时停时返回暂停开始时的游戏时间；</li>
     *   <li>无状态/非 ServerLevel：兜底 {@code getGameTime()}。</li>
     * </ul>
     */
    public static long frozenGameTime(@Nullable Level level) {
        if (level == null) return 0L;
        // Levels that take this branch are answered from client-synced state through
        // AnimationPauseAPI, not from the manager.
        if (level.m_5776_()) return AnimationPauseAPI.frozenGameTime(level);
        if (level instanceof ServerLevel serverLevel) {
            PauseState state = TimePauseManager.getState(serverLevel.m_7654_());
            // During a pause, every server level reports the overworld tick at which the pause
            // began, with no scope or dimension check.
            if (state != null) return state.startedAtTick();
        }
        // With no pause, or for a level that takes neither branch above, the live game time is
        // returned.
        return level.m_46467_();
    }

    /**
     * 服务端视角：该区块当前是否处于冻结状态。
     */
    public static boolean isFrozenChunk(@Nullable Level level, long packedChunkPos) {
        if (!(level instanceof ServerLevel sl)) return false;
        PauseState state = TimePauseManager.getState(sl.m_7654_());
        if (state == null) return false;
        // GLOBAL 对所有维度/区块一律冻结；AREA 限定冻结维度与范围。
        return state.isGlobal()
                || (state.affectsDimension(sl.m_46472_()) && state.freezesChunk(packedChunkPos));
    }

    /** 当前状态快照（未开启时停返回 {@code null}）。 */
    @Nullable
    public static PauseState getState(@Nullable MinecraftServer server) {
        return TimePauseManager.getState(server);
    }

    /** 可读的状态快照（含剩余时间；未开启时停返回 {@code null}）。 */
    @Nullable
    public static PauseStatus getStatus(@Nullable MinecraftServer server) {
        PauseState state = TimePauseManager.getState(server);
        // The remaining ticks come from the manager's single shared counter; -1 means no cap is
        // configured.
        return state == null ? null : new PauseStatus(state, TimePauseManager.remainingTicks(state));
    }

    // ──────────────────────────────────────────────────────────────
    // 控制
    // ──────────────────────────────────────────────────────────────

    /** 开启全局时停（无服务器时返回 {@code false}）。 */
    public static boolean pause(MinecraftServer server) {
        // A null server short-circuits before the manager is called; otherwise a non-null returned
        // state counts as success.
        return server != null && TimePauseManager.pauseGlobal(server, null) != null;
    }

    /**
     * 冻结该世界所在的整个维度（非服务端世界返回 {@code false}）。
     */
    public static boolean pause(@Nullable Level level) {
        if (!(level instanceof ServerLevel sl)) return false;
        // The manager builds this as an AREA pause with unlimited radius, so isGlobal stays false
        // and affectsDimension admits only this dimension.
        return TimePauseManager.pauseDimension(sl.m_7654_(), sl.m_46472_(), null) != null;
    }

    /** 按维度键冻结（无服务器或维度为 {@code null} 时返回 {@code false}）。 */
    public static boolean pause(MinecraftServer server, ResourceKey<Level> dimension) {
        return server != null && TimePauseManager.pauseDimension(server, dimension, null) != null;
    }

    /**
     * 以指定坐标为中心开启区域时停，半径按 {@code radiusBlocks / 16} 折算为区块数
     * （0 表示只冻结中心所在区块）。
     *
     * @param actor 触发者（{@code null} 为系统触发）。
     */
    public static boolean pauseArea(@Nullable Level level, BlockPos center, int radiusBlocks,
                                     @Nullable UUID actor) {
        if (!(level instanceof ServerLevel sl) || center == null) return false;
        // Integer division truncates: 40 blocks give 2 chunks, 15 give 0 (the center chunk only),
        // and -20 gives -1, which becomes 0. PauseState.area then caps large values at 32 chunks,
        // so 1000 blocks become 32.
        int radius = Math.max(0, radiusBlocks / 16);
        return TimePauseManager.pauseArea(sl.m_7654_(), sl.m_46472_(), center, radius, actor) != null;
    }

    /** {@link #pauseArea(Level, BlockPos, int, UUID)} 的无触发者重载。 */
    public static boolean pauseArea(ServerLevel level, BlockPos center, int radiusBlocks) {
        // Delegates with a null actor, which the state records as a system trigger.
        return pauseArea(level, center, radiusBlocks, null);
    }

    /** 结束时停（未开时停返回 {@code false}）。 */
    public static boolean resume(@Nullable MinecraftServer server) {
        // Returns false both for a null server and when nothing was paused; true means an Ended
        // event was posted.
        return TimePauseManager.resume(server) != null;
    }

    /** 通过世界所在服务器结束时停。 */
    public static boolean resume(@Nullable Level level) {
        return level != null && TimePauseManager.resume(level.m_7654_()) != null;
    }

    // ──────────────────────────────────────────────────────────────
    // 事件
    // ──────────────────────────────────────────────────────────────

    /** 事件基类，见 {@link TimePauseEvent}。 */
    public static Class<? extends Event> eventClass() {
        // Returns the abstract base, so listeners can receive both Started and Ended through one
        // type.
        return TimePauseEvent.class;
    }
}
