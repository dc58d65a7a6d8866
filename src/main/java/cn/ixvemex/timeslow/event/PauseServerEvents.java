/*
 * Holds back entity ticks, block neighbour notifications, player-caused damage and overworld day
 * time wherever the server's current pause state covers the position. Each server tick START
 * zeroes the shared static counters and then drives TimePauseManager. The other handlers read the
 * state through stateOf or TimePauseManager.getState, and they hand entity holding to
 * FrozenEntities and deferred damage to PendingDamage. The counters are added to during the tick
 * and read back by the two debug getters. Callers outside this class use the public static
 * shouldSuppress checks.
 */
package cn.ixvemex.timeslow.event;

import cn.ixvemex.timeslow.api.PauseState;
import cn.ixvemex.timeslow.api.TimePauseEvent;
import cn.ixvemex.timeslow.api.TimePauseManager;
import cn.ixvemex.timeslow.config.TimeSlowConfig;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

import org.slf4j.LoggerFactory;

/**
 * 服务端 Forge 事件：执行时间暂停的核心。
 *
 * <p>主要内容：
 * <ol>
 *   <li>{@link TickEvent.ServerTickEvent} START：清零本 tick 的计数，驱动管理器 tick；</li>
 *   <li>每个 {@link LivingEvent.LivingTickEvent}：若生物在被时停的区域，取消其 tick；</li>
 *   <li>每个 {@link BlockEvent.NeighborNotifyEvent}：时停范围内取消方块邻居通知（设每 tick 预算防失控）；</li>
 *   <li>全局时停时，主世界的日间时间保持不变；</li>
 *   <li>时停范围内玩家造成的伤害先记下，不立即结算。</li>
 * </ol>
 */
public final class PauseServerEvents {

	/** 本服务端 tick 内已抑制的方块邻居通知次数，用于预算控制。 */
	private static final AtomicInteger UPDATES_THIS_TICK = new AtomicInteger();

	/** 本 tick 是否已经因预算耗尽打过日志（避免每次触发都刷日志）。 */
	private static boolean budgetExceededLogged;

	// —— 本 tick 跳过 tick 的生物、被定住的实体计数，供调试查看 ——
	private static final AtomicInteger ENTITIES_SKIPPED = new AtomicInteger();

	/**
	 * Added to by onLevelTickEnd with the count that FrozenEntities.tick returns for each affected
	 * level, so it sums over all dimensions ticked since the last reset.
	 */
	private static final AtomicInteger ENTITIES_HELD = new AtomicInteger();

	// ---------- 服务端 tick 钩子（管理器驱动 + 每 tick 计数重置） ----------

	@SubscribeEvent
	public void onServerTick(TickEvent.ServerTickEvent event) {
		// Reset happens only on START, so counts gathered during a tick stay readable until the
		// next tick begins.
		if (event.phase != TickEvent.Phase.START) {
			return;
		}
		// 每个服务端 tick 开始：重置方块更新预算计数与警告标记
		UPDATES_THIS_TICK.set(0);
		// Plain static flag rearmed here, so the budget warning can appear at most once per server
		// tick.
		budgetExceededLogged = false;
		// 本 tick 的冻结/定住计数也清零，随后的事件处理再累计
		ENTITIES_SKIPPED.set(0);
		ENTITIES_HELD.set(0);

		// 驱动时停管理器
		TimePauseManager.serverTick(event.getServer());
	}

	// ---------- 生物 tick 冻结 ----------

	@SubscribeEvent
	public void onLivingTick(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		// 只在逻辑服务端处理
		if (entity.m_9236_().m_5776_()) {
			return;
		}
		// 配置关闭时完全不介入生物 tick
		if (!TimeSlowConfig.freezeEntities()) {
			return;
		}
		// 玩家本身不受时停影响
		if (entity instanceof Player) {
			return;
		}
		// Null means there is no server or no active pause, and the entity then ticks normally.
		PauseState state = stateOf(entity.m_9236_());
		if (state == null) {
			return;
		}
		// The check runs by dimension and position on every tick, so the entity resumes as soon as
		// it leaves the area or the state goes away.
		if (state.freezes(entity.m_9236_().m_46472_(), entity.m_20183_())) {
			// 取消生物 tick：实体原地定住
			event.setCanceled(true);
			ENTITIES_SKIPPED.incrementAndGet();
		}
	}

	/**
	 * 服务端世界 tick 结束（END 阶段）：对受时停影响的维度，把时停范围内的实体交给
	 * {@link FrozenEntities} 定住。
	 */
	@SubscribeEvent
	public void onLevelTickEnd(TickEvent.LevelTickEvent event) {
		// Onlyserver-side END passes here; onWorldTick receives the same event type at START.
		if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) {
			return;
		}
		if (!(event.level instanceof ServerLevel level)) {
			return;
		}
		if (!FrozenEntities.anyEnabled()) {
			return;
		}
		MinecraftServer server = level.m_7654_();
		PauseState state = server == null ? null : TimePauseManager.getState(server);
		if (state == null || !state.affectsDimension(level.m_46472_())) {
			return;
		}
		FrozenEntities.Area area = (lvl, entity) -> state.freezes(lvl.m_46472_(), entity.m_20183_());
		// addAndGet accumulates over every server level that ticks within one server tick.
		ENTITIES_HELD.addAndGet(FrozenEntities.tick(level, area));
	}

	// ---------- 时停边界钩子：开始时捕获受影响维度的全部实体 ----------

	@SubscribeEvent
	public void onPauseStarted(TimePauseEvent.Started event) {
		MinecraftServer server = event.getServer();
		PauseState state = event.getState();
		// Without a server, a state or any enabled freezing, held data is cleared rather than
		// captured.
		if (server == null || state == null || !FrozenEntities.anyEnabled()) {
			FrozenEntities.clearServer();
			return;
		}
		// 先释放此前可能残留的冻结
		FrozenEntities.releaseServer(server);
		FrozenEntities.Area area = (lvl, entity) -> state.freezes(lvl.m_46472_(), entity.m_20183_());
		for (ServerLevel level : server.m_129785_()) {
			if (!state.affectsDimension(level.m_46472_())) {
				continue;
			}
			FrozenEntities.captureAll(level, level.m_8583_(), area);
		}
	}

	/** 区块存盘时修正被定住实体的存档运动数据。 */
	@SubscribeEvent
	public void onChunkSave(ChunkDataEvent.Save event) {
		// Runs on every chunk save whether or not a pause is active; FrozenEntities decides what
		// to change.
		FrozenEntities.fixSavedMotion(event.getData());
	}

	@SubscribeEvent
	public void onPauseEnded(TimePauseEvent.Ended event) {
	}

	// ---------- 攻击伤害累积：时停期间玩家造成的伤害不立即扣血，先记为待结算 ----------

	@SubscribeEvent
	public void onLivingHurt(LivingHurtEvent event) {
		if (!TimeSlowConfig.accumulateAttackDamage()) {
			return;
		}
		LivingEntity target = event.getEntity();
		if (target.m_9236_().m_5776_()) {
			return;
		}
		// 只处理来源为玩家的伤害
		if (!(event.getSource().m_7639_() instanceof Player)) {
			return;
		}
		// 受伤时目标须位于时停范围内
		PauseState state = stateOf(target.m_9236_());
		if (state == null || !state.freezes(target.m_9236_().m_46472_(), target.m_20183_())) {
			return;
		}
		// 冻结期间不结算：取消原始伤害，记为待结算
		event.setCanceled(true);
		PendingDamage.capture(target, event.getSource(), event.getAmount(), event.getSource().m_7639_());
	}

	// ---------- 时停期间加入世界的实体，若在时停范围内则立即定住 ----------

	@SubscribeEvent
	public void onEntityJoin(EntityJoinLevelEvent event) {
		Level level = event.getLevel();
		if (level.m_5776_() || !FrozenEntities.anyEnabled()) {
			return;
		}
		Entity entity = event.getEntity();
		MinecraftServer server = level.m_7654_();
		PauseState state = server == null ? null : TimePauseManager.getState(server);
		// The position is checked before handing off, and the area lambda lets FrozenEntities
		// check again later against the same state.
		if (state != null && state.freezes(level.m_46472_(), entity.m_20183_())) {
			FrozenEntities.onEntityJoined(level, entity,
					(lvl, ent) -> state.freezes(lvl.m_46472_(), ent.m_20183_()));
		}
	}

	// ---------- 方块邻居通知抑制 ----------

	@SubscribeEvent
	public void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
		LevelAccessor accessor = event.getLevel();
		// A LevelAccessor that is not a Level is let through untouched.
		if (!(accessor instanceof Level level) || level.m_5776_()) {
			return;
		}
		if (shouldSuppressBlockUpdate(level, event.getPos())) {
			event.setCanceled(true);
		}
	}

	// ---------- 世界 tick 级别：冻结日间时间 ----------

	@SubscribeEvent(priority = EventPriority.HIGH)
	public void onWorldTick(TickEvent.LevelTickEvent event) {
		// HIGH priority runs this before default-priority START handlers of the same event.
		if (event.phase != TickEvent.Phase.START || event.side != LogicalSide.SERVER) {
			return;
		}
		if (!TimeSlowConfig.freezeWeather()) {
			return;
		}
		PauseState state = stateOf(event.level);
		if (state == null || !state.isGlobal()) {
			return;
		}
		// 全局时停时，在主世界 tick 前把日间时间减 1，抵消本 tick 的推进（昼夜更替关闭时本 tick 不推进，不减）
		if (event.level instanceof ServerLevel sl && sl.m_46472_().equals(Level.f_46428_)
				&& sl.m_46469_().m_46207_(GameRules.f_46140_)) {
			sl.m_8615_(sl.m_46468_() - 1L);
		}
	}

	// ---------- 工具方法 ----------

	/**
	 * 取世界所属服务器上的当前时停状态；无服务器或非 Level 返回 null。
	 */
	private static PauseState stateOf(LevelAccessor accessor) {
		if (!(accessor instanceof Level level)) {
			return null;
		}
		// A level with no server yields null, the same as having no pause.
		MinecraftServer server = level.m_7654_();
		return server == null ? null : TimePauseManager.getState(server);
	}

	/**
	 * 判断指定位置的方块更新是否应被抑制（含每 tick 预算控制）。
	 *
	 * @param level 世界
	 * @param pos   方块位置
	 * @return true 表示应取消本次更新
	 */
	public static boolean shouldSuppressBlockUpdate(Level level, BlockPos pos) {
		if (!TimeSlowConfig.suppressUpdates()) {
			return false;
		}
		PauseState state = stateOf(level);
		if (state == null || !state.freezes(level.m_46472_(), pos)) {
			return false;
		}
		// Example with budget 500: the first 500 in-area calls in a tick return true, and the
		// 501st and later return false, with one warning.
		int budget = TimeSlowConfig.maxBlockUpdatesPerTick();
		// Zero or a negative budget turns suppression off entirely instead of meaning "suppress
		// all".
		if (budget <= 0) {
			// 预算不大于 0 时不抑制
			return false;
		}
		// Only positions inside the paused area reach this counter, so updates elsewhere do not
		// use up the budget.
		if (UPDATES_THIS_TICK.incrementAndGet() > budget) {
			if (!budgetExceededLogged) {
				budgetExceededLogged = true;
				LoggerFactory.getLogger("TimeSlow")
						.warn("本 tick 方块更新超过 {} 次，暂停期间暂时放行，避免服务端卡死", budget);
			}
			return false;
		}
		return true;
	}

	/**
	 * 判断指定位置的计划方块/流体 tick 是否应被时停抑制。
	 */
	public static boolean shouldSuppressScheduledTick(Level level, BlockPos pos) {
		if (!TimeSlowConfig.suppressTicks()) {
			return false;
		}
		PauseState state = stateOf(level);
		// Unlike block updates, scheduled ticks have no per-tick budget here.
		return state != null && state.freezes(level.m_46472_(), pos);
	}

	/**
	 * 本 tick 跳过的生物 tick 数（调试用）。
	 */
	public static int entitiesSkippedLastTick() {
		// Counts since the most recent server tick START, so it reads partial values when called
		// mid-tick.
		return ENTITIES_SKIPPED.get();
	}

	/**
	 * 本 tick 定住的实体数（调试用）。
	 */
	public static int entitiesHeldLastTick() {
		return ENTITIES_HELD.get();
	}
}
