/*
 * Exposes the client-side pause view to other mods through static pass-throughs. Pause status
 * comes from ClientPauseState and the frozen partial tick from ClientAnimationFreeze. Frozen game
 * time, frozen millis and the registry of pausable values come from ClientTimeFreeze.
 */
package cn.ixvemex.timeslow.api;

import cn.ixvemex.timeslow.client.ClientAnimationFreeze;
import cn.ixvemex.timeslow.client.ClientPauseState;
import cn.ixvemex.timeslow.client.ClientTimeFreeze;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 供其他 mod 查询客户端动画时停状态的入口（客户端侧）。
 */
public final class AnimationPauseAPI {
    /**
     * Private constructor; only the static members are meant to be used.
     */
    private AnimationPauseAPI() {}

    /** 当前是否为客户端时停状态。 */
    public static boolean isPaused() {
        return ClientPauseState.isPaused();
    }

    /** 逐 tick 动画使用的冻结 partialTick。 */
    public static float frozenPartialTick() {
        return ClientAnimationFreeze.frozenPartialTick();
    }

    /** 冻结后的世界游戏时间。 */
    public static long frozenGameTime(@Nullable Level level) {
        return ClientTimeFreeze.frozenGameTime(level);
    }

    /** 冻结后的显示毫秒。 */
    public static long frozenMillis() {
        return ClientTimeFreeze.frozenMillis();
    }

    /**
     * 注册一个需要在时停时暂停的动画状态源，
     * 通过 {@code getter} 读取、{@code setter} 写回其数值。
     */
    public static void registerPausable(Supplier<Float> getter, Consumer<Float> setter) {
        // The getter and setter are passed to ClientTimeFreeze, which reads and writes the
        // animation value through them.
        ClientTimeFreeze.registerPausable(getter, setter);
    }
}
