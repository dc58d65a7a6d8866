/*
 * Mounts the time_stop.json post-processing chain while the player's position shows an active
 * pause, and removes it otherwise. tick compares wanted() with the last result and calls open or
 * close. open loads the chain, adds two rewind-shader passes (screen to the swap buffer, then
 * back) and stores the chain. onRenderLevelStage then raises one shared time value on both passes.
 * Ownership is checked by comparing the renderer's current chain with the stored one, and a failed
 * open sets giveUp until wanted() changes.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.TimeSlowMod;
import cn.ixvemex.timeslow.config.TimeSlowConfig;
import cn.ixvemex.timeslow.network.PauseSyncPacket;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 客户端后处理：时停时挂载 time_stop.json 后处理链。
 *
 * <p>额外追加两趟 rewind pass：rewindToSwap 把屏幕画到 swap 缓冲区，rewindToScreen
 * 再把 swap 画回屏幕。time uniform 在 AFTER_PARTICLES 阶段每帧推进。</p>
 */
public final class TimeStopShader {

    private static final ResourceLocation CHAIN_JSON =
            new ResourceLocation(TimeSlowMod.MODID, "shaders/post/time_stop.json");
    /** 追加的 pass 所用的着色器名。 */
    private static final String REWIND_PASS = "minecraft:rewind";
    /** time_stop.json 里的中转缓冲区名。 */
    private static final String SWAP_TARGET = "swap";

    /** 每帧 time uniform 的增量。 */
    private static final float TIME_STEP_PER_FRAME = 0.02F;

    private static PostChain chain;
    private static PostPass rewindToSwap;
    private static PostPass rewindToScreen;
    /** rewind pass 的 time uniform 累加器，每帧前进。 */
    private static float time;

    private static boolean wasNeeded;
    private static boolean giveUp;

    private TimeStopShader() {
    }

    /** 客户端 tick：维护后处理特效的挂载与卸载。 */
    public static void tick(Minecraft mc) {
        // Without a level, reset also shuts down the chain if it is still the one mounted here.
        if (mc == null || mc.f_91073_ == null) { reset(mc); return; }
        boolean needed = wanted(mc);
        // Clearing giveUp on each change allows one new attempt per change. For example, a failed
        // open stays given up until the pause stops showing, then retries on the next pause.
        if (needed != wasNeeded) { wasNeeded = needed; giveUp = false; }
        // 特效槽位已被别的后处理占用，放弃对旧链的引用。
        if (chain != null && mc.f_91063_.m_109149_() != chain) {
            chain = null;
            rewindToSwap = null;
            rewindToScreen = null;
        }
        if (needed) {
            if (chain == null && !giveUp) open(mc);
        } else if (chain != null) {
            close(mc);
        }
    }

    /** 卸下本类挂载的特效并清空全部状态。 */
    public static void reset(Minecraft mc) {
        wasNeeded = false;
        giveUp = false;
        time = 0.0F;
        shutdownOwnEffect(mc);
        chain = null;
        rewindToSwap = null;
        rewindToScreen = null;
    }

    /** 在 AFTER_PARTICLES 阶段推进 time uniform。 */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (rewindToSwap == null) return;
        // Filtering to one stage keeps time from rising on every render stage event. At 0.02 per
        // call, 50 calls reach 1.0.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        time += TIME_STEP_PER_FRAME;
        rewindToSwap.m_110074_().m_108960_("time").m_5985_(time);
        rewindToScreen.m_110074_().m_108960_("time").m_5985_(time);
    }

    private static boolean wanted(Minecraft mc) {
        if (!TimeSlowConfig.shaderDimEnabled()) return false;
        PauseSyncPacket st = ClientPauseState.current();
        if (!st.paused() || mc.f_91074_ == null) return false;
        // The shift turns block coordinates into chunk coordinates and rounds toward negative
        // infinity. For example, x 37 gives 2 and x -1 gives -1.
        return st.showsOnScreen(mc.f_91073_, mc.f_91074_.m_20183_().m_123341_() >> 4,
                mc.f_91074_.m_20183_().m_123343_() >> 4);
    }

    private static void open(Minecraft mc) {
        mc.f_91063_.m_109128_(CHAIN_JSON);
        // The chain is read back from the renderer after loading; a null result means loading did
        // not produce one.
        PostChain loaded = mc.f_91063_.m_109149_();
        if (loaded == null) {
            TimeSlowMod.LOGGER.warn("\u65f6\u505c\u7740\u8272\u5668\u94fe\u6ca1\u5efa\u8d77\u6765\uff1a{}", CHAIN_JSON);
            giveUp = true;
            return;
        }
        RenderTarget screen = mc.m_91385_();
        RenderTarget swap = loaded.m_110036_(SWAP_TARGET);
        if (swap == null) {
            TimeSlowMod.LOGGER.warn("\u65f6\u505c\u7740\u8272\u5668\u94fe\u91cc\u627e\u4e0d\u5230 swap \u7f13\u51b2\u533a");
            mc.f_91063_.m_109086_();
            giveUp = true;
            return;
        }

        try {
            // Each new open restarts the time uniform from 0.
            time = 0.0F;
            rewindToSwap = loaded.m_110042_(REWIND_PASS, screen, swap);
            rewindToScreen = loaded.m_110042_(REWIND_PASS, swap, screen);
            loaded.m_110025_(screen.f_83915_, screen.f_83916_);
            // chain is stored only after both passes and the setup call succeed, so an exception
            // leaves it null and the catch block cleans up.
            chain = loaded;
            if (TimeSlowConfig.debugLog()) {
                TimeSlowMod.LOGGER.info("\u65f6\u505c\u7740\u8272\u5668\u5df2\u6302\u8f7d\uff08MegaTimeStop \u539f\u7248\u7740\u8272\u5668\uff09\uff1a\u7f13\u51b2\u533a {}x{}",
                        screen.f_83915_, screen.f_83916_);
            }
        } catch (IOException | RuntimeException e) {
            TimeSlowMod.LOGGER.warn("\u65f6\u505c\u7740\u8272\u5668 rewind pass \u88c5\u914d\u5931\u8d25\uff0c\u5df2\u8df3\u8fc7\u8be5\u7279\u6548", e);
            chain = null;
            rewindToSwap = null;
            rewindToScreen = null;
            mc.f_91063_.m_109086_();
            giveUp = true;
        }
    }

    private static void close(Minecraft mc) {
        // Shuts the effect down only if it is still the stored chain, then clears references
        // regardless.
        shutdownOwnEffect(mc);
        chain = null;
        rewindToSwap = null;
        rewindToScreen = null;
        time = 0.0F;
    }

    /** 只关闭本类挂载的后处理特效，不误关别人的。 */
    private static void shutdownOwnEffect(Minecraft mc) {
        if (mc == null) return;
        // The identity check leaves a chain installed by other code running.
        if (chain != null && mc.f_91063_.m_109149_() == chain) {
            mc.f_91063_.m_109086_();
        }
    }
}
