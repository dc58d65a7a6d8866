/*
 * Forge bus events that the manager posts when a pause begins or ends. Each carries the server and
 * the affected PauseState, and Ended adds how many ticks the pause ran.
 */
package cn.ixvemex.timeslow.api;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/**
 * 时停状态变更事件（Forge 事件总线）。
 *
 * <p>在服务端暂停开始/结束时发布，其他 mod 可订阅本事件响应状态变化，
 * 而不必每 tick 轮询 {@link TimePauseAPI#isPaused}。
 */
public abstract class TimePauseEvent extends Event {
    private final MinecraftServer server;
    private final PauseState state;

    protected TimePauseEvent(MinecraftServer server, PauseState state) {
        this.server = server;
        this.state = state;
    }

    /** 事件发生时的服务器实例。 */
    public MinecraftServer getServer() {
        return server;
    }

    /**
     * 关联的状态。{@link Started}：新开始的状态；{@link Ended}：刚结束的状态。
     */
    public PauseState getState() {
        return state;
    }

    public PauseScope getScope() {
        // Shortcut for getState().scope(); a dimension-wide pause reports AREA, not GLOBAL.
        return state.scope();
    }

    // ─── 具体事件 ──────────────────────────────────────────────────────────

    /** 时停刚开始（全局 / 区域）。 */
    public static final class Started extends TimePauseEvent {
        public Started(MinecraftServer server, PauseState state) {
            super(server, state);
        }
    }

    /**
     * 时停结束。
     */
    public static final class Ended extends TimePauseEvent {
        /**
         * Ticks counted by the manager's serverTick for the ended pause; when a new pause replaces
         * an old one, this is the old pause's count before the counter resets.
         */
        private final long pausedTicks;

        public Ended(MinecraftServer server, PauseState state, long pausedTicks) {
            super(server, state);
            this.pausedTicks = pausedTicks;
        }

        /** 时停持续的 tick 数。 */
        public long getPausedTicks() {
            return pausedTicks;
        }
    }
}
