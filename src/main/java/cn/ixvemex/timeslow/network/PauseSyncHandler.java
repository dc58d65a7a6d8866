/*
 * Keeps clients in step with the server's pause state. When a pause starts, it broadcasts a
 * snapshot built from the state, its remaining ticks and the light setting. When a pause ends, it
 * broadcasts RUNNING, releases frozen entities, settles pending damage and, if light freezing is
 * on, resends light. Each player who logs in gets the current snapshot. On the client, arriving
 * packets go straight to ClientPauseState. The event methods are instance methods, so an instance
 * of this class must be registered on the event bus.
 */
package cn.ixvemex.timeslow.network;

import cn.ixvemex.timeslow.api.PauseState;
import cn.ixvemex.timeslow.api.TimePauseEvent;
import cn.ixvemex.timeslow.api.TimePauseManager;
import cn.ixvemex.timeslow.client.ClientPauseState;
import cn.ixvemex.timeslow.config.TimeSlowConfig;
import cn.ixvemex.timeslow.event.FrozenEntities;
import cn.ixvemex.timeslow.event.PendingDamage;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 暂停状态同步（服务端 → 客户端）。
 *
 * <ul>
 *   <li>暂停/恢复时向全体广播 {@link PauseSyncPacket}</li>
 *   <li>玩家加入时下发当前状态</li>
 *   <li>客户端收到包后更新 {@link ClientPauseState}</li>
 *   <li>恢复时释放冻结的实体并结算挂起的伤害</li>
 * </ul>
 */
public final class PauseSyncHandler {

    /**
     * 恢复时需要重发光照的半径（区块）。
     */
    private static final int RESTORE_SCAN_CHUNKS = 34;

    // ----------------------------------------------------------- 事件

    @SubscribeEvent
    public void onPaused(TimePauseEvent.Started event) {
        PauseState state = event.getState();
        PauseNetwork.sendToAll(PauseSyncPacket.from(state,
                TimePauseManager.remainingTicks(state),
                TimeSlowConfig.freezeBlockLight()));
    }

    @SubscribeEvent
    public void onResumed(TimePauseEvent.Ended event) {
        // Sent unconditionally with paused false, so every client clears its pause view whatever
        // the ended pause's scope or dimension was.
        PauseNetwork.sendToAll(PauseSyncPacket.RUNNING);
        FrozenEntities.releaseServer(event.getServer());
        PendingDamage.settle(event.getServer());
        // The setting is read at resume time, and the light resend happens only when it is on
        // then.
        if (TimeSlowConfig.freezeBlockLight()) {
            restoreLight(event.getServer(), event.getState());
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.m_20194_();
        PauseState state = TimePauseManager.getState(server);
        // The state is null when nothing is paused, and from then returns RUNNING, so every
        // joining player still receives a snapshot.
        PauseNetwork.sendToPlayer(player, PauseSyncPacket.from(state,
                TimePauseManager.remainingTicks(state),
                TimeSlowConfig.freezeBlockLight()));
    }

    // ----------------------------------------------------------- 客户端

    /** 客户端数据包到达后的处理入口。在主线程执行。 */
    public static void onPacketArrived(PauseSyncPacket packet) {
        ClientPauseState.apply(packet);
    }

    // ----------------------------------------------------------- 工具

    /**
     * 恢复时重发光照数据。
     *
     * <p>对受影响维度中每个在线玩家附近、处于冻结范围内且已加载的区块，
     * 各向正在观察该区块的玩家发送一次整块光照数据（每个区块只发一次）。</p>
     */
    private static void restoreLight(MinecraftServer server, PauseState state) {
        if (server == null) {
            return;
        }
        for (ServerLevel level : server.m_129785_()) {
            // Levels outside the pause's dimension are skipped entirely, so their chunks are never
            // scanned.
            if (!state.affectsDimension(level.m_46472_())) {
                continue;
            }
            ServerChunkCache chunks = level.m_7726_();
            ThreadedLevelLightEngine engine = chunks.m_7827_();
            // One set per level is shared by all its players, so a chunk near several players is
            // sent only once.
            LongOpenHashSet done = new LongOpenHashSet();
            for (ServerPlayer player : level.m_8795_(p -> true)) {
                ChunkPos origin = new ChunkPos(player.m_20183_());
                // With 34 chunks on each side, the scan square is 69 by 69, so up to 4761 chunk
                // keys are checked per player.
                for (int dx = -RESTORE_SCAN_CHUNKS; dx <= RESTORE_SCAN_CHUNKS; dx++) {
                    for (int dz = -RESTORE_SCAN_CHUNKS; dz <= RESTORE_SCAN_CHUNKS; dz++) {
                        int cx = origin.f_45578_ + dx;
                        int cz = origin.f_45579_ + dz;
                        long key = PauseState.packChunk(cx, cz);
                        // The conditions run left to right. A chunk outside the frozen range is
                        // never recorded. done.add runs before the loaded check, so an unloaded
                        // chunk is still marked done and is not retried for later players in this
                        // level.
                        if (!state.freezesChunk(key) || !done.add(key) || !chunks.m_5563_(cx, cz)) {
                            continue;
                        }
                        ChunkPos chunkPos = new ChunkPos(cx, cz);
                        // One packet is built per chunk, and that same instance goes to each
                        // viewer of the chunk.
                        ClientboundLightUpdatePacket packet = new ClientboundLightUpdatePacket(
                                chunkPos, engine, null, null);
                        for (ServerPlayer viewer : chunks.f_8325_.m_183262_(chunkPos, false)) {
                            viewer.f_8906_.m_9829_(packet);
                        }
                    }
                }
            }
        }
    }
}
