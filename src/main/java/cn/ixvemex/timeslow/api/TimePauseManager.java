/*
 * Holds the one pause in static fields. The pause methods build a PauseState and pass it to apply,
 * which swaps it in and posts Ended for any previous pause and Started for the new one; resume
 * clears it and posts Ended. serverTick advances a counter while a pause is active and resumes
 * automatically at the configured cap in seconds, and onConfigReloaded applies a lowered cap at
 * once. serverStarting must run first to set the server reference that onConfigReloaded uses, and
 * serverStopping clears everything without posting events.
 */
package cn.ixvemex.timeslow.api;

import cn.ixvemex.timeslow.config.TimeSlowConfig;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 时停状态管理器（服务端权威）。整个服务器至多一个暂停状态。
 *
 * <p>本类维护当前状态并负责：
 * <ul>
 *   <li>开启/结束时停；新的暂停会替换当前暂停；</li>
 *   <li>每服务器 tick 计数暂停持续时长，到达配置上限时自动恢复；</li>
 *   <li>配置热重载时检查上限，确保上限调小能立刻生效；</li>
 *   <li>在状态变更时向 Forge 事件总线发布 {@link TimePauseEvent}，供其他 mod 响应。</li>
 * </ul>
 *
 * <p>暂停状态由单个 volatile 引用持有，其字段均不可变。
 */
public final class TimePauseManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("TimeSlow");

    private TimePauseManager() {}

    /** 当前暂停状态；volatile 保证其他线程读取时的可见性。 */
    @Nullable
    private static volatile PauseState state;

    /** 当前暂停已持续的 tick 数（仅服务端推进）。 */
    private static int tickCounter;

    /** 最近一次服务器实例引用，用于配置热加载时立即对账过期状态。 */
    private static MinecraftServer serverRef;

    // ──────────────────────────────────────────────────────────────
    // 查询
    // ──────────────────────────────────────────────────────────────

    /** 当前暂停状态；服务器为 {@code null} 或未开启时停时返回 {@code null}。 */
    @Nullable
    public static PauseState getState(@Nullable MinecraftServer server) {
        // Every non-null server gets the same value, since state is a single static field that is
        // not keyed by server.
        return server == null ? null : state;
    }

    // ──────────────────────────────────────────────────────────────
    // 服务器 tick 推进
    // ──────────────────────────────────────────────────────────────

    public static void serverTick(MinecraftServer server) {
        PauseState current = state;
        if (current == null) return;

        // Counts only ticks with an active pause; the counter restarts at 0 on every apply or
        // resume.
        tickCounter++;

        int maxSeconds = TimeSlowConfig.maxPausedSeconds();
        // A cap of 0 or less disables auto-resume. With 30 seconds the limit is 600 ticks, so
        // resume fires on the 600th counted tick and the debug log below is skipped for that tick.
        if (maxSeconds > 0 && tickCounter >= maxSeconds * 20) {
            // 达到上限：自动恢复时间流动。
            LOGGER.info("暂停已达 {} 秒上限，自动恢复时间流动", maxSeconds);
            resume(server);
            return;
        }

        // With debug logging on, this logs every 100th paused tick, which is every 5 seconds at 20
        // ticks per second.
        if (TimeSlowConfig.debugLog() && tickCounter % 100 == 0) {
            LOGGER.info("时停进行中：模式 {}，已停 {} tick", current.scope(), tickCounter);
        }
    }

    // ──────────────────────────────────────────────────────────────
    // 开启 / 结束
    // ──────────────────────────────────────────────────────────────

    /** 开启全局时停。 */
    @Nullable
    public static PauseState pauseGlobal(MinecraftServer server, @Nullable UUID actor) {
        PauseState next = PauseState.global(countLevels(server), gameTime(server), actor);
        return apply(server, next);
    }

    /** 冻结整个维度：以 AREA 模式、不限区块半径实现（维度为 {@code null} 时返回 {@code null}）。 */
    @Nullable
    public static PauseState pauseDimension(MinecraftServer server, ResourceKey<Level> dimension,
                                            @Nullable UUID actor) {
        if (dimension == null) return null;
        // centerChunk 0 with radius Integer.MAX_VALUE bypasses the clamp in PauseState.area, so
        // every chunk passes the square test in freezesChunk while the dimension still limits the
        // scope.
        PauseState next = new PauseState(PauseScope.AREA, 0L, Integer.MAX_VALUE, dimension, countLevels(server),
                gameTime(server), actor);
        return apply(server, next);
    }

    /** 开启区域时停（中心或维度为 {@code null} 时返回 {@code null}）。 */
    @Nullable
    public static PauseState pauseArea(MinecraftServer server, ResourceKey<Level> dimension, BlockPos center,
                                       int chunkRadius, @Nullable UUID actor) {
        if (center == null || dimension == null) return null;
        // PauseState.area clamps chunkRadius to the range 0 to 32.
        PauseState next = PauseState.area(center, chunkRadius, dimension, countLevels(server), gameTime(server),
                actor);
        return apply(server, next);
    }

    /** 替换当前状态：先为旧状态发布 Ended，再发布新状态的 Started。 */
    private static PauseState apply(MinecraftServer server, PauseState next) {
        PauseState previous = state;
        // The new state is stored before Ended is posted, so Ended listeners for the old pause
        // already see the new one through getState.
        state = next;
        if (previous != null) {
            // Ended receives the previous pause's count, taken before the reset below.
            MinecraftForge.EVENT_BUS.post(new TimePauseEvent.Ended(server, previous, tickCounter));
        }
        tickCounter = 0;
        // Started is posted even when replacing, so a swap shows up as an Ended followed by a
        // Started.
        MinecraftForge.EVENT_BUS.post(new TimePauseEvent.Started(server, next));
        LOGGER.info("时间暂停开始：模式 {}，维度 {}", next.scope(),
                next.dimension() == null ? "全部" : next.dimension().m_135782_());
        return next;
    }

    /** 结束时停，返回刚结束的状态（无服务器或未开时停时返回 {@code null}）。 */
    @Nullable
    public static PauseState resume(@Nullable MinecraftServer server) {
        if (server == null) return null;
        PauseState previous = state;
        if (previous == null) return null;
        // Copied before the reset, so the event and the log report the finished pause's length.
        long pausedTicks = tickCounter;
        // Cleared before posting, so Ended listeners that query the API already see no pause.
        state = null;
        tickCounter = 0;
        MinecraftForge.EVENT_BUS.post(new TimePauseEvent.Ended(server, previous, pausedTicks));
        LOGGER.info("时间恢复流动，本次共暂停 {} tick", pausedTicks);
        return previous;
    }

    /** 距自动恢复剩余 tick；无状态或无上限时返回 -1。 */
    public static int remainingTicks(@Nullable PauseState current) {
        int maxSeconds = TimeSlowConfig.maxPausedSeconds();
        if (current != null && maxSeconds > 0) {
            // Example: with a 30-second cap and 550 ticks elapsed, this gives 600 - 550 = 50, and
            // the max keeps the result from going negative. The passed state is only checked for
            // null; the count always comes from the shared counter.
            return Math.max(0, maxSeconds * 20 - tickCounter);
        }
        return -1;
    }

    /** 当前暂停已持续的 tick 数。 */
    public static long pausedTicks() {
        return tickCounter;
    }

    /** 配置重载后：若已超出新的上限则立即恢复。 */
    public static void onConfigReloaded() {
        if (state == null) return;
        int maxSeconds = TimeSlowConfig.maxPausedSeconds();
        // Example: if the cap drops from 60 to 10 seconds after 300 paused ticks, 300 >= 200, so
        // the pause ends now instead of waiting for serverTick. Nothing happens when serverRef is
        // null, as it is before serverStarting or after serverStopping.
        if (maxSeconds > 0 && tickCounter >= maxSeconds * 20 && serverRef != null) {
            resume(serverRef);
        }
    }

    // ──────────────────────────────────────────────────────────────
    // 服务器生命周期
    // ──────────────────────────────────────────────────────────────

    public static void serverStarting(MinecraftServer server) {
        serverRef = server;
        state = null;
        tickCounter = 0;
    }

    public static void serverStopping() {
        // Unlike resume, this posts no Ended event; a caller that wants one must resume first, as
        // the mod does on server stopping.
        serverRef = null;
        state = null;
        tickCounter = 0;
    }

    // ──────────────────────────────────────────────────────────────
    // 内部
    // ──────────────────────────────────────────────────────────────

    /** 主世界当前游戏时间（主世界不存在时为 0）。 */
    private static long gameTime(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        // A missing overworld yields 0, which then becomes the state's startedAtTick.
        return overworld == null ? 0L : overworld.m_46467_();
    }

    /** 服务器已加载的维度数。 */
    private static int countLevels(MinecraftServer server) {
        int count = 0;
        // Counts the levels by walking the returned iterable.
        for (ServerLevel ignored : server.m_129785_()) {
            count++;
        }
        return count;
    }
}
