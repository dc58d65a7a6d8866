/*
 * Item that toggles the time pause when used. On the server it either resumes an active pause or
 * starts a new one, limited to an area around the player when sneaking and global otherwise, then
 * sends the player a message. A shared cooldown rejects uses that come too quickly. The tooltip
 * shows the client-side pause status and an optional hint, depending on config.
 */
package cn.ixvemex.timeslow.item;

import cn.ixvemex.timeslow.api.PauseState;
import cn.ixvemex.timeslow.api.TimePauseManager;
import cn.ixvemex.timeslow.client.ClientPauseState;
import cn.ixvemex.timeslow.config.TimeSlowConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 时停表。
 *
 * 时停中使用则恢复；否则潜行使用暂停以玩家为中心的区域，直接使用暂停全局。
 */
public class StopwatchItem extends Item {
    /** 两次使用之间的最短间隔（毫秒）。 */
    private static final long USE_COOLDOWN_MS = 600L;

    // 初始值远早于任何时刻，首次使用不受冷却限制，且相减不会溢出
    private static long lastUseMs = -4611686018427387903L;

    public StopwatchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side returns success without touching pause state, so all pause changes
        // happen on the server.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }
        MinecraftServer server = level.m_7654_();
        if (server == null) {
            return InteractionResultHolder.m_19100_(stack);
        }
        long now = Util.m_137550_();
        // lastUseMs is static, so the 600 ms cooldown is shared by every player and every stack on
        // the server, not tracked per player.
        if (now - lastUseMs < USE_COOLDOWN_MS) {
            return InteractionResultHolder.m_19100_(stack);
        }
        PauseState current = TimePauseManager.getState(server);
        // Any active pause, area or global, is resumed regardless of sneaking.
        if (current != null) {
            TimePauseManager.resume(server);
            player.m_5661_(Component.m_237115_("timeslow.stopwatch.resumed"), true);
        } else if (player.m_36341_()) {
            int radiusBlocks = TimeSlowConfig.defaultAreaRadius();
            BlockPos center = player.m_20183_();
            // 半径按区块传入引擎
            TimePauseManager.pauseArea(server, level.m_46472_(), center, radiusBlocks / 16, player.m_20148_());
            // The message shows the configured block radius, while the engine received radius/16
            // truncated: 40 blocks become 2 chunks and 15 become 0.
            player.m_5661_(Component.m_237110_("timeslow.stopwatch.pausedArea", radiusBlocks), true);
        } else {
            TimePauseManager.pauseGlobal(server, player.m_20148_());
            player.m_5661_(Component.m_237115_("timeslow.stopwatch.pausedGlobal"), true);
        }
        // The cooldown restarts only after a successful toggle; rejected uses and client-side uses
        // leave lastUseMs unchanged.
        lastUseMs = now;
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Status comes from ClientPauseState rather than from the level argument, which may be
        // null here.
        if (TimeSlowConfig.showItemStatus()) {
            // 当前状态
            if (ClientPauseState.isPaused()) {
                tooltip.add(Component.m_237115_("timeslow.tooltip.paused").m_130940_(ChatFormatting.DARK_AQUA));
            } else {
                tooltip.add(Component.m_237115_("timeslow.tooltip.flowing").m_130940_(ChatFormatting.GRAY));
            }
        }
        if (TimeSlowConfig.watchHintEnabled()) {
            tooltip.add(Component.m_237115_("timeslow.tooltip.hint").m_130944_(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY));
        }
    }
}
