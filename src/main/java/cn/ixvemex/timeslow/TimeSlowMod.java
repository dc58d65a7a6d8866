/*
 * Wires the mod together at load time. The constructor registers the deferred item and sound
 * registries and the creative-tab listener on the mod bus, the common config and its reload hook,
 * and the network channel. It also registers Forge-bus handlers for server lifecycle, pause
 * events, sync and the command, and, on the client only, the animation-freeze and client pause
 * handlers. The three lifecycle handlers keep TimePauseManager and the per-server stores
 * (FrozenEntities, PauseWorldEvents, PendingDamage) empty between server runs, so a pause or its
 * leftovers do not carry from one world into the next.
 */
package cn.ixvemex.timeslow;

import cn.ixvemex.timeslow.api.TimePauseManager;
import cn.ixvemex.timeslow.client.ClientAnimationFreeze;
import cn.ixvemex.timeslow.client.ClientPauseEvents;
import cn.ixvemex.timeslow.command.TimePauseCommand;
import cn.ixvemex.timeslow.config.TimeSlowConfig;
import cn.ixvemex.timeslow.event.FrozenEntities;
import cn.ixvemex.timeslow.event.PauseServerEvents;
import cn.ixvemex.timeslow.event.PauseWorldEvents;
import cn.ixvemex.timeslow.event.PendingDamage;
import cn.ixvemex.timeslow.item.StopwatchItem;
import cn.ixvemex.timeslow.network.PauseNetwork;
import cn.ixvemex.timeslow.network.PauseSyncHandler;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mod 入口：注册停表道具、音效、配置、网络通道与各类事件。
 */
@Mod(TimeSlowMod.MODID)
public final class TimeSlowMod {
    /**
     * MODID is the namespace for both deferred registers and for the sound ResourceLocations
     * below, so entries are registered as MODID:stopwatch, MODID:timestop_start and so on.
     */
    public static final String MODID = "api_minecraft_api_api_ti";
    public static final Logger LOGGER = LoggerFactory.getLogger("TimeSlow");

    // ── 物品注册 ───────────────────────────────────────────────────────────

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    /**
     * The supplier runs only when the item registry fires on the mod bus, so STOPWATCH holds no
     * value until that event has run.
     */
    public static final RegistryObject<Item> STOPWATCH = ITEMS.register("stopwatch",
            () -> new StopwatchItem(new Item.Properties().m_41487_(1)));

    // ── 音效注册 ───────────────────────────────────────────────────────────

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    /**
     * The registry path and the sound id use the same path, so the registered entry and the sound
     * event's own id agree.
     */
    public static final RegistryObject<SoundEvent> TIMESTOP_START = SOUND_EVENTS.register(
            "timestop_start", () -> SoundEvent.m_262824_(
                    new ResourceLocation(MODID, "timestop_start")));

    public static final RegistryObject<SoundEvent> TIMESTOP_END = SOUND_EVENTS.register(
            "timestop_end", () -> SoundEvent.m_262824_(
                    new ResourceLocation(MODID, "timestop_end")));

    public TimeSlowMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Both deferred registers must be attached to the mod bus in the constructor; otherwise
        // their suppliers never run and the RegistryObjects stay empty.
        ITEMS.register(modBus);
        SOUND_EVENTS.register(modBus);
        modBus.addListener(this::addToCreativeTab);

        // 注册 Forge TOML 配置。
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,
                TimeSlowConfig.SPEC);
        // A hot-reloaded config is checked against the running pause.
        modBus.addListener((ModConfigEvent.Reloading event) -> TimeSlowConfig.reload());

        // 网络通道
        PauseNetwork.init();

        // 服务器生命周期事件
        MinecraftForge.EVENT_BUS.addListener(TimeSlowMod::onServerAboutToStart);
        // Stopping and stopped are separate listeners so that an active pause is resumed, with its
        // Ended event, while the server is still up, and the static stores are wiped only after it
        // has fully stopped.
        MinecraftForge.EVENT_BUS.addListener(TimeSlowMod::onServerStopping);
        MinecraftForge.EVENT_BUS.addListener(TimeSlowMod::onServerStopped);
        // 暂停相关的服务端与世界事件
        MinecraftForge.EVENT_BUS.register(new PauseServerEvents());
        MinecraftForge.EVENT_BUS.register(new PauseWorldEvents());
        // 同步处理器
        MinecraftForge.EVENT_BUS.register(new PauseSyncHandler());

        // /timepause 指令
        MinecraftForge.EVENT_BUS.addListener(TimePauseCommand::onRegisterCommands);

        // 客户端事件：只在客户端注册
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Guarded by the dist check so that client-only classes are touched only on the
            // physical client; a dedicated server skips both calls.
            ClientAnimationFreeze.register(modBus);
            ClientPauseEvents.register();
        }

        LOGGER.info("时停库已装载：/timepause pause|resume|status，或手持时空怀表右键");
    }

    private void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the tab whose key is this one constant receives the stopwatch; every other tab is
        // left unchanged.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(STOPWATCH);
        }
    }

    // ── 服务器生命周期 ───────────────────────────────────────────────────────

    private static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Stores the new server as the reference used for config-reload checks, and drops any
        // pause left from a previous run before the stores below are cleared.
        TimePauseManager.serverStarting(event.getServer());
        // 进服时清掉残留的冻结名单 / 预扣伤害
        FrozenEntities.clearServer();
        PauseWorldEvents.reset();
        PendingDamage.clear();
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        // 关服前先恢复时间流动
        MinecraftServer server = event.getServer();
        // getState returns null for a null server, so this one check covers both cases; resume
        // then posts Ended for the active pause.
        if (server != null && TimePauseManager.getState(server) != null) {
            TimePauseManager.resume(server);
        }
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // Clears the state without posting Ended; for an active pause, the Ended event was already
        // posted by onServerStopping.
        TimePauseManager.serverStopping();
        FrozenEntities.clearServer();
        PauseWorldEvents.reset();
        PendingDamage.clear();
    }
}
