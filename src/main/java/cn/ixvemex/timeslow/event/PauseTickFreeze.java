/*
 * Keeps scheduled block and fluid ticks of paused areas out of each level's live LevelTicks queues
 * and puts them back afterwards with the delay they had left. onStarted makes a Queues entry in
 * ACTIVE for each affected dimension, records the game time and captures once. onLevelTickEnd
 * repeats the capture only for dimensions that have an entry, and onEnded removes the entry and
 * reflows its ticks into the live queues. A capture offers live ticks to a Shadow, which rebases
 * their trigger time to the pause start and sets aside any beyond the cap. It then clears the box
 * from the live queue and re-adds the set-aside ticks.
 */
package cn.ixvemex.timeslow.event;

import cn.ixvemex.timeslow.api.PauseState;
import cn.ixvemex.timeslow.config.TimeSlowConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.util.profiling.metrics.MetricCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 时停期间暂停计划方块/流体 tick。
 *
 * <p>时停开始时，把受影响范围内的计划 tick 从世界的活动队列搬进影子队列；时停期间每个世界 tick 结束时
 * 继续搬运新出现的计划 tick；时停解除时按原有的剩余延时放回活动队列，所在区块已卸载的只能丢弃。
 *
 * <p>影子队列含上限 {@link #SHADOW_CAP}（防内存失控），满后暂停搬运。
 */
public final class PauseTickFreeze {

	private static final Logger LOGGER = LoggerFactory.getLogger("TimeSlow");

	/** 全局时停时以玩家为中心的区块半径。 */
	private static final int GLOBAL_CHUNK_RADIUS = 32;

	/** 内存防护：影子队列总数达到此值后暂停搬运并留一次警告。 */
	private static final int SHADOW_CAP = 200_000;

	/** 捕获范围的底边 Y。 */
	private static final int Y_FLOOR = -2_000_000_000;

	/** 捕获范围的顶边 Y。 */
	private static final int Y_CEIL = 2_000_000_000;

	/** 影子计划队列：只收存计划 tick，不自行执行。 */
	private static final class Shadow<T> extends LevelTicks<T> {

		/** 捕获到的计划 tick，时停解除时放回活表。 */
		final List<ScheduledTick<T>> stored = new ArrayList<>();

		/** Ticks refused at the cap; captureTick hands them back to the live queue after its clear. */
		final List<ScheduledTick<T>> refused = new ArrayList<>();

		/**
		 * Built with an always-true predicate and the no-op profiler, since it only stores ticks.
		 */
		Shadow() {
			super(t -> true, NoopProfiler.SUPPLIER);
		}

		/** Game ticks between the pause start and this capture, taken off each tick's trigger time. */
		long sincePauseStart;

		/**
		 * Example: pause captured at game time 1000 and this capture at 1100 give sincePauseStart
		 * 100; a tick due at 1105 is stored as 1005, and reflow later restores it 5 ticks after
		 * the end.
		 */
		@Override
		public void m_183393_(ScheduledTick<T> tick) {
			// Ticks offered once the shadow holds SHADOW_CAP entries are set aside to stay live, not queued.
			if (this.stored.size() < PauseTickFreeze.SHADOW_CAP) {
				// Stored as if taken at the pause start, so it comes back with the delay it had left.
				this.stored.add(new ScheduledTick<>(tick.f_193376_(), tick.f_193377_(),
						tick.f_193378_() - this.sincePauseStart, tick.f_193379_(), tick.f_193380_()));
			} else {
				// Refused ticks are kept in arrival order until captureTick offers them back to
				// the live queue.
				this.refused.add(tick);
			}
		}

		/**
		 * Sorting first lets the loop stop at the first tick due after gameTime. Example: with due
		 * times 5, 7, 12, gameTime 10 and maxTicks 1, only the tick due at 5 is passed to the
		 * consumer and removed.
		 */
		public void m_193225_(long gameTime, int maxTicks, BiConsumer<BlockPos, T> consumer) {
			this.stored.sort(PauseTickFreeze.ORDER);
			int taken = 0;
			Iterator<ScheduledTick<T>> iterator = this.stored.iterator();
			while (iterator.hasNext()) {
				ScheduledTick<T> tick = iterator.next();
				if (taken >= maxTicks || tick.f_193378_() > gameTime) {
					break;
				}
				consumer.accept(tick.f_193377_(), tick.f_193376_());
				iterator.remove();
				taken++;
			}
		}

		@Override
		public void m_193234_(BoundingBox box) {
			// Removal uses the inclusive three-axis test in inBox.
			this.stored.removeIf(tick -> PauseTickFreeze.inBox(box, tick.f_193377_()));
		}

		public void m_193242_(BoundingBox box, Vec3i offset) {
		}

		/**
		 * Linear scan of stored, so its cost grows with the number of captured ticks.
		 */
		public boolean m_183582_(BlockPos pos, T type) {
			for (ScheduledTick<T> tick : this.stored) {
				if (tick.f_193377_().equals(pos) && tick.f_193376_().equals(type)) {
					return true;
				}
			}
			return false;
		}

		public boolean m_183588_(BlockPos pos, T type) {
			return this.m_183582_(pos, type);
		}

		public int m_183574_() {
			return this.stored.size();
		}

		void dropAll() {
			this.stored.clear();
		}
	}

	/** 按触发时刻排序，相同时按子 tick 顺序。 */
	private static final Comparator<ScheduledTick<?>> ORDER = (left, right) -> {
		int byTime = Long.compare(left.f_193378_(), right.f_193378_());
		return byTime != 0 ? byTime : Long.compare(left.f_193380_(), right.f_193380_());
	};

	/** 单个维度的方块与流体影子队列。 */
	private static final class Queues {
		final Shadow<Block> blocks = new Shadow<>();
		final Shadow<Fluid> fluids = new Shadow<>();
		/**
		 * Game time at onStarted; the base for both sincePauseStart and the reflow delays.
		 */
		long capturedAt;
		/**
		 * Belongs to this Queues object, so a new pause warns again.
		 */
		boolean capWarned;
	}

	/**
	 * A key being present means this dimension's ticks are being held; isActive reads only that.
	 */
	private static final Map<ResourceKey<Level>, Queues> ACTIVE = new ConcurrentHashMap<>();

	private PauseTickFreeze() {
	}

	public static boolean isActive(ResourceKey<Level> dim) {
		return ACTIVE.containsKey(dim);
	}

	public static void onStarted(MinecraftServer server, PauseState state) {
		// With the option off no entry is made, so onLevelTickEnd and onEnded do nothing for this
		// pause.
		if (!TimeSlowConfig.suppressTicks()) {
			return;
		}
		for (ServerLevel level : server.m_129785_()) {
			if (!state.affectsDimension(level.m_46472_())) {
				continue;
			}
			Queues queues = new Queues();
			queues.capturedAt = level.m_46467_();
			// put replaces any Queues already held for the dimension.
			ACTIVE.put(level.m_46472_(), queues);
			captureTick(level, state, queues);
		}
	}

	public static void onLevelTickEnd(ServerLevel level, PauseState state) {
		Queues queues = ACTIVE.get(level.m_46472_());
		if (queues == null) {
			return;
		}
		captureTick(level, state, queues);
	}

	public static void onEnded(ServerLevel level) {
		// Removing first means later tick-end calls find no entry and stop capturing.
		Queues queues = ACTIVE.remove(level.m_46472_());
		if (queues == null) {
			return;
		}
		long now = level.m_46467_();
		long base = queues.capturedAt;
		int dropped = 0;
		// Blocks and fluids reflow into their own live queues, and each shadow is emptied
		// afterwards.
		dropped += reflow(level, level.m_183326_(), queues.blocks.stored, now, base);
		queues.blocks.dropAll();
		dropped += reflow(level, level.m_183324_(), queues.fluids.stored, now, base);
		queues.fluids.dropAll();
		if (dropped > 0) {
			LOGGER.warn("时停解除：{} 维度有 {} 条计划刻所在区块已卸载，只能放弃还原",
					level.m_46472_().m_135782_(), dropped);
		}
	}

	public static void clearAll() {
		// Drops every held tick without reflowing it into any live queue.
		ACTIVE.clear();
	}

	/** 把范围内的计划 tick 从活动队列复制进影子队列，再从活动队列清掉。 */
	private static void captureTick(ServerLevel level, PauseState state, Queues queues) {
		// The cap is checked once per call. Within a call, each queue's own cap refuses any excess,
		// which goes back to the live queue.
		if (overCap(queues)) {
			return;
		}
		// Set before any offers in this call, so every tick stored now is rebased by the same
		// offset.
		queues.blocks.sincePauseStart = level.m_46467_() - queues.capturedAt;
		queues.fluids.sincePauseStart = queues.blocks.sincePauseStart;
		List<BoundingBox> boxes = scanBoxes(level, state);
		for (BoundingBox box : boxes) {
			// Copying comes before clearing within each box; reversed, the ticks would be removed
			// before the shadow saw them. With overlapping player boxes, a later box finds those
			// ticks already gone.
			queues.blocks.m_264560_(level.m_183326_(), box, Vec3i.f_123288_);
			level.m_183326_().m_193234_(box);
			queues.fluids.m_264560_(level.m_183324_(), box, Vec3i.f_123288_);
			level.m_183324_().m_193234_(box);
		}
		// Refused ticks were offered but then cleared from the live queue with their box, so they
		// are re-added to stay scheduled.
		queues.blocks.refused.forEach(level.m_183326_()::m_183393_);
		queues.blocks.refused.clear();
		queues.fluids.refused.forEach(level.m_183324_()::m_183393_);
		queues.fluids.refused.clear();
	}

	private static boolean overCap(Queues queues) {
		// The cap counts both queues together, while each Shadow checks only its own list.
		// Example: 150,000 block ticks plus 60,000 fluid ticks is over the cap, and capture is
		// skipped.
		int size = queues.blocks.m_183574_() + queues.fluids.m_183574_();
		if (size < SHADOW_CAP) {
			return false;
		}
		if (!queues.capWarned) {
			queues.capWarned = true;
			LOGGER.warn("时停：计划刻影子队列已达上限 {}，本维度暂缓继续搬运（解除时停后可能集中结算）", SHADOW_CAP);
		}
		return true;
	}

	/** 全局时停取每个玩家周围的范围，区域时停取区域本身（Y 方向不限）。 */
	private static List<BoundingBox> scanBoxes(ServerLevel level, PauseState state) {
		List<BoundingBox> boxes = new ArrayList<>();
		// Example: a player at x=100, z=-40 gives X from -428 to 628 and Z from -568 to 488,
		// spanning the whole Y range.
		if (state.isGlobal()) {
			for (ServerPlayer player : level.m_8795_(p -> true)) {
				BlockPos center = player.m_20183_();
				// 33 个区块宽度的方块数
				int reach = 528;
				boxes.add(new BoundingBox(center.m_123341_() - reach, Y_FLOOR, center.m_123343_() - reach,
						center.m_123341_() + reach, Y_CEIL, center.m_123343_() + reach));
			}
		} else {
			// Only X and Z come from the state's corners; Y is replaced by the floor and ceiling.
			BlockPos min = state.minCorner();
			BlockPos max = state.maxCorner();
			boxes.add(new BoundingBox(min.m_123341_(), Y_FLOOR, min.m_123343_(), max.m_123341_(), Y_CEIL,
					max.m_123343_()));
		}
		return boxes;
	}

	/** 按剩余延时把影子队列放回活动队列，返回因区块未加载而丢弃的条数。 */
	private static <T> int reflow(ServerLevel level, LevelTicks<T> live, List<ScheduledTick<T>> shadow, long now,
			long base) {
		// Sorting re-adds ticks in trigger-time and sub-tick order.
		shadow.sort(ORDER);
		int dropped = 0;
		for (ScheduledTick<T> tick : shadow) {
			ChunkPos chunk = new ChunkPos(tick.f_193377_());
			// Ticks in chunks that fail this check are counted as dropped and not re-added.
			if (!level.m_7726_().m_5563_(chunk.f_45578_, chunk.f_45579_)) {
				dropped++;
				continue;
			}
			// Stored times were rebased to the pause start, so this gives the delay left at
			// capture; the minimum of 1 keeps a restored tick from landing at or before now.
			long delay = Math.max(1L, tick.f_193378_() - base);
			live.m_183393_(new ScheduledTick<>(tick.f_193376_(), tick.f_193377_(), now + delay, tick.f_193379_(),
					tick.f_193380_()));
		}
		return dropped;
	}

	private static boolean inBox(BoundingBox box, BlockPos pos) {
		return box.m_162395_() <= pos.m_123341_() && pos.m_123341_() <= box.m_162399_()
				&& box.m_162396_() <= pos.m_123342_() && pos.m_123342_() <= box.m_162400_()
				&& box.m_162398_() <= pos.m_123343_() && pos.m_123343_() <= box.m_162401_();
	}

	/** 影子队列用的空 profiler。 */
	private static final class NoopProfiler implements ProfilerFiller {
		/**
		 * One shared instance; every method ignores its arguments.
		 */
		static final NoopProfiler INSTANCE = new NoopProfiler();
		static final Supplier<ProfilerFiller> SUPPLIER = () -> NoopProfiler.INSTANCE;

		public void m_7242_() {
		}

		public void m_7241_() {
		}

		public void m_6180_(String name) {
		}

		public void m_6521_(Supplier<String> nameSupplier) {
		}

		public void m_7238_() {
		}

		public void m_6182_(String name) {
		}

		public void m_6523_(Supplier<String> nameSupplier) {
		}

		public void m_142259_(MetricCategory category) {
		}

		public void m_183275_(String name, int amount) {
		}

		public void m_183536_(Supplier<String> nameSupplier, int amount) {
		}
	}
}
