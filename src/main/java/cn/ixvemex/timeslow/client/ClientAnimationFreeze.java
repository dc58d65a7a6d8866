/*
 * Freezes client-side animation while a pause covers the player's current dimension. During a
 * pause, each client tick strips every TextureAtlas out of the TextureManager's tickable set,
 * which is found by reflection, and onStateChanged adds the recorded atlases back when the pause
 * ends. If that set cannot be found, onRenderTick falls back to calling m_118416_ on the collected
 * animated sprites once after each paused tick. Around each frame, START swaps the Timer's
 * f_92518_ for a value locked on the first paused frame and END puts the real value back. All
 * state is static and shared between these handlers, and a failed reflective probe is never
 * retried.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.TimeSlowMod;
import cn.ixvemex.timeslow.config.TimeSlowConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Timer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.Tickable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 客户端动画冻结：暂停时把图集从贴图待 tick 清单里摘掉，让动态贴图定格，
 * 恢复时再塞回去；找不到待 tick 清单时，退回每帧把动画贴图压回第一帧。
 * 另外在渲染阶段锁住渲染计时器的 partialTick，供实体/雨雪/粒子/方块动画共用。
 */
public final class ClientAnimationFreeze {

    /** 缝合过的图集 ID。 */
    private static final Set<ResourceLocation> ATLASES = new LinkedHashSet<>();
    /** 兜底办法要逐帧压回第一帧的动画贴图。 */
    private static final List<TextureAtlasSprite> ANIMATED = new ArrayList<>();
    /** 动画贴图名单需要重新收集。 */
    private static boolean listStale = true;
    /** 暂停期间走过了一个客户端 tick，兜底办法只在其后的第一帧压回贴图。 */
    private static boolean frameAdvanced;
    /** TextureManager 里的贴图待 tick 清单字段，按泛型类型反射定位。 */
    private static Field tickableField;
    /**
     * Cached read of tickableField. It is valid only while tickableOwner is the same
     * TextureManager instance it was read from.
     */
    private static Set<Tickable> tickables;
    private static TextureManager tickableOwner;
    /**
     * Set once a probe or read fails. From then on tickableSet returns null, and the per-frame
     * sprite fallback is used instead.
     */
    private static boolean tickableProbeFailed;
    /** Minecraft 里的渲染计时器字段，按类型反射定位。 */
    private static Field timerField;
    /**
     * Once set, timer() always returns null, so partialTick locking stops for good.
     */
    private static boolean timerProbeFailed;

    /** 暂停时锁定的 partialTick，以及本帧渲染前被替换掉的原值。 */
    private static float frozenPartialTick = Float.NaN;
    /**
     * NaN means there is nothing to restore. restoreRenderPhase checks this, so an END with no
     * matching swap leaves the timer alone.
     */
    private static float savedPartialTick = Float.NaN;

    private ClientAnimationFreeze() {
    }

    public static void register(IEventBus modEventBus) {
        // Only the stitch and renderer-registration listeners are added here. onRenderTick carries
        // @SubscribeEvent, and onClientTick and onStateChanged are not wired in this method.
        modEventBus.addListener(ClientAnimationFreeze::onAtlasStitched);
        modEventBus.addListener(ClientAnimationFreeze::onRegisterRenderers);
    }

    private static void onAtlasStitched(TextureStitchEvent.Post event) {
        // Records each stitched atlas id so reAddAtlases can return it later. The LinkedHashSet
        // ignores repeats when the same atlas is stitched again.
        ATLASES.add(event.getAtlas().m_118330_());
        // The fallback list is emptied and marked stale, so the next fallback frame rebuilds it
        // from the current atlases.
        listStale = true;
        ANIMATED.clear();
    }

    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The config is read only at renderer registration, so toggling freezeItemAnimation later
        // neither adds nor removes FrozenItemRenderer for f_20461_.
        if (TimeSlowConfig.freezeItemAnimation()) {
            event.registerEntityRenderer(EntityType.f_20461_, FrozenItemRenderer::new);
        }
    }

    public static void onClientTick() {
        if (!ClientPauseState.isPaused()) return;
        if (!TimeSlowConfig.freezeTextures()) return;
        // Set before the level and dimension checks, so a paused tick in another dimension still
        // arms the fallback. onRenderTick then checks the dimension itself.
        frameAdvanced = true;

        // 暂停期间每 tick 都摘一次，后缝进来的图集也能摘掉
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !ClientPauseState.current().matchesDimension(mc.f_91073_)) return;
        // A null set means the reflective probe failed. Nothing is stripped here, and the
        // render-frame fallback takes over.
        Set<Tickable> tl = tickableSet(mc.m_91097_());
        if (tl != null) {
            stripAtlases(tl);
        }
    }

    /**
     * 渲染开始前锁住 partialTick，结束后还原；待 tick 清单不可用时，
     * 在暂停中走过 tick 后的第一帧把动画贴图压回第一帧。
     */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        if (e.phase == TickEvent.Phase.START) {
            freezeRenderPhase(mc);
            // The fallback runs only when the tickable set is unavailable and a level in the
            // paused dimension exists. It runs at most once per paused client tick, because it
            // clears frameAdvanced and only onClientTick sets it again. Example: at 60 fps and 20
            // ticks per second, the sprites are touched on about one frame in three.
            boolean runFallback = frameAdvanced && tickableSet(mc.m_91097_()) == null
                    && mc.f_91073_ != null
                    && ClientPauseState.isPaused() && TimeSlowConfig.freezeTextures()
                    && ClientPauseState.current().matchesDimension(mc.f_91073_);
            if (runFallback) {
                frameAdvanced = false;
                // Rebuilt lazily, only after a stitch, state change or reset has marked the list
                // stale.
                if (listStale) collectAnimatedSprites(mc);
                for (TextureAtlasSprite s : ANIMATED) {
                    s.m_118416_();
                }
            }
        } else {
            // Restoring on every END, not only on paused ones, means a frame that swapped the
            // value at START always gets it back, even if the pause ended in between.
            restoreRenderPhase(mc);
        }
    }

    /** 进出暂停时清掉锁定状态；离开暂停时把图集塞回待 tick 清单。 */
    public static void onStateChanged(Minecraft mc) {
        // NaN makes the next paused START capture a fresh partialTick instead of reusing one from
        // an earlier pause.
        frozenPartialTick = Float.NaN;
        frameAdvanced = false;
        ANIMATED.clear();
        listStale = true;
        // Atlases are returned only on leaving a pause. On entering one, nothing is stripped until
        // the next onClientTick.
        if (!ClientPauseState.isPaused()) reAddAtlases(mc);
    }

    /**
     * Same clearing as onStateChanged but without re-adding atlases. savedPartialTick and the
     * cached probe results are kept.
     */
    public static void reset() {
        frozenPartialTick = Float.NaN;
        frameAdvanced = false;
        ANIMATED.clear();
        listStale = true;
    }

    private static void freezeRenderPhase(Minecraft mc) {
        if (mc.f_91073_ == null || !ClientPauseState.isPaused() || !anyPhaseFreezeEnabled()
                || !ClientPauseState.current().matchesDimension(mc.f_91073_)) return;

        Timer timer = timer(mc);
        if (timer == null) return;
        // The first paused frame captures the current partialTick. It then stays fixed until
        // onStateChanged or reset sets it back to NaN.
        if (Float.isNaN(frozenPartialTick)) {
            frozenPartialTick = timer.f_92518_;
        }
        // Swaps only when nothing is pending restore, so a second START before END cannot
        // overwrite the saved real value. Example: on the first paused frame the real value 0.37
        // is both frozen and saved. On a later frame the real 0.82 is saved, the timer reads 0.37
        // during rendering, and END writes 0.82 back.
        if (Float.isNaN(savedPartialTick)) {
            savedPartialTick = timer.f_92518_;
            timer.f_92518_ = frozenPartialTick;
        }
    }

    private static boolean anyPhaseFreezeEnabled() {
        // Locking is skipped only when all four switches are off; any single one enables it.
        return TimeSlowConfig.freezeEntities()
                || TimeSlowConfig.freezeRain()
                || TimeSlowConfig.freezeParticles()
                || TimeSlowConfig.freezeClientAnimations();
    }

    /** 暂停时锁定的 partialTick，未锁定时为 NaN。 */
    public static float frozenPartialTick() {
        return frozenPartialTick;
    }

    private static void restoreRenderPhase(Minecraft mc) {
        if (Float.isNaN(savedPartialTick)) return;
        Timer timer = timer(mc);
        if (timer != null) {
            timer.f_92518_ = savedPartialTick;
        }
        savedPartialTick = Float.NaN;
    }

    /** 按字段类型反射取出 Minecraft 的 Timer 字段。 */
    private static Timer timer(Minecraft mc) {
        // Caching the failure means the scan and the warning happen at most once.
        if (timerProbeFailed) return null;
        try {
            if (timerField == null) {
                // Takes the first non-static field whose declared type is exactly Timer. A field
                // typed as a subclass of Timer would not match.
                for (Field f : Minecraft.class.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    if (Timer.class.equals(f.getType())) {
                        f.setAccessible(true);
                        timerField = f;
                        break;
                    }
                }
                // With no matching field the method fails without logging, unlike the exception
                // path below.
                if (timerField == null) {
                    timerProbeFailed = true;
                    return null;
                }
            }
            return (Timer) timerField.get(mc);
        } catch (Throwable t) {
            timerProbeFailed = true;
            TimeSlowMod.LOGGER.warn("时停：定位渲染计时器失败，生物动画将只冻 tickCount", t);
            return null;
        }
    }

    /**
     * 取 TextureManager 的贴图待 tick 清单：找泛型类型里含 Tickable 的非静态 Set 字段。
     * 结果按 TextureManager 实例缓存。
     */
    private static Set<Tickable> tickableSet(TextureManager tm) {
        if (tickableProbeFailed) return null;
        // Reused only for the same TextureManager instance. A different manager triggers a fresh
        // read, but the located Field is kept.
        if (tickables != null && tickableOwner == tm) return tickables;
        try {
            if (tickableField == null) {
                for (Field f : TextureManager.class.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    if (!Set.class.equals(f.getType())) continue;
                    // The raw type of any such field is just Set, so candidates are told apart by
                    // whether the generic type name mentions Tickable's class name.
                    if (f.getGenericType().getTypeName()
                            .contains(Tickable.class.getName())) {
                        f.setAccessible(true);
                        tickableField = f;
                        break;
                    }
                }
                if (tickableField == null) {
                    tickableProbeFailed = true;
                    TimeSlowMod.LOGGER.warn("时停：没找到贴图待 tick 清单，退回逐帧压回第一帧的老办法");
                    return null;
                }
            }
            @SuppressWarnings("unchecked")
            Set<Tickable> set = (Set<Tickable>) tickableField.get(tm);
            tickables = set;
            tickableOwner = tm;
            return set;
        } catch (Throwable t) {
            tickableProbeFailed = true;
            TimeSlowMod.LOGGER.warn("时停：读取贴图待 tick 清单失败，退回逐帧压回第一帧的老办法", t);
            return null;
        }
    }

    /** 从贴图待 tick 清单里摘掉全部图集。 */
    private static void stripAtlases(Set<Tickable> set) {
        int n = 0;
        // Iterates over an array copy, so removing from the live set inside the loop does not
        // disturb the iteration.
        for (Object o : set.toArray()) {
            if (o instanceof TextureAtlas) {
                set.remove(o);
                n++;
            }
        }
        if (TimeSlowConfig.debugLog() && n > 0) {
            TimeSlowMod.LOGGER.info("时停：已从贴图待 tick 清单摘掉 {} 张图集（新缝进来的图集会在下一 tick 补摘）", n);
        }
    }

    /** 把缝合过的图集塞回贴图待 tick 清单。 */
    private static void reAddAtlases(Minecraft mc) {
        if (mc == null) return;
        TextureManager tm = mc.m_91097_();
        Set<Tickable> set = tickableSet(tm);
        if (set == null) return;
        // Each id is looked up again and added only if it still resolves to a TextureAtlas.
        // Failures are ignored per id, so one bad atlas does not stop the rest.
        for (ResourceLocation id : ATLASES) {
            try {
                AbstractTexture tex = tm.m_118506_(id);
                if (tex instanceof TextureAtlas atlas) set.add(atlas);
            } catch (Throwable ignored) {
            }
        }
    }

    /** 帧序列里有不止一个不同帧的贴图才算动画贴图。 */
    private static boolean isAnimated(TextureAtlasSprite s) {
        // Example: a frame sequence 0,1,2,1 has three distinct frames and counts as animated,
        // while 0,0 has one and does not.
        return s.m_245424_().m_245638_().distinct().count() > 1;
    }

    /** 遍历已知图集（含方块图集和粒子图集），收集其中的动画贴图。 */
    private static void collectAnimatedSprites(Minecraft mc) {
        // Marked fresh before scanning. The list then stays as built until a stitch, state change
        // or reset marks it stale again.
        listStale = false;
        ANIMATED.clear();
        // These two fixed ids are scanned even if no stitch event recorded them. Once added, they
        // also become candidates for reAddAtlases.
        ATLASES.add(TextureAtlas.f_118259_);
        ATLASES.add(TextureAtlas.f_118260_);
        int n = 0;
        for (ResourceLocation id : ATLASES) {
            AbstractTexture tex = mc.m_91097_().m_118506_(id);
            if (!(tex instanceof TextureAtlas atlas)) continue;
            n++;
            for (ResourceLocation spriteId : atlas.getTextureLocations()) {
                TextureAtlasSprite sprite = atlas.m_118316_(spriteId);
                if (sprite != null && isAnimated(sprite)) ANIMATED.add(sprite);
            }
        }
        if (TimeSlowConfig.debugLog()) {
            TimeSlowMod.LOGGER.info("动态贴图冻结（兜底）：{} 张图集里找到 {} 张动画贴图", n, ANIMATED.size());
        }
    }

}
