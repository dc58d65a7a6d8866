/*
 * Holds the client level's time still while a pause covers the player. On the first qualifying
 * tick, tick records the value of level.m_46467_() as a baseline. On each later tick it writes
 * that baseline back through a long field found by reflection, and counts the held ticks. When the
 * pause is gone, tick or onPauseEnded adds the count onto the current time in the same level, then
 * resetState clears the state. Registered getter/setter pairs are captured once and re-applied on
 * held ticks, and frozenGameTime/frozenMillis hand render code the snapshot values.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.TimeSlowMod;
import cn.ixvemex.timeslow.config.TimeSlowConfig;
import cn.ixvemex.timeslow.network.PauseSyncPacket;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

/**
 * 客户端动画时间冻结。
 *
 * <p>时停成立时，记录冻结那一瞬间的客户端 gameTime，此后每个客户端 tick 把
 * {@link ClientLevel.ClientLevelData} 里的游戏时间字段写回这个值，客户端游戏时间就不会往前走；
 * 解除时停时，把被吞掉的 pausedTicks 一次性补回。字段由反射定位，定位或写回失败时本功能停用。</p>
 */
public final class ClientTimeFreeze {

    /** 冻结标记：表示当前没有冻结，照常用真实游戏时间。 */
    private static final long NOT_FROZEN = Long.MIN_VALUE;

    /** 本次时停冻结下的客户端 gameTime 值；NOT_FROZEN 表示没有冻结。 */
    private static long frozenGameTime = NOT_FROZEN;
    /** 时停期间累计被锁住的 tick 数；解除时补回。 */
    private static long pausedTicks;
    /** 时停成立那一瞬间的客户端系统毫秒。 */
    private static long frozenMillis;
    /** 这次时停的客户端世界——世界不同时不补时间。 */
    private static ClientLevel frozenLevel;
    /** 上一 tick 是否时停中。 */
    private static boolean wasPaused;

    /** 客户端游戏时间字段（首次探测成功后缓存）；null 表示未探测/探测失败。 */
    private static Field gameTimeField;
    /** 字段探测失败标记——失败后本功能停用，不反复反射。 */
    private static boolean probeFailed;

    /** 已注册的连续量；时停捕获第一帧值并持住。 */
    private static final List<Pausable> PAUSABLES = new ArrayList<>();

    /** 一项可冻结的连续动画量：getter/setter 对。 */
    private static final class Pausable {
        final Supplier<Float> getter;
        final Consumer<Float> setter;
        /**
         * NaN means "not captured yet": freezePausables reads the getter when it sees NaN, and
         * resetState puts NaN back. A getter that itself returns NaN is therefore read again on
         * the next tick instead of being held.
         */
        float frozen = Float.NaN;
        Pausable(Supplier<Float> g, Consumer<Float> s) {
            this.getter = g;
            this.setter = s;
        }
    }

    private ClientTimeFreeze() {
    }

    /** 每个客户端 tick 调用。 */
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.f_91073_;
        // No method here clears probeFailed, so after a locate or write failure tick returns at
        // once from then on, and held ticks are no longer added back.
        if (level == null || probeFailed) return;
        boolean paused = ClientPauseState.isPaused();
        if (paused && TimeSlowConfig.freezeClientAnimations()) {
            PauseSyncPacket state = ClientPauseState.current();
            // A pause in another dimension, or one that does not freeze the player's block
            // position, skips this tick without touching the recorded baseline or the count.
            if (!state.matchesDimension(level)) return;
            if (mc.f_91074_ != null
                    && !state.freezes(level, mc.f_91074_.m_20183_()))
                return;
            // The first held tick only records the baseline, so counting starts one tick later.
            // For example, five qualifying ticks record on the first and write and count on the
            // next four, giving pausedTicks = 4.
            if (frozenGameTime == NOT_FROZEN) {
                // 时停成立的第一帧：只记录冻结基准。
                frozenGameTime = level.m_46467_();
                frozenMillis = Util.m_137550_();
                frozenLevel = level;
                return;
            }
            Field field = locateGameTimeField(level);
            if (field == null) {
                probeFailed = true;
                return;
            }
            try {
                field.setLong(level.m_6106_(), frozenGameTime);
            } catch (Throwable t) {
                // 写回失败就永久停用，避免每 tick 刷日志。
                TimeSlowMod.LOGGER.warn("\u65f6\u505c\uff1a\u5199\u56de\u5ba2\u6237\u7aef gameTime \u5931\u8d25\uff0c\u52a8\u753b\u603b\u95f8\u505c\u7528", t);
                probeFailed = true;
                return;
            }
            // The count only grows after a successful write, so it matches the number of ticks the
            // time was actually held.
            pausedTicks++;
            // Marks the pause as held, so the ticks are caught up once it ends.
            wasPaused = true;
            // Pausables are first captured here, on the first tick that writes the baseline, not
            // on the baseline tick itself.
            freezePausables();
            return;
        }
        // 未冻结：若上一 tick 处于时停，先把锁住的 tick 补回。
        if (wasPaused && frozenGameTime != NOT_FROZEN
                && level == frozenLevel) {
            Field field = locateGameTimeField(level);
            if (field != null) {
                try {
                    // Adds the held ticks to the current value. For example, time 1000 with
                    // pausedTicks 4 becomes 1004. A level other than frozenLevel gets nothing
                    // added.
                    field.setLong(level.m_6106_(), level.m_46467_() + pausedTicks);
                } catch (Throwable ignored) {
                    // 补时失败就放弃这次跳变。
                }
            }
        }
        wasPaused = paused;
        // While the pause is still on but config has animation freezing off, state is kept rather
        // than reset.
        if (!paused) {
            resetState();
        }
    }

    /** 时停结束：在同一世界内补回锁住的 tick，然后清空状态。 */
    public static void onPauseEnded(Minecraft mc) {
        ClientLevel level = mc.f_91073_;
        // If tick has already seen the pause end, resetState has cleared wasPaused, so this adds
        // nothing and the held ticks are added only once.
        if (wasPaused && frozenGameTime != NOT_FROZEN && level != null && level == frozenLevel) {
            Field field = locateGameTimeField(level);
            if (field != null) {
                try {
                    field.setLong(level.m_6106_(), level.m_46467_() + pausedTicks);
                } catch (Throwable ignored) {
                    // 补时失败就放弃这次跳变。
                }
            }
        }
        resetState();
    }

    /**
     * Leaves probeFailed, the cached field, frozenMillis and the registered pausables in place;
     * pausables are only marked for re-capture.
     */
    private static void resetState() {
        frozenGameTime = NOT_FROZEN;
        pausedTicks = 0L;
        frozenLevel = null;
        wasPaused = false;
        for (Pausable p : PAUSABLES) p.frozen = Float.NaN;
    }

    /** 客户端冻结基准 gameTime；不在时停区间时返回真实 {@code gameTime}。 */
    public static long frozenGameTime(Level level) {
        // The level argument is only checked for null, not compared with frozenLevel; a null level
        // gives 0.
        return frozenGameTime != NOT_FROZEN && level != null && ClientPauseState.isPaused()
                ? frozenGameTime : (level == null ? 0L : level.m_46467_());
    }

    /** 表面动画的系统毫秒基准：时停区间内返回成立瞬间的快照，其余为真实时间。 */
    public static long frozenMillis() {
        // frozenMillis is not cleared by resetState, but it is only returned while a baseline
        // exists.
        return frozenGameTime != NOT_FROZEN && ClientPauseState.isPaused()
                ? frozenMillis : Util.m_137550_();
    }

    /** 注册一项连续动画量，时停期间冻住其值。 */
    public static void registerPausable(Supplier<Float> get,
                                        Consumer<Float> set) {
        // Registrations are never removed, and resetState keeps them.
        PAUSABLES.add(new Pausable(get, set));
    }

    /** 清空冻结状态。 */
    public static void reset() {
        resetState();
    }

    private static void freezePausables() {
        for (Pausable p : PAUSABLES) {
            if (Float.isNaN(p.frozen)) {
                try {
                    p.frozen = p.getter.get();
                } catch (Throwable t) {
                    // A throwing getter holds 0 instead of leaving NaN, so capture is not retried
                    // every tick.
                    p.frozen = 0f;
                }
            } else {
                try {
                    p.setter.accept(p.frozen);
                } catch (Throwable ignored) {
                    // setter 出错时跳过本帧
                }
            }
        }
    }

    /** 探测 ClientLevelData 里 long 型游戏时间字段；首次成功后缓存。 */
    private static Field locateGameTimeField(ClientLevel level) {
        // A cached field is reused without re-running the write test below.
        if (gameTimeField != null) return gameTimeField;
        try {
            Class<?> cls = ClientLevel.ClientLevelData.class;
            Object data = level.m_6106_();
            if (!cls.isInstance(data)) {
                probeFailed = true;
                return null;
            }
            Field found = null;
            // The first non-static long field found is taken; getDeclaredFields gives no fixed
            // order, which is why the write test below confirms the choice.
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                if (f.getType() == long.class) { found = f; break; }
            }
            if (found == null) { probeFailed = true; return null; }
            found.setAccessible(true);
            // 写入测试：改一下值，看 gameTime 是否跟着变，再还原。
            long original = found.getLong(data);
            // For example, original 1000 is set to 999, the level must then report 999, and 1000
            // is restored before the result is checked.
            found.setLong(data, original - 1L);
            boolean ok = level.m_46467_() == original - 1L;
            found.setLong(data, original);
            if (ok) {
                gameTimeField = found;
                return found;
            }
            TimeSlowMod.LOGGER.warn("\u65f6\u505c\uff1a\u5199\u6d4b\u8bd5\u6ca1\u786e\u8ba4\u5ba2\u6237\u7aef gameTime \u5b57\u6bb5\uff0c\u52a8\u753b\u603b\u95f8\u505c\u7528");
        } catch (Throwable t) {
            TimeSlowMod.LOGGER.warn("\u65f6\u505c\uff1a\u5b9a\u4f4d\u5ba2\u6237\u7aef gameTime \u5b57\u6bb5\u5931\u8d25\uff0c\u52a8\u753b\u603b\u95f8\u505c\u7528", t);
        }
        // Reached both when the write test does not confirm the field and when reflection throws.
        probeFailed = true;
        return null;
    }
}
