/*
 * Immutable record of one pause: scope, center chunk, radius, dimension and bookkeeping values.
 * Factories build global and area states, and the area factory clamps the radius.
 * affectsDimension, freezes and freezesChunk answer whether a dimension, block or chunk is frozen,
 * and the corner methods turn the chunk square into block bounds. Chunk positions travel as one
 * long, with X in the low 32 bits and Z in the high 32 bits.
 */
package cn.ixvemex.timeslow.api;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 时停状态（不可变快照）。由 {@link TimePauseManager} 持有并在事件中分发。
 *
 * @param scope         作用范围（GLOBAL=全部维度 / AREA=指定维度的方形区块范围）。
 * @param centerChunk   区域中心区块坐标（packed {@code long}），AREA 模式有效，GLOBAL 为 0。
 * @param chunkRadius   区域半径（区块数），AREA 模式有效。
 * @param dimension     冻结维度（{@code null} 表示全部维度）。
 * @param dimensionCount 创建时服务器已加载的维度数。
 * @param startedAtTick 暂停开始时主世界的游戏时间。
 * @param actor         触发者 UUID（{@code null} 为系统/API 调用）。
 */
public record PauseState(
        PauseScope scope,
        long centerChunk,
        int chunkRadius,
        @Nullable ResourceKey<Level> dimension,
        int dimensionCount,
        long startedAtTick,
        @Nullable UUID actor) {

    /** 区域半径上限（区块）。 */
    public static final int MAX_CHUNK_RADIUS = 32;

    public static PauseState global(int dimensionCount, long startedAtTick, @Nullable UUID actor) {
        return new PauseState(PauseScope.GLOBAL, 0L, 0, null, dimensionCount, startedAtTick, actor);
    }

    public static PauseState area(BlockPos center, int chunkRadius, ResourceKey<Level> dimension,
                                  int dimensionCount, long startedAtTick, @Nullable UUID actor) {
        Objects.requireNonNull(center, "center");
        Objects.requireNonNull(dimension, "dimension");
        // 半径钳到合法范围，避免无意义的超大区域。
        int r = Math.max(0, Math.min(MAX_CHUNK_RADIUS, chunkRadius));
        // After the clamp, a chunkRadius of 40 becomes 32 and -5 becomes 0; the center block is
        // stored only as its packed chunk.
        return new PauseState(PauseScope.AREA, chunkPos(center), r, dimension, dimensionCount, startedAtTick, actor);
    }

    public boolean isGlobal() {
        return scope == PauseScope.GLOBAL;
    }

    /**
     * 该冻结状态是否作用于给定维度。
     * GLOBAL 不限维度；AREA 只认自身所在维度。
     */
    public boolean affectsDimension(ResourceKey<Level> key) {
        if (isGlobal()) return true;
        return dimension != null && dimension.equals(key);
    }

    /**
     * 该冻结状态是否冻结给定坐标。
     * GLOBAL 对所有坐标生效；AREA 限定为以中心区块为中心、半径为 {@code chunkRadius} 的方形区块范围。
     */
    public boolean freezes(ResourceKey<Level> key, BlockPos pos) {
        if (isGlobal()) return true;
        if (!affectsDimension(key)) return false;
        // The >> 4 shift rounds toward negative infinity, so block x = -1 lands in chunk -1 and x
        // = 15 in chunk 0.
        return freezesChunk(packChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
    }

    /** 该冻结状态是否冻结给定区块。 */
    public boolean freezesChunk(long packedChunkPos) {
        if (isGlobal()) return true;
        // A radius of 0, or a negative one passed straight to the public constructor, freezes only
        // the center chunk.
        if (chunkRadius <= 0) return packedChunkPos == centerChunk;
        // Square test on chunk offsets: radius 2 around chunk (0,0) freezes the 5 by 5 chunks from
        // (-2,-2) to (2,2). The dimension is not checked here, so callers pair this with
        // affectsDimension.
        int dx = chunkX(packedChunkPos) - chunkX(centerChunk);
        int dz = chunkZ(packedChunkPos) - chunkZ(centerChunk);
        return Math.abs(dx) <= chunkRadius && Math.abs(dz) <= chunkRadius; // 区块方形范围
    }

    /** 区域的最大角方块坐标（东南角）。 */
    public BlockPos maxCorner() {
        // Example: center chunk (2,-3) with radius 1 gives x = 32+15+16 = 63 and z = -48+15+16 =
        // -17; Y is 0 on both corners, so only X and Z carry meaning.
        return new BlockPos(
                (chunkX(centerChunk) * 16) + 15 + reachBlocks(),
                0,
                (chunkZ(centerChunk) * 16) + 15 + reachBlocks());
    }

    /** 区域的最小角方块坐标（西北角）。 */
    public BlockPos minCorner() {
        // The same center gives x = 32-16 = 16 and z = -48-16 = -64, so the area spans 48 blocks,
        // or three chunks, per side.
        return new BlockPos(
                (chunkX(centerChunk) * 16) - reachBlocks(),
                0,
                (chunkZ(centerChunk) * 16) - reachBlocks());
    }

    /** The radius in blocks; a whole-dimension radius stays far out instead of overflowing. */
    private int reachBlocks() {
        // The multiplication is done in long, so a radius of Integer.MAX_VALUE does not wrap; the
        // result is capped at 1073741823 blocks.
        return (int) Math.min(Integer.MAX_VALUE / 2, chunkRadius * 16L);
    }

    /** 区域所在维度 ID，供状态描述用（全部维度时用兜底 ID）。 */
    public String describeDimension(ResourceLocation fallback) {
        // When both the dimension and the fallback are null, the placeholder "?" is returned.
        ResourceLocation id = dimension == null ? fallback : dimension.m_135782_();
        return id == null ? "?" : id.toString();
    }

    private static long chunkPos(BlockPos pos) {
        return packChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public static long packChunk(int x, int z) {
        // Example: x = -1 and z = 2 pack to 0x00000002FFFFFFFF; the mask keeps a negative X from
        // filling the Z half with sign bits.
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }

    public static int chunkX(long packed) {
        return (int) packed;
    }

    public static int chunkZ(long packed) {
        // The arithmetic shift restores the sign of Z, while the cast in chunkX keeps only the low
        // half, so negative values of both round-trip.
        return (int) (packed >> 32);
    }

    @Nullable
    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Nullable
    public UUID actor() {
        return actor;
    }
}
