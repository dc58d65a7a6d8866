/*
 * Keeps client block light unchanged while a pause freezes lighting in the current dimension.
 * rebuild collects loaded, frozen chunks within 16 chunks of the player into MANAGED and copies
 * each of their light sections into BASELINES. tick then compares live block-light layers against
 * those copies, writes back any that differ and marks the section for re-rendering. All state is
 * static and shared between calls: tick calls rebuild while inactive, and a large player move or a
 * change in the section range triggers a fresh rebuild. Chunks that later enter the player's 9 by
 * 9 neighbourhood are queued in WAITING and adopted after a delay.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.TimeSlowMod;
import cn.ixvemex.timeslow.api.PauseState;
import cn.ixvemex.timeslow.network.PauseSyncPacket;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.LayerLightEventListener;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.lighting.LightEngine;

import org.jetbrains.annotations.Nullable;

/**
 * 客户端光照"定格"。
 *
 * <p>冻结期间为被冻结的区块逐区段记录方块光基线，每 tick 对比当前方块光数据，
 * 不一致就把基线写回并标记区段重新渲染。玩家附近的区块每 tick 都扫，
 * 其余区块按离中心距离排成的环序每 tick 慢扫一部分。
 */
public final class ClientLightFreeze {

    /** 扫描半径(区块)。 */
    private static final int SCAN_RADIUS = 16;
    /** 每 tick 都扫的玩家周围快扫环半径(区块)。 */
    private static final int FAST_RADIUS = 4;
    /** 每 tick 慢扫处理的区块数。 */
    private static final int SLOW_CHUNKS_PER_TICK = 40;
    /** 基线段数上限。 */
    private static final int MAX_BASELINES = 40000;

    /**
     * Shared all-zero sentinel for sections with absent or empty block light, recognised by
     * identity; sweepChunk hands the engine a fresh array instead, so this array never becomes a
     * live layer.
     */
    private static final byte[] ZERO = new byte[2048];
    /**
     * Section key to copied block-light bytes; its size is what MAX_BASELINES caps.
     */
    private static final Long2ObjectOpenHashMap<byte[]> BASELINES = new Long2ObjectOpenHashMap<>();
    /**
     * Packed chunk keys that sweepChunk checks; a chunk outside this set is never restored.
     */
    private static final LongOpenHashSet MANAGED = new LongOpenHashSet();
    /** 等待收编的区块倒计时(key=区块 → 剩余 tick)。 */
    private static final Long2IntOpenHashMap WAITING = new Long2IntOpenHashMap();
    /**
     * Scratch copy of WAITING's keys, reused each tick so entries can be removed or updated while
     * they are walked.
     */
    private static final LongArrayList CANDIDATES = new LongArrayList();
    /** 区块进入玩家附近后延迟多少 tick 才捕获基线。 */
    private static final int ADOPT_DELAY_TICKS = 10;

    /** 按离中心距离升序的偏移环，排序一次复用。 */
    private static final int[] OFFSET_X;
    private static final int[] OFFSET_Z;

    static {
        // With SCAN_RADIUS 16, side is 33 and total is 1089, one slot per chunk offset in the
        // square around the center.
        int side = SCAN_RADIUS * 2 + 1;
        int total = side * side;
        Integer[] order = new Integer[total];
        for (int i = 0; i < total; i++) {
            order[i] = i;
        }
        // Index i encodes dx = i % 33 - 16 and dz = i / 33 - 16, so i = 544 is (0, 0) with
        // distance 0 and sorts first, while i = 0 is (-16, -16) with distance 512; the corners
        // come last, so the slow sweep reaches near chunks first.
        Arrays.sort(order, (a, b) -> Integer.compare(distSq(a, side), distSq(b, side)));
        OFFSET_X = new int[total];
        OFFSET_Z = new int[total];
        for (int i = 0; i < total; i++) {
            OFFSET_X[i] = order[i] % side - SCAN_RADIUS;
            OFFSET_Z[i] = order[i] / side - SCAN_RADIUS;
        }
    }

    private static int distSq(int packed, int side) {
        int dx = packed % side - SCAN_RADIUS;
        int dz = packed / side - SCAN_RADIUS;
        return dx * dx + dz * dz;
    }
    /** 慢扫游标：按上面的环序循环逐区块检查。 */
    private static int sweepCursor;
    /**
     * Chunk that the scan square and the offset ring are centred on; only rebuild changes it.
     */
    private static int centerChunkX;
    private static int centerChunkZ;
    /**
     * Section Y range read from the light engine at rebuild; every per-chunk loop walks it
     * inclusively.
     */
    private static int minSection;
    private static int maxSection;
    /**
     * True once rebuild has finished capturing; while false, tick rebuilds instead of sweeping.
     */
    private static boolean active;
    private static boolean overflowLogged;

    private ClientLightFreeze() {}

    /**
     * Drops every baseline and queue and marks the freeze inactive, so the next tick that still
     * freezes light rebuilds from scratch.
     */
    public static void reset() {
        BASELINES.clear();
        MANAGED.clear();
        WAITING.clear();
        CANDIDATES.clear();
        sweepCursor = 0;
        active = false;
        overflowLogged = false;
    }

    /**
     * 先 reset，再重建管理集合并捕获方块光基线。
     */
    public static void rebuild(ClientLevel level, Minecraft mc) {
        // Because state is cleared first, every early return below leaves active false, so tick
        // keeps retrying rebuild.
        reset();
        if (level == null || mc.f_91074_ == null) {
            return;
        }
        var state = ClientPauseState.current();
        if (!state.freezesLightInDimension(level)) {
            return; // 本维度不冻结光照：保持空集。
        }
        LevelLightEngine engine = level.m_5518_();
        minSection = engine.m_164447_();
        maxSection = engine.m_164448_();
        // Shifting right by 4 turns block coordinates into chunk coordinates, e.g. block x -17
        // becomes chunk -2.
        centerChunkX = mc.f_91074_.m_20183_().m_123341_() >> 4;
        centerChunkZ = mc.f_91074_.m_20183_().m_123343_() >> 4;
        // 收集扫描范围内已加载且被冻结的区块。
        for (int dx = -SCAN_RADIUS; dx <= SCAN_RADIUS; dx++) {
            for (int dz = -SCAN_RADIUS; dz <= SCAN_RADIUS; dz++) {
                int cx = centerChunkX + dx;
                int cz = centerChunkZ + dz;
                // Only chunks the pause marks frozen and that the chunk source currently returns
                // are managed; the rest of the 33 by 33 square is left out.
                if (state.freezesChunk(cx, cz) && level.m_7726_().m_7131_(cx, cz) != null) {
                    MANAGED.add(PauseState.packChunk(cx, cz));
                }
            }
        }
        LightEngine<?, ?> blockEngine = blockEngine(engine);
        // The chunks stay in MANAGED without baselines and active stays false, so the next tick
        // calls rebuild again.
        if (blockEngine == null) {
            return;
        }
        // 先处理完挂起的光照更新，再捕获基线。
        engine.m_9323_();
        for (long chunkKey : MANAGED) {
            captureChunk(blockEngine, PauseState.chunkX(chunkKey), PauseState.chunkZ(chunkKey));
        }
        active = true;
    }

    /**
     * 逐区段捕获方块光基线：不存在或为空的段记为 ZERO。
     */
    private static void captureChunk(LightEngine<?, ?> blockEngine, int chunkX, int chunkZ) {
        // The cap is checked before each section, so a chunk can end up with only its lower
        // sections recorded; sweepChunk skips the rest because their lookup returns null.
        for (int sectionY = minSection; sectionY <= maxSection; sectionY++) {
            SectionPos section = SectionPos.m_123173_(chunkX, sectionY, chunkZ);
            if (BASELINES.size() >= MAX_BASELINES) {
                logOverflowOnce();
                return;
            }
            DataLayer live = blockEngine.m_8079_(section);
            // Absent or empty layers share ZERO; any other layer is stored as a clone, so later
            // changes to the live layer cannot alter the baseline.
            BASELINES.put(section.m_123252_(),
                    live == null || live.m_62575_() ? ZERO : live.m_7877_().clone());
        }
    }

    /**
     * 每客户端 tick 调用，返回本 tick 写回的区段数。
     */
    public static int tick(ClientLevel level, Minecraft mc) {
        var state = ClientPauseState.current();
        if (level == null || mc.f_91074_ == null || !state.freezesLightInDimension(level)) {
            reset();
            return 0;
        }
        // The tick that activates the freeze only captures baselines, so it reports 0 restored
        // sections.
        if (!active) {
            rebuild(level, mc);
            return 0;
        }
        int playerCx = mc.f_91074_.m_20183_().m_123341_() >> 4;
        int playerCz = mc.f_91074_.m_20183_().m_123343_() >> 4;
        // A threshold of 10 keeps the fast ring inside the scanned square, since 10 + FAST_RADIUS
        // 4 = 14, which is within SCAN_RADIUS 16.
        if (Math.abs(playerCx - centerChunkX) > 10
                || Math.abs(playerCz - centerChunkZ) > 10) {
            // 玩家离扫描中心太远：以新位置为中心重建。
            rebuild(level, mc);
            return 0;
        }
        LevelLightEngine engine = level.m_5518_();
        // Pending light updates are processed before comparing, so mismatches reflect settled
        // data.
        engine.m_9323_();
        LightEngine<?, ?> blockEngine = blockEngine(engine);
        if (blockEngine == null) {
            return 0;
        }
        // Baselines are keyed per section of the old range; a different range would leave sections
        // missing or stale.
        if (minSection != engine.m_164447_() || maxSection != engine.m_164448_()) {
            // 光照区段范围变了：旧基线失效，重建。
            rebuild(level, mc);
            return 0;
        }
        // Adoption runs before sweeping, so chunks adopted this tick are compared straight against
        // their fresh baselines.
        adoptNearbyChunks(level, state, blockEngine, playerCx, playerCz);
        int restored = 0;
        // The 9 by 9 ring around the player (81 chunks) is checked every tick; unmanaged chunks
        // return 0 at once.
        for (int dx = -FAST_RADIUS; dx <= FAST_RADIUS; dx++) {
            for (int dz = -FAST_RADIUS; dz <= FAST_RADIUS; dz++) {
                restored += sweepChunk(level, mc, engine, blockEngine, playerCx + dx, playerCz + dz);
            }
        }
        int budget = SLOW_CHUNKS_PER_TICK;
        // At 40 entries per tick, all 1089 offsets take 28 ticks (27 full batches plus 9); entries
        // skipped inside the fast ring still use up budget.
        while (budget-- > 0) {
            int offsetIndex = sweepCursor;
            // Wraps from 1088 back to 0, so each tick resumes where the previous one stopped.
            sweepCursor = sweepCursor + 1 >= OFFSET_X.length ? 0 : sweepCursor + 1;
            int cx = centerChunkX + OFFSET_X[offsetIndex];
            int cz = centerChunkZ + OFFSET_Z[offsetIndex];
            if (Math.abs(cx - playerCx) <= FAST_RADIUS && Math.abs(cz - playerCz) <= FAST_RADIUS) {
                continue; // 快扫环已在本 tick 扫过
            }
            restored += sweepChunk(level, mc, engine, blockEngine, cx, cz);
        }
        return restored;
    }

    /** 推进等待表倒计时，到期的区块收编并捕获基线；再把玩家附近新出现的冻结区块加入等待表。 */
    private static void adoptNearbyChunks(ClientLevel level, PauseSyncPacket state, LightEngine<?, ?> blockEngine,
            int playerCx, int playerCz) {
        // Countdowns run before new chunks are queued, so a chunk is not decremented in the tick
        // it joins.
        CANDIDATES.clear();
        CANDIDATES.addAll(WAITING.keySet());
        for (int i = 0; i < CANDIDATES.size(); i++) {
            long key = CANDIDATES.getLong(i);
            int cx = PauseState.chunkX(key);
            int cz = PauseState.chunkZ(key);
            // A chunk that is unloaded or no longer frozen while waiting is dropped without ever
            // receiving baselines.
            if (level.m_7726_().m_7131_(cx, cz) == null || !state.freezesChunk(cx, cz)) {
                WAITING.remove(key); // 已卸载或不再冻结
                continue;
            }
            // A chunk queued with 10 counts down from 9 to 1 over the next nine ticks and is
            // adopted on the tenth, when remaining reaches 0.
            int remaining = WAITING.get(key) - 1;
            if (remaining > 0) {
                WAITING.put(key, remaining);
                continue;
            }
            WAITING.remove(key);
            MANAGED.add(key);
            captureChunk(blockEngine, cx, cz);
        }
        for (int dx = -FAST_RADIUS; dx <= FAST_RADIUS; dx++) {
            for (int dz = -FAST_RADIUS; dz <= FAST_RADIUS; dz++) {
                int cx = playerCx + dx;
                int cz = playerCz + dz;
                long key = PauseState.packChunk(cx, cz);
                if (MANAGED.contains(key) || WAITING.containsKey(key) || !state.freezesChunk(cx, cz)
                        || level.m_7726_().m_7131_(cx, cz) == null) {
                    continue;
                }
                // Queueing stops when a whole chunk of sections would not fit, e.g. with 18
                // sections per chunk and 39990 stored, 39990 + 18 > 40000 ends the scan for this
                // tick.
                if (BASELINES.size() + sectionsPerChunk() > MAX_BASELINES) {
                    logOverflowOnce();
                    return;
                }
                WAITING.put(key, ADOPT_DELAY_TICKS);
            }
        }
    }

    /**
     * Inclusive count, e.g. minSection -1 and maxSection 16 give 18.
     */
    private static int sectionsPerChunk() {
        return maxSection - minSection + 1;
    }

    /**
     * 处理一个受管理的区块：已卸载则丢弃其基线；否则逐段与基线比较，不一致就写回。
     * 返回写回的段数。
     */
    private static int sweepChunk(ClientLevel level, Minecraft mc, LevelLightEngine engine,
            LightEngine<?, ?> blockEngine, int chunkX, int chunkZ) {
        long chunkKey = PauseState.packChunk(chunkX, chunkZ);
        if (!MANAGED.contains(chunkKey)) {
            return 0;
        }
        // An unloaded managed chunk releases its baselines, freeing room under MAX_BASELINES for
        // later adoptions.
        if (level.m_7726_().m_7131_(chunkX, chunkZ) == null) {
            forgetChunk(chunkKey, chunkX, chunkZ);
            return 0;
        }
        int restored = 0;
        for (int sectionY = minSection; sectionY <= maxSection; sectionY++) {
            SectionPos section = SectionPos.m_123173_(chunkX, sectionY, chunkZ);
            byte[] baseline = BASELINES.get(section.m_123252_());
            if (baseline == null) {
                continue; // 超出预算未捕获的段
            }
            DataLayer live = blockEngine.m_8079_(section);
            // A section with no live layer is left alone even when its baseline holds light.
            if (live == null || matches(baseline, live)) {
                continue;
            }
            // 用基线副本覆盖当前方块光数据。
            engine.m_284126_(LightLayer.BLOCK, section,
                    new DataLayer(baseline == ZERO ? new byte[2048] : baseline.clone()));
            if (mc.f_91060_ != null) {
                // 标记区段重新渲染。
                mc.f_91060_.m_109770_(section.m_123170_(), section.m_123206_(), section.m_123222_());
            }
            restored++;
        }
        return restored;
    }

    /**
     * Warns at most once between resets, whichever path reaches the cap first.
     */
    private static void logOverflowOnce() {
        if (!overflowLogged) {
            overflowLogged = true;
            TimeSlowMod.LOGGER.warn("光照快照已达 {} 段上限，超出范围的区块不再冻结光照", MAX_BASELINES);
        }
    }

    /**
     * The identity test against ZERO picks the rule: a zero baseline matches absent, empty or
     * all-zero live data, while any other baseline needs equal live bytes.
     */
    private static boolean matches(byte[] baseline, @Nullable DataLayer live) {
        if (baseline == ZERO) {
            return live == null || live.m_62575_() || Arrays.equals(ZERO, live.m_7877_());
        }
        if (live == null || live.m_62575_()) {
            return false; // 无数据的段与非零基线不一致
        }
        return Arrays.equals(baseline, live.m_7877_());
    }

    /**
     * Removes each section key in the current range; adoptNearbyChunks drops waiting chunks that
     * were unloaded.
     */
    private static void forgetChunk(long chunkKey, int chunkX, int chunkZ) {
        MANAGED.remove(chunkKey);
        for (int sectionY = minSection; sectionY <= maxSection; sectionY++) {
            BASELINES.remove(SectionPos.m_123173_(chunkX, sectionY, chunkZ).m_123252_());
        }
    }

    @Nullable
    private static LightEngine<?, ?> blockEngine(LevelLightEngine engine) {
        // Returns null when the block-light listener is not a LightEngine, which makes rebuild and
        // tick skip capture and sweeping.
        LayerLightEventListener listener = engine.m_75814_(LightLayer.BLOCK);
        return listener instanceof LightEngine<?, ?> lightEngine ? lightEngine : null;
    }

    /**
     * Reports counts only while active; otherwise a fixed inactive label.
     */
    public static String debugSummary() {
        return active ? MANAGED.size() + " 区块 / " + BASELINES.size() + " 段" : "未启用";
    }
}
