/*
 * Pairs a PauseState with the ticks left before auto-resume and formats both for commands and
 * GUIs.
 */
package cn.ixvemex.timeslow.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 时停状态的可读快照（供指令/GUI 展示）。
 *
 * @param state          当前冻结状态。
 * @param remainingTicks 距自动恢复剩余 tick（-1 表示无上限）。
 */
public record PauseStatus(PauseState state, int remainingTicks) {

    public boolean isGlobal() {
        return state.isGlobal();
    }

    /** 距自动恢复剩余秒数（向上取整；无上限时为 -1）。 */
    public int remainingSeconds() {
        if (remainingTicks < 0) return -1;
        // Rounds up: 21 ticks give (21+19)/20 = 2 seconds, 20 ticks give 1, and 0 gives 0.
        return (remainingTicks + 19) / 20;
    }

    /** 区域所在维度 ID，供状态描述用（全部维度时用兜底 ID）。 */
    public String dimensionId(ResourceLocation fallback) {
        return state.describeDimension(fallback);
    }

    /** 区域范围的可读描述（全局 / 区块范围）。 */
    public Component describeArea() {
        if (state.isGlobal()) {
            return Component.m_237115_("timeslow.status.area.global");
        }
        // The arguments are the block X and Z of the center chunk's northwest corner, not the
        // original center block, followed by the radius in chunks.
        return Component.m_237110_("timeslow.status.area.region",
                PauseState.chunkX(state.centerChunk()) * 16,
                PauseState.chunkZ(state.centerChunk()) * 16,
                state.chunkRadius());
    }
}
