/*
 * Replaces the vanilla item property functions for the clock's time and both compasses' angle with
 * wrappers that remember the last value computed for each seed. While the config switch is on and
 * a pause covers the level's dimension, a wrapper returns the remembered value, so the needle
 * holds still; otherwise it computes and records as usual. If a lookup or registration fails, the
 * failure is only logged and that item stays unwrapped.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.config.TimeSlowConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 暂停时定格时钟和指南针的指针：包装原版的物品属性函数，冻结期间返回缓存值。
 */
public final class ClientItemTimeFreeze {

    private static final Logger LOGGER =
            LoggerFactory.getLogger("TimeSlow");

    private static final ResourceLocation KEY_TIME =
            new ResourceLocation("time");
    private static final ResourceLocation KEY_ANGLE =
            new ResourceLocation("angle");

    private static boolean installed;

    private ClientItemTimeFreeze() {
    }

    /** 只安装一次。 */
    public static void install() {
        // The flag is set before wrapping, so a failure inside wrap is never retried by a later
        // install call.
        if (installed) return;
        installed = true;

        wrap("clock", Items.f_42524_, KEY_TIME);
        wrap("compass", Items.f_42522_, KEY_ANGLE);
        wrap("recovery_compass", Items.f_220211_, KEY_ANGLE);
    }

    /** 用按 seed 缓存的包装替换原属性函数：未冻结时照常计算并记下，冻结时返回记下的值。 */
    private static void wrap(String itemName, Item item, ResourceLocation key) {
        ItemPropertyFunction orig;
        try {
            orig = ItemProperties.m_117829_(item, key);
        } catch (Throwable t) {
            LOGGER.warn("时停：读取 {} 的属性函数失败，该物品指针定格停用", itemName, t);
            return;
        }
        if (orig == null) {
            LOGGER.warn("时停：原版没有注册 {} 的属性函数，跳过", itemName);
            return;
        }
        // Each wrapped item gets its own cache, captured by its lambda, never cleared, and keyed
        // by seed so each seed keeps its own needle value.
        Map<Integer, Float> cache = new HashMap<>();
        try {
            ItemProperties.register(item, key, (stack, level, entity, seed) -> {
                if (!isFrozen(level)) {
                    float v = orig.m_141951_(stack, level, entity, seed);
                    cache.put(seed, v);
                    return v;
                }
                // If this seed has no cached value, it is computed once and stored. The first
                // frozen read of a new seed therefore fixes the value that then stays.
                Float c = cache.get(seed);
                if (c != null) return c;
                float v = orig.m_141951_(stack, level, entity, seed);
                cache.put(seed, v);
                return v;
            });
        } catch (Throwable t) {
            LOGGER.warn("时停：包装 {} 的属性函数失败，该物品指针定格停用", itemName, t);
        }
    }

    private static boolean isFrozen(ClientLevel level) {
        // The switch is checked on every call, so turning it off releases the needles right away,
        // even mid-pause.
        return TimeSlowConfig.freezeClockVisuals()
                && level != null && ClientPauseState.isPaused()
                && ClientPauseState.current().matchesDimension(level);
    }
}
