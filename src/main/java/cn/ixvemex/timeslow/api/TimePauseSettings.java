/*
 * Exposes the mod's switches and limits as static getters, and each one forwards directly to
 * TimeSlowConfig. Nothing is cached here, so every call returns whatever the config holds at that
 * moment. reset() asks TimeSlowConfig to reload, and getters called afterwards see the reloaded
 * values.
 */
package cn.ixvemex.timeslow.api;

import cn.ixvemex.timeslow.config.TimeSlowConfig;

/**
 * 对外的只读开关查询入口，全部转发到 TimeSlowConfig。
 */
public final class TimePauseSettings {

    public static boolean freezeBlockLight() {
        return TimeSlowConfig.freezeBlockLight();
    }

    public static boolean freezeTextures() {
        return TimeSlowConfig.freezeTextures();
    }

    public static boolean freezeItems() {
        return TimeSlowConfig.freezeItems();
    }

    public static boolean freezeProjectiles() {
        return TimeSlowConfig.freezeProjectiles();
    }

    public static boolean freezeOtherEntities() {
        return TimeSlowConfig.freezeOtherEntities();
    }

    public static boolean freezeGravityBlocks() {
        return TimeSlowConfig.freezeGravityBlocks();
    }

    public static boolean freezeTnt() {
        return TimeSlowConfig.freezeTnt();
    }

    public static boolean freezeEndCrystals() {
        return TimeSlowConfig.freezeEndCrystals();
    }

    public static boolean accumulateAttackDamage() {
        return TimeSlowConfig.accumulateAttackDamage();
    }

    public static boolean blockNaturalSpawns() {
        return TimeSlowConfig.blockNaturalSpawns();
    }

    public static boolean pauseLightning() {
        return TimeSlowConfig.pauseLightning();
    }

    public static boolean pauseSounds() {
        return TimeSlowConfig.pauseSounds();
    }

    public static boolean freezeClockVisuals() {
        return TimeSlowConfig.freezeClockVisuals();
    }

    public static boolean freezeItemAnimation() {
        return TimeSlowConfig.freezeItemAnimation();
    }

    public static boolean shaderDimEnabled() {
        return TimeSlowConfig.shaderDimEnabled();
    }

    public static boolean freezeShaderAnimations() {
        return TimeSlowConfig.freezeShaderAnimations();
    }

    public static boolean suppressTicks() {
        return TimeSlowConfig.suppressTicks();
    }

    public static boolean suppressUpdates() {
        return TimeSlowConfig.suppressUpdates();
    }

    public static boolean freezeEntities() {
        return TimeSlowConfig.freezeEntities();
    }

    public static boolean freezeAi() {
        return TimeSlowConfig.freezeAi();
    }

    public static boolean freezeWeather() {
        return TimeSlowConfig.freezeWeather();
    }

    public static boolean freezeRain() {
        return TimeSlowConfig.freezeRain();
    }

    public static boolean freezeParticles() {
        return TimeSlowConfig.freezeParticles();
    }

    public static boolean freezeClientAnimations() {
        return TimeSlowConfig.freezeClientAnimations();
    }

    /**
     * Returned exactly as the config gives it, with no clamping or range check in this class, so
     * any bounds must come from TimeSlowConfig.
     */
    public static int maxBlockUpdatesPerTick() {
        return TimeSlowConfig.maxBlockUpdatesPerTick();
    }

    /**
     * Also passed through unchanged; zero or negative values reach callers as they are.
     */
    public static int maxPausedSeconds() {
        return TimeSlowConfig.maxPausedSeconds();
    }

    public static int defaultAreaRadius() {
        return TimeSlowConfig.defaultAreaRadius();
    }

    public static boolean debugLog() {
        return TimeSlowConfig.debugLog();
    }

    /** 重新读取配置。 */
    public static void reset() {
        // The reload is delegated whole. Since every getter reads through on each call, nothing in
        // this class needs clearing or re-reading afterwards.
        TimeSlowConfig.reload();
    }

    /**
     * Private so the class stays a holder of static getters and is never instantiated.
     */
    private TimePauseSettings() {
    }
}
