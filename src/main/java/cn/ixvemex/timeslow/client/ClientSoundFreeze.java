/*
 * Pauses the client sound engine when a pause starts and resumes it when the pause ends.
 * pausedByUs tracks ownership, so only an engine this class paused is resumed. tick pauses the
 * engine again after the game leaves its own pause, and onPlaySound drops new sounds outside the
 * mod's namespace while the engine is held.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.TimeSlowMod;
import cn.ixvemex.timeslow.config.TimeSlowConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 声音冻结：时停开始时挂起声音引擎，结束时恢复；期间拦下新播放的声音。
 * 游戏从暂停状态恢复时会重新挂起引擎。
 */
public final class ClientSoundFreeze {

    private static final Logger LOGGER = LoggerFactory.getLogger("TimeSlow");

    /** 声音引擎是否由本类挂起。 */
    private static boolean pausedByUs;
    /** 上一 tick 游戏是否处于暂停。 */
    private static boolean lastGamePaused;

    private ClientSoundFreeze() {
    }

    /** 进入时停：挂起声音引擎。 */
    public static void onEnterPause(Minecraft mc) {
        // With the setting off, pausedByUs stays false, so exit, tick and the sound filter all do
        // nothing.
        if (!TimeSlowConfig.pauseSounds()) return;
        safePause(mc);
        pausedByUs = true;
        // Starts transition tracking from the game's pause state at this moment.
        lastGamePaused = mc.m_91104_();
    }

    /** 退出时停：恢复由本类挂起的声音引擎。 */
    public static void onExitPause(Minecraft mc) {
        if (!pausedByUs) return; // 不是本类挂起的，不管
        pausedByUs = false;
        // Cleared so a later pause starts its transition tracking fresh.
        lastGamePaused = false;
        try {
            SoundManager manager = mc.m_91106_();
            if (manager != null) manager.m_120407_();
        } catch (Throwable ignored) {
            // 恢复失败时忽略
        }
    }

    /**
     * 游戏从暂停恢复时声音引擎会跟着恢复，此时重新挂起。
     */
    public static void tick(Minecraft mc) {
        if (!pausedByUs || !TimeSlowConfig.pauseSounds()) return;
        boolean gamePaused = mc.m_91104_();
        // Example: paused last tick and running now means the game just resumed, so the engine is
        // paused once more.
        if (lastGamePaused && !gamePaused) safePause(mc);
        lastGamePaused = gamePaused;
    }

    /**
     * Disconnect releases the engine exactly like the end of a pause.
     */
    public static void onDisconnected(Minecraft mc) {
        onExitPause(mc);
    }

    private static void safePause(Minecraft mc) {
        try {
            mc.m_91106_().m_120391_();
        } catch (Throwable throwable) {
            LOGGER.debug("时停：挂起声音引擎失败", throwable);
        }
    }

    /**
     * 时停期间拦下新播放的声音，指定命名空间的除外。
     */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        if (!pausedByUs || !TimeSlowConfig.pauseSounds()) return;
        if (event.getSound() == null) return;
        String ns = event.getSound().m_7904_().m_135827_();
        if (TimeSlowMod.MODID.equals(ns)) return; // 该命名空间的声音放行
        // Setting the sound to null stops it from being played.
        event.setSound(null);
    }
}
