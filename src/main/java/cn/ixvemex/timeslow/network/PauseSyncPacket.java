/*
 * Immutable pause snapshot sent to clients. from builds it from server state, or returns RUNNING
 * when there is none. encode and decode serialise its seven fields in one fixed order. The query
 * methods let client code decide, per dimension and per chunk, whether visuals, light or the
 * on-screen hint should freeze. freezes and showsOnScreen first require a paused packet that
 * matches the client's dimension, then apply the square chunk test.
 */
package cn.ixvemex.timeslow.network;

import cn.ixvemex.timeslow.api.PauseState;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.Nullable;

/**
 * 暂停状态同步包（服务端 → 客户端）。
 *
 * @param paused         是否处于暂停
 * @param scope          暂停范围名称（如 "GLOBAL"）；未暂停时为空串
 * @param centerChunk    范围中心区块，{@link PauseState#packChunk}
 * @param chunkRadius    区块半径
 * @param dimension      受影响维度的资源定位（如 "minecraft:overworld"）；无维度时为空串
 * @param remainingSeconds 向上取整的剩余秒数；剩余 tick 为负时为 -1
 * @param freezeLight    是否一并冻结光照传播
 */
public record PauseSyncPacket(boolean paused, String scope, long centerChunk, int chunkRadius,
                              String dimension, int remainingSeconds, boolean freezeLight) {

    /** "未暂停"快照。 */
    public static final PauseSyncPacket RUNNING = new PauseSyncPacket(false, "", 0L, 0, "", 0, false);

    /** 由管理器状态构建同步包。 */
    public static PauseSyncPacket from(@Nullable PauseState state, int remainingTicks, boolean freezeLight) {
        if (state == null) {
            return RUNNING;
        }
        return new PauseSyncPacket(true, state.scope().name(), state.centerChunk(), state.chunkRadius(),
                state.dimension() == null ? "" : state.dimension().m_135782_().toString(),
                // 向上取整：还剩 0.05 秒是还剩 1 秒，而非 0 秒
                remainingTicks < 0 ? -1 : (remainingTicks + 19) / 20,
                freezeLight);
    }

    /** 是否全局暂停。 */
    public boolean isGlobal() {
        // This relies on scope holding exactly the enum name that from writes.
        return paused && "GLOBAL".equals(scope);
    }

    /** 写入缓冲区。 */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(paused);
        buf.m_130070_(scope);
        buf.writeLong(centerChunk);
        buf.writeInt(chunkRadius);
        buf.m_130070_(dimension);
        // Shifted by one so the -1 sentinel is written as 0. decode subtracts the one back, so the
        // two must change together.
        buf.m_130130_(remainingSeconds + 1);
        buf.writeBoolean(freezeLight);
    }

    /** 从缓冲区读取。 */
    public static PauseSyncPacket decode(FriendlyByteBuf buf) {
        // Fields are read in exactly the order encode writes them, and a change to either side
        // must be mirrored in the other.
        return new PauseSyncPacket(buf.readBoolean(), buf.m_130136_(32), buf.readLong(),
                buf.readInt(), buf.m_130136_(128), buf.m_130242_() - 1, buf.readBoolean());
    }

    /** 当前包作用于该客户端所在维度吗？ */
    public boolean matchesDimension(ClientLevel level) {
        if (!paused) {
            return false;
        }
        // An empty dimension, which from sends when the state has none, matches every client
        // level.
        return isGlobal() || dimension.isEmpty()
                || dimension.equals(level.m_46472_().m_135782_().toString());
    }

    /** 该客户端维度的光照应被冻结吗？ */
    public boolean freezesLightInDimension(ClientLevel level) {
        return freezeLight && matchesDimension(level);
    }

    /** 指定坐标的视觉/动画是否应被冻结？（维度不匹配时 false，防串维度误冻） */
    public boolean freezes(ClientLevel level, BlockPos pos) {
        // Shifting right by 4 floors block coordinates to chunk coordinates, so block x = -1 lands
        // in chunk -1 rather than 0.
        return matchesDimension(level) && freezesChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** 屏幕提示是否应在本地显示？ */
    public boolean showsOnScreen(ClientLevel level, int chunkX, int chunkZ) {
        return matchesDimension(level) && freezesChunk(chunkX, chunkZ);
    }

    /** 指定区块是否在本次暂停的作用范围内？（方形判定） */
    public boolean freezesChunk(int chunkX, int chunkZ) {
        if (isGlobal()) {
            return true;
        }
        int centerX = PauseState.chunkX(centerChunk);
        int centerZ = PauseState.chunkZ(centerChunk);
        // A radius of zero or below freezes only the center chunk itself.
        if (chunkRadius <= 0) {
            return chunkX == centerX && chunkZ == centerZ;
        }
        // Square test: with center (3, 5) and radius 2, chunk (5, 3) is inside but chunk (6, 5) is
        // not.
        return Math.abs(chunkX - centerX) <= chunkRadius
                && Math.abs(chunkZ - centerZ) <= chunkRadius;
    }
}
