/*
 * Drives all client-side time-stop effects from the Forge event bus. At the end of each client
 * tick it compares ClientPauseState's version with the last one seen. A change counts as an edge:
 * every freezer's per-pause state is reset, and lights, entities and sounds are either captured
 * and announced or released. Between edges, a level swap while paused triggers a recapture; after
 * that, each freezer's tick runs in a fixed order and a HUD hint is refreshed. Login and logout
 * reset the mirror silently and resync seenVersion, so the next tick does not treat that reset as
 * an edge.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.TimeSlowMod;
import cn.ixvemex.timeslow.config.TimeSlowConfig;
import cn.ixvemex.timeslow.event.FrozenEntities;
import cn.ixvemex.timeslow.network.PauseSyncPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 客户端时停事件入口：注册各冻结器，检测时停状态的边沿，并逐 tick 驱动各冻结器。
 */
public final class ClientPauseEvents {

    /**
     * Starts below any value the version counter can return, so the first tick after class load
     * counts as an edge unless a login handler has already synced it.
     */
    private static long seenVersion = Long.MIN_VALUE;
    /**
     * Compared by identity with the current level, so a teleport or dimension change in mid-pause
     * is noticed even though the version did not move.
     */
    private static ClientLevel seenLevel;
    /** 时停开始后的本地 tick 数，只用于 HUD 倒计时。 */
    private static int pauseAgeTicks;

    private ClientPauseEvents() {
    }

    /**
     * Registering the class objects subscribes their static handlers; the rain, particle,
     * block-entity, light and time freezers are not registered and run only through the explicit
     * calls in onClientTick.
     */
    public static void register() {
        var bus = MinecraftForge.EVENT_BUS;
        bus.register(ClientPauseEvents.class);
        bus.register(ClientAnimationFreeze.class);
        bus.register(TimeStopShader.class);
        bus.register(ClientSoundFreeze.class);
        bus.register(ClientShaderFreeze.class);
        ClientItemTimeFreeze.install();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase makes every freezer run once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;

        long version = ClientPauseState.version();
        if (version != seenVersion) { // 状态边沿：开始/结束/范围或维度变更
            seenVersion = version;
            // Restarts the local age so the HUD countdown starts again from the new packet's
            // remainingSeconds.
            pauseAgeTicks = 0;
            ClientAnimationFreeze.onStateChanged(mc);
            ClientRainFreeze.reset();
            ClientParticleFreeze.reset();
            ClientBlockEntityFreeze.reset();
            // Time freeze is reset at a start edge but told explicitly when a pause ends, so it
            // can undo what it held.
            if (ClientPauseState.isPaused()) {
                ClientTimeFreeze.reset();
            } else {
                ClientTimeFreeze.onPauseEnded(mc);
            }
            // With no level at an edge, effects are only released and nothing is announced, since
            // there is no world to capture or play a sound in.
            if (level != null) {
                seenLevel = level;
                if (ClientPauseState.isPaused()) {
                    ClientLightFreeze.rebuild(level, mc);
                    // 登记范围内已经存在的实体
                    FrozenEntities.clearClient();
                    // The client set is cleared first so entities from an earlier capture do not
                    // stay frozen outside the new area.
                    FrozenEntities.captureAll(level, level.m_104735_(), freezeArea());
                    ClientSoundFreeze.onEnterPause(mc);
                    announce(mc, level, "timeslow.client.started",
                            TimeSlowMod.TIMESTOP_START.get(), 1.0f);
                } else {
                    ClientLightFreeze.reset();
                    FrozenEntities.clearClient();
                    ClientSoundFreeze.onExitPause(mc);
                    announce(mc, level, "timeslow.client.ended",
                            TimeSlowMod.TIMESTOP_END.get(), 1.0f);
                }
            } else {
                ClientLightFreeze.reset();
                FrozenEntities.clearClient();
                ClientSoundFreeze.onExitPause(mc);
            }
        } else if (level != null && level != seenLevel && ClientPauseState.isPaused()) {
            seenLevel = level; // 暂停中传送/换维度：重新捕灯与实体，并清空本地视觉特效
            ClientLightFreeze.rebuild(level, mc);
            FrozenEntities.clearClient();
            FrozenEntities.captureAll(level, level.m_104735_(), freezeArea());
            ClientRainFreeze.reset();
            ClientParticleFreeze.reset();
            ClientBlockEntityFreeze.reset();
            ClientSoundFreeze.onEnterPause(mc);
        }

        // Runs on every tick without a world, so every release here is repeated; onExitPause
        // returns at once unless the sound engine is still paused by ClientSoundFreeze.
        if (level == null) {
            ClientLightFreeze.reset();
            FrozenEntities.clearClient();
            ClientRainFreeze.reset();
            ClientParticleFreeze.reset();
            ClientBlockEntityFreeze.reset();
            ClientSoundFreeze.onExitPause(mc);
            TimeStopShader.reset(mc);
            return; // 无世界可捕，本 tick 别跑后面的冻结
        }

        // Reached only with a non-null level, so no tick call below has to guard against a missing
        // world.
        ClientLightFreeze.tick(level, mc);
        // A fresh area is built each tick, so scope changes in the latest packet take effect on
        // the next tick.
        FrozenEntities.tick(level, freezeArea());
        ClientRainFreeze.tick(mc);
        ClientParticleFreeze.tick(mc);
        ClientSoundFreeze.tick(mc);
        ClientBlockEntityFreeze.tick(mc);
        ClientTimeFreeze.tick(mc);
        TimeStopShader.tick(mc);
        ClientAnimationFreeze.onClientTick();

        PauseSyncPacket state = ClientPauseState.current();
        // Counts on every tick, paused or not; only the value since the last edge matters, because
        // each edge sets it back to zero.
        pauseAgeTicks++;
        // Fires every 20 ticks. Example: remainingSeconds 30 and age 100 show 30 - 5 = 25; past
        // 600 ticks the max clamps it to 0. A negative remainingSeconds shows the unlimited text.
        if (state.paused() && TimeSlowConfig.watchHintEnabled() && mc.f_91074_ != null
                && pauseAgeTicks % 20 == 0) {
            Component hud;
            if (state.remainingSeconds() < 0) {
                hud = Component.m_237115_("timeslow.client.hud.unlimited");
            } else {
                // 按本地已过的秒数推算剩余时间，仅作显示用
                int secs = Math.max(0, state.remainingSeconds() - pauseAgeTicks / 20);
                hud = Component.m_237110_("timeslow.client.hud.countdown", secs);
            }
            mc.f_91074_.m_5661_(hud, true);
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Server-side levels are skipped, and nothing is looked up when no entity freeze is
        // enabled.
        if (!(event.getLevel() instanceof ClientLevel level) || !FrozenEntities.anyEnabled()) return;
        PauseSyncPacket state = ClientPauseState.current();
        Entity entity = event.getEntity();
        if (!state.freezes(level, entity.m_20183_())) return;
        FrozenEntities.onEntityJoined(event.getLevel(), entity, freezeArea());
    }

    @SubscribeEvent
    public static void onLivingTickClient(LivingEvent.LivingTickEvent event) {
        // Cancelling this event on the client skips the entity's living update for that tick,
        // which keeps it still while the check below holds.
        if (!TimeSlowConfig.freezeEntities()) return;
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player) return; // 玩家自己跳过

        if (!(entity.m_9236_() instanceof ClientLevel level)) return;
        PauseSyncPacket state = ClientPauseState.current();
        if (!state.paused() || !state.freezes(level, entity.m_20183_())) return;
        // 载着玩家的坐骑不冻结
        if (entity.m_146862_(passenger -> passenger instanceof Player)) {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientLoggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // The mirror is reset without a version bump, and seenVersion is synced right after, so
        // the next tick finds no edge; every effect is reset directly below instead.
        ClientPauseState.silentRunning();
        seenVersion = ClientPauseState.version();
        pauseAgeTicks = 0;
        Minecraft mc = Minecraft.m_91087_();
        // May be null at login; the next tick's level check then treats the first real level as a
        // change only while paused.
        seenLevel = mc.f_91073_;
        FrozenEntities.clearClient();
        ClientLightFreeze.reset();
        ClientRainFreeze.reset();
        ClientParticleFreeze.reset();
        ClientBlockEntityFreeze.reset();
        ClientTimeFreeze.reset();
        ClientAnimationFreeze.onStateChanged(mc); // 清掉上一次连接残留的客户端动画冻结状态
        ClientSoundFreeze.onDisconnected(mc);
        TimeStopShader.reset(mc);
    }

    @SubscribeEvent
    public static void onClientLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientPauseState.silentRunning();
        seenVersion = ClientPauseState.version();
        // Null means no level is remembered, so any level seen while paused after reconnecting
        // counts as a change.
        seenLevel = null;
        pauseAgeTicks = 0;
        Minecraft mc = Minecraft.m_91087_();
        FrozenEntities.clearClient();
        ClientLightFreeze.reset();
        ClientRainFreeze.reset();
        ClientParticleFreeze.reset();
        ClientBlockEntityFreeze.reset();
        ClientTimeFreeze.reset();
        ClientAnimationFreeze.onStateChanged(mc);
        ClientSoundFreeze.onDisconnected(mc);
        TimeStopShader.reset(mc);
    }

    /**
     * The lambda keeps the packet that was current at call time, so an area already handed out
     * does not follow later packets; non-client levels are never inside it.
     */
    private static FrozenEntities.Area freezeArea() {
        PauseSyncPacket state = ClientPauseState.current();
        return (level, entity) -> level instanceof ClientLevel clientLevel
                && state.freezes(clientLevel, entity.m_20183_());
    }

    /**
     * Does nothing without a local player; the sound plays only when sound cues are on and a sound
     * is given, while the message is always shown.
     */
    private static void announce(Minecraft mc, ClientLevel level, String langKey,
                                 SoundEvent sound, float pitch) {
        if (mc.f_91074_ == null) return;
        if (TimeSlowConfig.soundCues() && sound != null) {
            level.m_6263_(mc.f_91074_, mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(),
                    sound, SoundSource.PLAYERS, 1.0f, pitch);
        }
        // 显示在动作栏
        mc.f_91074_.m_5661_(Component.m_237115_(langKey), true);
    }
}
