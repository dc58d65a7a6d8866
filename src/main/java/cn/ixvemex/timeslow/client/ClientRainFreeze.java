/*
 * Pins the level renderer's tick counter, which rain animation is drawn from, at the value it had
 * on the first paused tick. ClientPauseEvents calls tick each client tick and reset on every edge.
 * The counter field is found by reflection on first need; if that fails or a write fails,
 * probeFailed turns the effect off.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.TimeSlowMod;
import cn.ixvemex.timeslow.config.TimeSlowConfig;
import cn.ixvemex.timeslow.network.PauseSyncPacket;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

/**
 * 雨滴定格：时停期间把 {@link LevelRenderer} 的渲染计数器钉在进入时的值，雨滴就不再下落。
 * 计数器字段靠反射试拨定位，定位或写回失败时本特效停用。
 */
public final class ClientRainFreeze {

    /**
     * Sentinel meaning no base value has been captured yet.
     */
    private static final int NOT_FROZEN = Integer.MIN_VALUE;
    private static int frozenTicks = NOT_FROZEN;
    private static Field ticksField;
    /**
     * Nothing in this class clears it, so once set the effect stays off for the rest of the
     * process.
     */
    private static boolean probeFailed;

    private ClientRainFreeze() {
    }

    public static void tick(Minecraft mc) {
        if (probeFailed || mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91060_ == null) return;
        // Runs when either the rain setting or the client animation setting is on.
        if (!ClientPauseState.isPaused()
                || !(TimeSlowConfig.freezeRain() || TimeSlowConfig.freezeClientAnimations())) {
            return;
        }
        PauseSyncPacket pause = ClientPauseState.current();
        // Only pins while the local player stands in the frozen region of the matching dimension;
        // elsewhere the counter runs and the stored base value is kept.
        if (!pause.matchesDimension(mc.f_91073_) || !pause.freezes(mc.f_91073_, mc.f_91074_.m_20183_())) {
            return;
        }

        LevelRenderer renderer = mc.f_91060_;
        int now = renderer.getTicks();
        if (frozenTicks == NOT_FROZEN) { // 刚进入时停：记下当前值作为定格基准
            frozenTicks = now;
            return;
        }
        if (now == frozenTicks) return; // 计数器没动，不必写回

        // The field is located lazily, only once a write is actually needed.
        Field field = locateTicksField(renderer);
        if (field == null) {
            probeFailed = true;
            return;
        }
        try {
            field.setInt(renderer, frozenTicks);
        } catch (Throwable throwable) { // 写回失败：记一笔并停用该特效
            TimeSlowMod.LOGGER.warn("时停：雨滴定格写回渲染计数器失败，该特效停用", throwable);
            probeFailed = true;
        }
    }

    /**
     * 清除定格基准，下次进入时停时重新取值。
     */
    public static void reset() {
        frozenTicks = NOT_FROZEN;
    }

    /**
     * 定位渲染计数器字段：先验证缓存的字段，失效则逐个试拨非静态 int 字段，
     * 改动后 {@code getTicks()} 跟着变的就是计数器。
     */
    private static Field locateTicksField(LevelRenderer renderer) {
        // The cached field is reused only while its value still equals getTicks().
        if (ticksField != null) {
            try {
                if (ticksField.getInt(renderer) == renderer.getTicks()) return ticksField; // 命中
            } catch (Throwable ignore) {
                // 缓存失效，重新查找
            }
        }
        try {
            int current = renderer.getTicks();
            // Example: with getTicks() at 500, a field holding 500 is set to 499; if getTicks()
            // now reads 499 that field is the counter, otherwise it is put back to 500 and the
            // search moves on.
            for (Field field : LevelRenderer.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) continue;
                field.setAccessible(true);
                if (field.getInt(renderer) != current) continue;
                field.setInt(renderer, current - 1);   // 试拨
                boolean moved = renderer.getTicks() == current - 1;
                field.setInt(renderer, current);       // 归位
                if (moved) {
                    ticksField = field;
                    return ticksField;
                }
            }
            TimeSlowMod.LOGGER.warn("时停：没定位到渲染计数器，雨滴定格停用");
        } catch (Throwable throwable) {
            TimeSlowMod.LOGGER.warn("时停：定位渲染计数器失败，雨滴定格停用", throwable);
        }
        return null;
    }
}
