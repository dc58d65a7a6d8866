/*
 * Mirrors the latest pause packet on the client, next to a counter that apply increments only when
 * a field deciding the freeze region changes. Freezers poll version() and treat any change as a
 * start, end or scope edge.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.network.PauseSyncPacket;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 客户端侧的时停状态镜像，数据由服务端经 {@link PauseSyncPacket} 下发；
 * 版本号在“状态跃迁”（开始/结束/范围或维度变更）时 +1，普通刷新包不碰它——
 * 各处冻结器靠它做边沿检测。
 */
public final class ClientPauseState {

    /**
     * Volatile so a packet stored by apply is seen by readers on other threads without locking.
     */
    private static volatile PauseSyncPacket current = PauseSyncPacket.RUNNING;
    private static final AtomicLong VERSION = new AtomicLong();

    private ClientPauseState() {
    }

    /**
     * Example: a refresh where only remainingSeconds differs keeps the version; a new dimension or
     * chunk radius bumps it by one.
     */
    public static void apply(PauseSyncPacket packet) {
        PauseSyncPacket old = current;
        current = packet;
        if (!sameFreeze(old, packet)) {
            VERSION.incrementAndGet();
        }
    }

    /**
     * 静默切回运行态：只替换镜像，不动版本号，因此不会触发开始/结束分支。
     */
    public static void silentRunning() {
        current = PauseSyncPacket.RUNNING;
    }

    /** 只比较决定冻结范围的字段；有不同才算一次边沿。 */
    private static boolean sameFreeze(PauseSyncPacket a, PauseSyncPacket b) {
        // A null on either side counts as a difference, so it always produces an edge.
        return a != null && b != null && a.paused() == b.paused()
                && a.scope().equals(b.scope())
                && a.centerChunk() == b.centerChunk()
                && a.chunkRadius() == b.chunkRadius()
                && a.dimension().equals(b.dimension());
    }

    public static PauseSyncPacket current() {
        return current;
    }

    public static boolean isPaused() {
        return current.paused();
    }

    public static long version() {
        return VERSION.get();
    }
}
