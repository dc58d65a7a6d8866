/*
 * Builds the time-pause command tree and maps each branch to a handler. Each handler reads the
 * command source, calls TimePauseManager or TimePauseAPI, and reports back with a translatable
 * message. onRegisterCommands must receive the Forge RegisterCommandsEvent for the tree to exist
 * at all. Handlers return 1 on success and 0 when there is nothing to report or resume. Every
 * pause variant passes the acting player's UUID, or null when no player issued it.
 */
package cn.ixvemex.timeslow.command;

import cn.ixvemex.timeslow.api.PauseState;
import cn.ixvemex.timeslow.api.PauseStatus;
import cn.ixvemex.timeslow.api.TimePauseAPI;
import cn.ixvemex.timeslow.api.TimePauseManager;
import cn.ixvemex.timeslow.config.TimeSlowConfig;
import cn.ixvemex.timeslow.event.PauseServerEvents;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * 命令入口：
 * <pre>
 *   /timepause pause global
 *   /timepause pause dimension
 *   /timepause pause area [radius]
 *   /timepause resume
 *   /timepause status
 * </pre>
 * 暫停與恢復：OP ≥ 2；檢視狀態：所有人可用。
 */
public final class TimePauseCommand {

    private TimePauseCommand() {}

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * A bare "pause" runs the same handler as "pause global". "area" without a radius falls back
     * to the configured default, while an explicit radius is limited by the argument type to
     * 16–512 blocks. Only pause and resume carry a requires check, so status stays open to
     * everyone, as the class comment states.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("timepause")
                .then(Commands.m_82127_("status")
                        .executes(TimePauseCommand::status))
                .then(Commands.m_82127_("pause").requires(s -> s.m_6761_(2))
                        .executes(TimePauseCommand::pauseGlobal)
                        .then(Commands.m_82127_("global")
                                .executes(TimePauseCommand::pauseGlobal))
                        .then(Commands.m_82127_("dimension")
                                .executes(TimePauseCommand::pauseDimension))
                        .then(Commands.m_82127_("area")
                                .executes(ctx -> pauseArea(ctx, TimeSlowConfig.defaultAreaRadius()))
                                .then(Commands.m_82129_("radiusBlocks", IntegerArgumentType.integer(16, 512))
                                        .executes(ctx -> pauseArea(ctx,
                                                IntegerArgumentType.getInteger(ctx, "radiusBlocks"))))))
                .then(Commands.m_82127_("resume").requires(s -> s.m_6761_(2))
                        .executes(TimePauseCommand::resume)));
    }

    /**
     * Returns 0 with a "none" message when getStatus yields null. Otherwise it describes either
     * the global pause or the area's center and radius, then always adds the entity counts line.
     */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().m_81377_();
        PauseStatus status = TimePauseAPI.getStatus(server);
        if (status == null) {
            ctx.getSource().m_288197_(() -> Component.m_237115_("timeslow.cmd.status.none"), false);
            return 0;
        }
        if (status.isGlobal()) {
            ctx.getSource().m_288197_(() -> Component.m_237110_("timeslow.cmd.status.global",
                    describeRemain(status)), false);
        } else {
            // The stored center chunk is turned back into block coordinates by multiplying by 16,
            // so chunk 3 reports 48. That is the chunk's lowest corner, not the exact anchor the
            // command used.
            ctx.getSource().m_288197_(() -> Component.m_237110_("timeslow.cmd.status.area",
                    PauseState.chunkX(status.state().centerChunk()) * 16,
                    PauseState.chunkZ(status.state().centerChunk()) * 16,
                    status.state().chunkRadius(),
                    describeRemain(status)), false);
        }
        // The counts come from the previous tick as recorded by PauseServerEvents, so they lag the
        // current state by one tick.
        ctx.getSource().m_288197_(() -> Component.m_237110_("timeslow.cmd.status.entities",
                PauseServerEvents.entitiesSkippedLastTick(),
                PauseServerEvents.entitiesHeldLastTick()), false);
        return 1;
    }

    private static int pauseGlobal(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().m_81377_();
        TimePauseManager.pauseGlobal(server, actorOf(ctx));
        ctx.getSource().m_288197_(() -> Component.m_237115_("timeslow.cmd.pausedGlobal"), true);
        return 1;
    }

    private static int pauseDimension(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().m_81372_();
        TimePauseManager.pauseDimension(level.m_7654_(), level.m_46472_(), actorOf(ctx));
        ctx.getSource().m_288197_(() -> Component.m_237110_("timeslow.cmd.pausedDimension",
                level.m_46472_().m_135782_().toString()), true);
        return 1;
    }

    /**
     * The radius in blocks becomes chunks by integer division, floored at 1: 100 gives 6, 31 gives
     * 1. The floor only matters for a configured default below 16, since the argument minimum is
     * 16.
     */
    private static int pauseArea(CommandContext<CommandSourceStack> ctx, int radiusBlocks) {
        ServerLevel level = ctx.getSource().m_81372_();
        int chunkRadius = Math.max(1, radiusBlocks / 16);
        Vec3 pos = ctx.getSource().m_81371_();
        // The source position may be fractional, so each axis is reduced to an integer to form the
        // block anchor handed to the manager.
        BlockPos anchor = new BlockPos(Mth.m_14107_(pos.f_82479_), Mth.m_14107_(pos.f_82480_), Mth.m_14107_(pos.f_82481_));
        TimePauseManager.pauseArea(level.m_7654_(), level.m_46472_(), anchor, chunkRadius, actorOf(ctx));
        ctx.getSource().m_288197_(() -> Component.m_237110_("timeslow.cmd.pausedArea", radiusBlocks, chunkRadius), true);
        return 1;
    }

    /**
     * resume hands back the state that was active. Null means nothing was paused, which is sent as
     * a failure message with result 0.
     */
    private static int resume(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().m_81377_();
        PauseState previous = TimePauseManager.resume(server);
        if (previous == null) {
            ctx.getSource().m_81352_(Component.m_237115_("timeslow.cmd.notPaused"));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237110_("timeslow.cmd.resumed",
                previous.scope().name()), true);
        return 1;
    }

    /**
     * A negative remaining time marks a pause with no expiry and is shown as ∞. Any other value,
     * such as 30, becomes "30s".
     */
    private static String describeRemain(PauseStatus status) {
        if (status.remainingSeconds() < 0) return "∞";
        return status.remainingSeconds() + "s";
    }

    /**
     * Null when the source has no player, so pauses started that way record no actor.
     */
    private static UUID actorOf(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        return player == null ? null : player.m_20148_();
    }
}
