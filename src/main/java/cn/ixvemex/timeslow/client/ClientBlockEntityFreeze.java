/*
 * On each client tick during a pause that covers the current dimension, this walks a square of
 * loaded chunks around the player and visits every enchanting table and conduit block entity. The
 * first time one is seen inside the frozen area, its animation fields are stored; on later ticks
 * any drift is written back. Snapshots live in two maps keyed by block position. A position
 * outside what the pause freezes drops its snapshot, so it is captured afresh if it becomes frozen
 * again.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.config.TimeSlowConfig;
import cn.ixvemex.timeslow.network.PauseSyncPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.ConduitBlockEntity;
import net.minecraft.world.level.block.entity.EnchantmentTableBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * 客户端冻结附魔台书本和潮涌核心的渲染动画：暂停时在渲染距离内的区块里找到它们，
 * 首次记下动画字段，之后每 tick 发现被改动就写回。
 */
public final class ClientBlockEntityFreeze {

    /**
     * Mirrors the ten enchanting table fields that hold compares and that capture and restore
     * copy. All of them must stay in step with this list.
     */
    private static final class TableSnap {
        int time; float rot; float oRot; float tRot;
        float open; float oOpen; float flip; float oFlip; float flipT; float flipA;
    }

    /** 潮涌核心只需锁住 tickCount。 */
    private static final class ConduitSnap {
        int tickCount;
    }

    /**
     * Entries are removed only by reset or by a later visit outside the frozen area. They survive
     * an unloaded chunk or an ended pause, because tick returns early when not paused.
     */
    private static final Map<Long, TableSnap> SNAPS = new HashMap<>();
    private static final Map<Long, ConduitSnap> CONDUIT_SNAPS = new HashMap<>();

    private ClientBlockEntityFreeze() {
    }

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.f_91073_;
        PauseSyncPacket state = ClientPauseState.current();
        // The two flags are computed from identical conditions, so here they are always equal.
        boolean freezeTables = level != null && ClientPauseState.isPaused()
                && TimeSlowConfig.freezeClientAnimations() && state.matchesDimension(level);
        boolean freezeConduits = level != null && ClientPauseState.isPaused()
                && TimeSlowConfig.freezeClientAnimations() && state.matchesDimension(level);
        if (!freezeTables && !freezeConduits) return;

        // The radius is the render-distance option value plus two chunks. Example: a render
        // distance of 8 gives a radius of 10, which is a 21 by 21 square of 441 chunk lookups per
        // tick.
        int radius = mc.f_91066_.m_231984_().m_231551_() + 2;
        // Without a player, the square is centred on the chunk containing BlockPos.f_121853_.
        ChunkPos center = mc.f_91074_ == null ? new ChunkPos(BlockPos.f_121853_) : new ChunkPos(mc.f_91074_.m_20183_());
        for (int cx = center.f_45578_ - radius; cx <= center.f_45578_ + radius; cx++) {
            for (int cz = center.f_45579_ - radius; cz <= center.f_45579_ + radius; cz++) {
                LevelChunk chunk = level.m_7726_().m_62227_(cx, cz, false);
                if (chunk == null) continue;
                for (BlockPos pos : chunk.m_5928_()) {
                    // A position that holds a table is never tested as a conduit. The conduit test
                    // calls m_7702_ a second time.
                    if (chunk.m_7702_(pos) instanceof EnchantmentTableBlockEntity table) {
                        if (freezeTables) {
                            hold(table, pos, state, level);
                        }
                    } else if (chunk.m_7702_(pos) instanceof ConduitBlockEntity conduit) {
                        if (freezeConduits) {
                            holdConduit(conduit, pos, state, level);
                        }
                    }
                }
            }
        }
    }

    /** 与 hold 相同：不在冻结范围内就丢掉快照，否则首次记录、之后写回。 */
    private static void holdConduit(ConduitBlockEntity conduit, BlockPos pos, PauseSyncPacket state, ClientLevel level) {
        // Same key formula as hold, but stored in a separate map, so a table snapshot and a
        // conduit snapshot never collide.
        long key = ChunkPos.m_151388_(pos) ^ pos.m_121878_() * 31L;
        if (!state.freezes(level, pos)) {
            CONDUIT_SNAPS.remove(key);
            return;
        }
        ConduitSnap snap = CONDUIT_SNAPS.get(key);
        if (snap == null) {
            snap = new ConduitSnap();
            // The first sighting only records tickCount and leaves the conduit untouched on that
            // tick.
            snap.tickCount = conduit.f_59183_;
            CONDUIT_SNAPS.put(key, snap);
        } else if (conduit.f_59183_ != snap.tickCount) {
            conduit.f_59183_ = snap.tickCount;
        }
    }

    private static void hold(EnchantmentTableBlockEntity table, BlockPos pos, PauseSyncPacket state, ClientLevel level) {
        long key = ChunkPos.m_151388_(pos) ^ pos.m_121878_() * 31L;
        if (!state.freezes(level, pos)) {
            SNAPS.remove(key);
            return;
        }
        TableSnap snap = SNAPS.get(key);
        if (snap == null) {
            // The first call only records the values. Writing back starts on the next tick, once
            // the snapshot exists.
            SNAPS.put(key, capture(table));
            return;
        }
        // If any single field differs, all ten are restored together, not just the one that
        // changed.
        if (table.f_59251_ != snap.time || table.f_59258_ != snap.rot
                || table.f_59259_ != snap.oRot || table.f_59260_ != snap.tRot
                || table.f_59256_ != snap.open || table.f_59257_ != snap.oOpen
                || table.f_59252_ != snap.flip || table.f_59253_ != snap.oFlip
                || table.f_59254_ != snap.flipT || table.f_59255_ != snap.flipA) {
            restore(table, snap);
        }
    }

    private static TableSnap capture(EnchantmentTableBlockEntity table) {
        TableSnap snap = new TableSnap();
        snap.time = table.f_59251_; snap.rot = table.f_59258_; snap.oRot = table.f_59259_;
        snap.tRot = table.f_59260_; snap.open = table.f_59256_; snap.oOpen = table.f_59257_;
        snap.flip = table.f_59252_; snap.oFlip = table.f_59253_; snap.flipT = table.f_59254_;
        snap.flipA = table.f_59255_;
        return snap;
    }

    private static void restore(EnchantmentTableBlockEntity table, TableSnap snap) {
        table.f_59251_ = snap.time; table.f_59258_ = snap.rot; table.f_59259_ = snap.oRot;
        table.f_59260_ = snap.tRot; table.f_59256_ = snap.open; table.f_59257_ = snap.oOpen;
        table.f_59252_ = snap.flip; table.f_59253_ = snap.oFlip; table.f_59254_ = snap.flipT;
        table.f_59255_ = snap.flipA;
    }

    /**
     * Drops every snapshot, so the next paused tick captures each block entity's values afresh.
     */
    public static void reset() {
        SNAPS.clear();
        CONDUIT_SNAPS.clear();
    }
}
