/*
 * Holds shader-loader animation clocks still during a pause. At the start of each render tick,
 * shouldFreeze decides whether a freeze applies. On the first frame that qualifies, begin probes
 * the loader classes once and takes base values. pin then writes those values back: shallow at
 * frame start, deep at each render level stage. Any reflection failure goes through giveUp, which
 * turns the feature off for good while the other time-stop effects keep running.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.TimeSlowMod;
import cn.ixvemex.timeslow.config.TimeSlowConfig;
import cn.ixvemex.timeslow.network.PauseSyncPacket;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 光影动画时钟定格：时停期间通过反射把 Iris/Oculus 的 {@code SystemTimeUniforms} 计时器
 * （{@code frameTimeCounter}、{@code lastFrameTime}、帧计数 {@code count}）以及
 * {@code CapturedRenderingState} 的 {@code cloudTime} 钉在进入时的值。
 * 找不到这些字段时本项自动停用，其余时停功能不受影响。
 */
public final class ClientShaderFreeze {

    /** 依次尝试的包名。 */
    private static final String[] IRIS_PACKAGES = {
            "net.irisshaders.iris",
            "net.coderbot.iris"
    };

    /**
     * Appended to each package name tried.
     */
    private static final String SYSTEM_TIME = ".uniforms.SystemTimeUniforms";
    private static final String CAPTURED_STATE = ".uniforms.CapturedRenderingState";

    /** 探测结果。 */
    private static Object timer;          // SystemTimeUniforms.TIMER
    private static Object counter;        // SystemTimeUniforms.COUNTER
    private static Object capturedState;  // CapturedRenderingState.INSTANCE
    private static Field frameTimeCounterField;
    private static Field lastFrameTimeField;
    private static Field countField;
    private static Field cloudTimeField;
    /**
     * Once true, probe never runs again; giveUp also sets it, so a failed feature is never probed
     * again.
     */
    private static boolean probed;
    private static boolean supported;
    /** 探测命中的包名。 */
    private static String loaderName = "";
    /**
     * Keeps the no-loader info message to one log line.
     */
    private static boolean announced;

    /** 当前冻结状态与基准值。 */
    private static boolean active;
    /**
     * Compared by identity so a world change drops the old base values.
     */
    private static ClientLevel activeLevel;
    private static float frozenFrameTimeCounter;
    private static float frozenLastFrameTime;
    private static float frozenCloudTime;
    private static int frozenCount;

    private ClientShaderFreeze() {
    }

    /**
     * 结束冻结，下次需要时重新取基准。
     */
    public static void reset() {
        active = false;
        activeLevel = null;
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Pinning at START puts the frozen values in place before the frame is drawn.
        if (event.phase != TickEvent.Phase.START) return;
        Minecraft mc = Minecraft.m_91087_();
        if (!shouldFreeze(mc)) {
            reset();
            return;
        }
        // 换了世界就丢弃旧基准
        if (active && activeLevel != mc.f_91073_) reset();
        if (!active && !begin(mc)) return;
        pin(false);   // 帧开始时只钉计时器和帧计数
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Fires once for each render stage of a frame, so the deep values are written back again
        // before every stage.
        if (!active) return;
        pin(true);
    }

    /** 时停中且玩家所在区块受影响时才冻结。 */
    private static boolean shouldFreeze(Minecraft mc) {
        // Block coordinates shifted right by 4 give chunk coordinates, rounding toward negative
        // infinity: x = 17 gives chunk 1, x = -1 gives chunk -1.
        if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) return false;
        if (!TimeSlowConfig.freezeShaderAnimations()) return false;
        PauseSyncPacket pause = ClientPauseState.current();
        return pause.paused()
                && pause.showsOnScreen(mc.f_91073_,
                mc.f_91074_.m_20183_().m_123341_() >> 4, mc.f_91074_.m_20183_().m_123343_() >> 4);
    }

    /** 探测成功就抓取冻结基准；失败则本项停用。 */
    private static boolean begin(Minecraft mc) {
        probe();
        if (!supported) {
            announceOnce();
            return false;
        }
        try {
            frozenFrameTimeCounter = frameTimeCounterField.getFloat(timer);
            frozenLastFrameTime = lastFrameTimeField.getFloat(timer);
            frozenCount = countField.getInt(counter);
            // The 0 is never written anywhere, because pin skips cloudTime when its field is null.
            frozenCloudTime = cloudTimeField == null ? 0f : cloudTimeField.getFloat(capturedState);
            // Set only after every read has succeeded, so pin never runs on a partial snapshot.
            active = true;
            activeLevel = mc.f_91073_;
            if (TimeSlowConfig.debugLog()) {
                TimeSlowMod.LOGGER.info("时停：已钉住光影动画时钟（{}），frameTimeCounter={} frameCounter={} cloudTime={}",
                        loaderName, frozenFrameTimeCounter, frozenCount, frozenCloudTime);
            }
            return true;
        } catch (Throwable e) {
            giveUp(e);
            return false;
        }
    }

    /**
     * 把基准值写回：shallow 只改 {@code frameTimeCounter}/{@code count}，
     * deep 还钉上 {@code lastFrameTime} 和 {@code cloudTime}。
     */
    private static void pin(boolean deep) {
        // Reached only while active, which begin sets only after a successful probe, so the
        // required fields are non-null here.
        try {
            frameTimeCounterField.setFloat(timer, frozenFrameTimeCounter);
            countField.setInt(counter, frozenCount);
            if (deep) {
                lastFrameTimeField.setFloat(timer, frozenLastFrameTime);
                if (cloudTimeField != null) cloudTimeField.setFloat(capturedState, frozenCloudTime);
            }
        } catch (Throwable e) {
            giveUp(e);
        }
    }

    /** 反射失败：本项停用（其余时停功能照常）并记一条警告。 */
    private static void giveUp(Throwable cause) {
        // Clearing active through reset stops onRenderLevelStage from calling pin again.
        supported = false;
        probed = true;
        reset();
        TimeSlowMod.LOGGER.warn("时停：钉光影动画时钟失败，这项冻结已停用（其余时停功能不受影响）", cause);
    }

    /** 按包名依次探测字段，只探测一次；命中第一个可用的就停。 */
    private static synchronized void probe() {
        // Synchronized with the probed check so the probe runs at most once. The first package
        // whose TIMER and COUNTER objects carry all three required fields wins; a missing class
        // throws and moves the loop on.
        if (probed) return;
        for (String base : IRIS_PACKAGES) {
            try {
                Class<?> systemTime = Class.forName(base + SYSTEM_TIME);
                Object timerInstance = systemTime.getDeclaredField("TIMER").get(null);
                Object countInstance = systemTime.getDeclaredField("COUNTER").get(null);
                Field ftc = findField(timerInstance.getClass(), "frameTimeCounter");
                Field lft = findField(timerInstance.getClass(), "lastFrameTime");
                Field count = findField(countInstance.getClass(), "count");
                if (ftc == null || lft == null || count == null) continue; // 字段对不上，换下一个包
                Object state = null;
                Field ct = null;
                try { // cloudTime 可选
                    Class<?> captured = Class.forName(base + CAPTURED_STATE);
                    state = captured.getDeclaredField("INSTANCE").get(null);
                    ct = findField(captured, "cloudTime");
                } catch (Throwable ignore) {
                    // 缺失只跳过 cloudTime，主字段不受影响
                    state = null;
                    ct = null;
                }
                // Results are stored only after every required field has been found, so a partial
                // match never leaves half-filled state.
                timer = timerInstance;
                counter = countInstance;
                frameTimeCounterField = ftc;
                lastFrameTimeField = lft;
                countField = count;
                capturedState = state;
                cloudTimeField = ct;
                supported = true;
                loaderName = base;
                break;
            } catch (Throwable ignore) {
                // 此包不存在，换下一个
            }
        }
        probed = true;
    }

    /** 沿继承链查找字段并设为可访问，找不到返回 null。 */
    private static Field findField(Class<?> root, String name) {
        // Walks up the superclass chain, because a field may be declared on a parent of the
        // runtime class.
        for (Class<?> c = root; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignore) {  // 当前类没有，往父类找
            }
        }
        return null;
    }

    private static void announceOnce() {
        if (announced) return;
        announced = true;
        TimeSlowMod.LOGGER.info("时停：没找到 Iris/Oculus 的光影动画时钟，本项自动跳过"
                + "（没开光影、或用的是别的光影加载器时这是正常的）");
    }

    /** 调试用的状态摘要。 */
    public static String debugSummary() {
        // Tells apart never probed, probed without a match, available and currently frozen.
        if (!supported) return probed ? "未找到 Iris/Oculus 的光影时间变量" : "还没探测过光影加载器";
        return loaderName + (active
                ? " 已冻结：frameTimeCounter=" + frozenFrameTimeCounter + " frameCounter=" + frozenCount
                : " 可用，当前未处于时停");
    }
}
