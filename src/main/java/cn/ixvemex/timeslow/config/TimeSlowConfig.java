/*
 * Builds a Forge common config spec with five sections (pause, visual, audio, stopwatch, debug)
 * and exposes each option through a static getter. The static initializer hands the Common
 * constructor to the builder, which registers every option and yields both the holder and the
 * finished spec. SPEC is public, while the value handles stay private behind the getters. Each
 * getter reads the current value through value(), and its hardcoded fallback equals the default
 * passed to define or defineInRange. reload() does not read any option itself; it only notifies
 * TimePauseManager.
 */
package cn.ixvemex.timeslow.config;

import cn.ixvemex.timeslow.api.TimePauseManager;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Common config. Values are read live through {@link #value}, which falls back to the default
 * while the spec is not loaded yet.
 */
public final class TimeSlowConfig {

    /**
     * The built spec is public so it can be registered with Forge; the handles in COMMON only hold
     * values once this spec's config has been loaded.
     */
    public static final ForgeConfigSpec SPEC;
    /**
     * Holds the ConfigValue handles created during spec building; it is private, so all reads go
     * through the getters and their fallbacks.
     */
    private static final Common COMMON;

    static {
        // configure runs the Common constructor with a fresh builder and then builds the spec, so
        // every define call must happen inside that constructor to be part of SPEC.
        Pair<Common, ForgeConfigSpec> pair =
                new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = pair.getLeft();
        SPEC = pair.getRight();
    }

    /**
     * Only static access is intended; there is nothing to instantiate.
     */
    private TimeSlowConfig() {}

    /**
     * Forwards to TimePauseManager.onConfigReloaded so it can refresh whatever it derives from
     * these options; the values themselves are always read live.
     */
    public static void reload() {
        TimePauseManager.onConfigReloaded();
    }

    public static boolean freezeBlockLight() {
        return value(COMMON.freezeBlockLight, true);
    }

    public static boolean freezeTextures() {
        return value(COMMON.freezeTextures, true);
    }

    public static boolean freezeItems() {
        return value(COMMON.freezeItems, true);
    }

    public static boolean freezeProjectiles() {
        return value(COMMON.freezeProjectiles, true);
    }

    public static boolean freezeOtherEntities() {
        // The only pause-section boolean whose fallback and default are false, matching its define
        // call.
        return value(COMMON.freezeOtherEntities, false);
    }

    public static boolean freezeGravityBlocks() {
        return value(COMMON.freezeGravityBlocks, true);
    }

    public static boolean freezeTnt() {
        return value(COMMON.freezeTnt, true);
    }

    public static boolean freezeEndCrystals() {
        return value(COMMON.freezeEndCrystals, true);
    }

    public static boolean accumulateAttackDamage() {
        return value(COMMON.accumulateAttackDamage, true);
    }

    public static boolean blockNaturalSpawns() {
        return value(COMMON.blockNaturalSpawns, true);
    }

    public static boolean pauseLightning() {
        return value(COMMON.pauseLightning, true);
    }

    public static boolean pauseSounds() {
        return value(COMMON.pauseSounds, true);
    }

    public static boolean freezeClockVisuals() {
        return value(COMMON.freezeClockVisuals, true);
    }

    public static boolean freezeItemAnimation() {
        return value(COMMON.freezeItemAnimation, true);
    }

    public static boolean shaderDimEnabled() {
        return value(COMMON.shaderDimEnabled, true);
    }

    public static boolean freezeShaderAnimations() {
        return value(COMMON.freezeShaderAnimations, true);
    }

    public static boolean soundCues() {
        return value(COMMON.soundCues, true);
    }

    public static boolean suppressTicks() {
        return value(COMMON.suppressTicks, true);
    }

    public static boolean suppressUpdates() {
        return value(COMMON.suppressUpdates, true);
    }

    public static boolean freezeEntities() {
        return value(COMMON.freezeEntities, true);
    }

    public static boolean freezeAi() {
        return value(COMMON.freezeAi, true);
    }

    public static boolean freezeWeather() {
        return value(COMMON.freezeWeather, true);
    }

    public static boolean freezeRain() {
        return value(COMMON.freezeRain, true);
    }

    public static boolean freezeParticles() {
        return value(COMMON.freezeParticles, true);
    }

    public static boolean freezeClientAnimations() {
        return value(COMMON.freezeClientAnimations, true);
    }

    public static int maxBlockUpdatesPerTick() {
        // The fallback of 20_000 mirrors the defineInRange default, so results are the same before
        // and after loading unless the file changes the value.
        return value(COMMON.maxBlockUpdatesPerTick, 20_000);
    }

    public static int maxPausedSeconds() {
        // The fallback -1 is both the default and the lower bound of the range; the option text
        // describes it as no automatic resume.
        return value(COMMON.maxPausedSeconds, -1);
    }

    public static int defaultAreaRadius() {
        // The fallback 48 lies inside the allowed range of 16 to PauseStateMax.RADIUS_BLOCKS.
        return value(COMMON.defaultAreaRadius, 48);
    }

    public static boolean debugLog() {
        // Defaults to false, so interception statistics are only logged when a config file enables
        // this.
        return value(COMMON.debugLog, false);
    }

    /** Whether the freeze actionbar countdown + stopwatch tooltip hint show (stopwatch.actionbar_status). */
    public static boolean watchHintEnabled() {
        return value(COMMON.watchHintEnabled, true);
    }

    /** Whether the stopwatch tooltip shows the current pause state (stopwatch.show_item_status). */
    public static boolean showItemStatus() {
        return value(COMMON.showItemStatus, true);
    }

    /** Falls back while the spec is not loaded yet or the value is null. */
    private static <T> T value(ForgeConfigSpec.ConfigValue<T> option, T fallback) {
        // Forge's ConfigValue.get throws IllegalStateException while the config for the spec is
        // not loaded yet. Catching it lets getters be called at any time; for example,
        // freezeOtherEntities() returns false and maxBlockUpdatesPerTick() returns 20000 before
        // loading.
        try {
            T value = option.get();
            // A null from the handle is treated like a missing value, so the typed fallback also
            // covers that case and callers never unbox a null.
            return value == null ? fallback : value;
        } catch (IllegalStateException notLoadedYet) {
            return fallback;
        }
    }

    /**
     * Field declaration order does not matter to the file layout; the sequence of define calls and
     * push/pop calls in the constructor decides which section each key lands in and in what order.
     */
    private static final class Common {
        private final ForgeConfigSpec.BooleanValue freezeBlockLight;
        private final ForgeConfigSpec.BooleanValue freezeTextures;
        private final ForgeConfigSpec.BooleanValue freezeItems;
        private final ForgeConfigSpec.BooleanValue freezeProjectiles;
        private final ForgeConfigSpec.BooleanValue freezeOtherEntities;
        private final ForgeConfigSpec.BooleanValue freezeGravityBlocks;
        private final ForgeConfigSpec.BooleanValue freezeTnt;
        private final ForgeConfigSpec.BooleanValue freezeEndCrystals;
        private final ForgeConfigSpec.BooleanValue accumulateAttackDamage;
        private final ForgeConfigSpec.BooleanValue blockNaturalSpawns;
        private final ForgeConfigSpec.BooleanValue pauseLightning;
        private final ForgeConfigSpec.BooleanValue pauseSounds;
        private final ForgeConfigSpec.BooleanValue freezeClockVisuals;
        private final ForgeConfigSpec.BooleanValue freezeItemAnimation;
        private final ForgeConfigSpec.BooleanValue shaderDimEnabled;
        private final ForgeConfigSpec.BooleanValue freezeShaderAnimations;
        private final ForgeConfigSpec.BooleanValue soundCues;
        private final ForgeConfigSpec.BooleanValue suppressTicks;
        private final ForgeConfigSpec.BooleanValue suppressUpdates;
        private final ForgeConfigSpec.BooleanValue freezeEntities;
        private final ForgeConfigSpec.BooleanValue freezeAi;
        private final ForgeConfigSpec.BooleanValue freezeWeather;
        private final ForgeConfigSpec.BooleanValue freezeRain;
        private final ForgeConfigSpec.BooleanValue freezeParticles;
        private final ForgeConfigSpec.BooleanValue freezeClientAnimations;
        private final ForgeConfigSpec.IntValue maxBlockUpdatesPerTick;
        private final ForgeConfigSpec.IntValue maxPausedSeconds;
        private final ForgeConfigSpec.IntValue defaultAreaRadius;
        private final ForgeConfigSpec.BooleanValue debugLog;
        private final ForgeConfigSpec.BooleanValue watchHintEnabled;
        private final ForgeConfigSpec.BooleanValue showItemStatus;

        /**
         * Every push must be matched by a pop before the next section starts; otherwise later
         * sections would be nested inside the open one. A comment call placed just before push
         * attaches that text to the section rather than to a key.
         */
        private Common(ForgeConfigSpec.Builder builder) {
            // Opens the pause section, so keys defined up to the matching pop are stored as
            // pause.freeze_block_light and so on.
            builder.comment("时间暂停库 / Time Pause Library").push("pause");

            freezeBlockLight = builder
                    .comment("冻结方块光照：时停前放的光源亮度保持不变；期间放光源不会亮、拆光源光也不灭（留残影）；时停结束后残影消失，回到真实光照。只改客户端表现，存档光照不动")
                    .define("freeze_block_light", true);

            freezeTextures = builder
                    .comment("时停期间停住动态贴图（水、岩浆、传送门、火焰这些逐帧动画）")
                    .define("freeze_textures", true);

            freezeItems = builder
                    .comment("时停期间冻住掉落物与经验球：停在原地不下落、不被风吹走")
                    .define("freeze_items", true);

            freezeProjectiles = builder
                    .comment("时停期间冻住抛射物（箭、雪球、三叉戟、火球等），钉在半空")
                    .define("freeze_projectiles", true);

            // The option text gives the reason for the false default: a ridden boat or minecart
            // that is frozen would leave its rider unable to move.
            freezeOtherEntities = builder
                    .comment("时停期间连其他非活体实体一起冻住（船、矿车、展示实体）。默认关：有人坐的船/矿车被冻住会让操作者动不了")
                    .define("freeze_other_entities", false);

            freezeGravityBlocks = builder
                    .comment("时停期间冻住正在下落的重力方块（沙子、铁砧、龙蛋落地实体）：保持现有高度悬停在半空，恢复后继续下落；期间也不会落地成方块。注意：离地面只差一步的坠落方块可能仍会落地")
                    .define("freeze_gravity_blocks", true);

            freezeTnt = builder
                    .comment("时停期间冻住点燃的 TNT 实体：不爆炸、不闪烁、不位移；恢复后从被定格的秒数继续倒计时引爆。期间新点燃的 TNT 也一样定格")
                    .define("freeze_tnt", true);

            freezeEndCrystals = builder
                    .comment("时停期间冻住末地水晶：旋转与上下浮动的动画（tickCount + partialTick 驱动）一并定格，恢复后从定格相位继续")
                    .define("freeze_end_crystals", true);

            accumulateAttackDamage = builder
                    .comment("时停期间玩家攻击被冻结的生物：伤害不立即生效，累计在内存里；时停结束瞬间统一结算——按每次攻击的原始伤害逐次结算受击动画与伤害，最后一次攻击的受击方向/击退生效")
                    .define("accumulate_attack_damage", true);

            blockNaturalSpawns = builder
                    .comment("时停期间阻止自然刷怪：僵尸苦力怕这类自然生成的怪、区块加载时带的怪、遗迹结构首刷怪都会被拦下；刷怪笼、繁殖、命令召唤不受影响")
                    .define("block_natural_spawns", true);

            pauseLightning = builder
                    .comment("时停期间冻结闪电：自然落雷与手动召唤的闪电都不会出现，排队等待，恢复的瞬间（先落雷后出声）统一补落，伤害与点火也随之在恢复后才生效")
                    .define("pause_lightning", true);

            pauseSounds = builder
                    .comment("时停期间暂停所有游戏音效（音乐、环境声、生物叫声、脚步），恢复时从暂停处继续播放；时停发动/恢复的标志性音效不受影响")
                    .define("pause_sounds", true);

            freezeClockVisuals = builder
                    .comment("时停期间定格时间驱动的贴图与视觉：手持/展示框里的钟盘指针、指南针指针、太阳月亮星空的位置都停在时停那一刻，恢复后跳到当前真实状态")
                    .define("freeze_clock_visuals", true);

            suppressTicks = builder
                    .comment("取消方块刻、流体刻、随机刻与计划刻")
                    .define("suppress_ticks", true);

            // The file key suppress_block_updates differs from the field name suppressUpdates.
            // Likewise, freezeWeather is stored as freeze_weather_time and shaderDimEnabled as
            // shader_dim. Renaming a key means existing files no longer supply a value for it.
            suppressUpdates = builder
                    .comment("拦住暂停区域外的方块更新（方块之间互相通知）")
                    .define("suppress_block_updates", true);

            freezeEntities = builder
                    .comment("暂停时冻住玩家以外的实体（怪物停在原地，玩家照常走动）")
                    .define("freeze_entities", true);

            freezeAi = builder
                    .comment("暂停时停掉怪物的索敌与寻路")
                    .define("freeze_ai", true);

            freezeWeather = builder
                    .comment("全局暂停时同时停住天气和昼夜更替")
                    .define("freeze_weather_time", true);

            freezeRain = builder
                    .comment("时停期间把画面里正在落的雨滴/雪花钉在半空（原版雨的动画由渲染计数器驱动，时停期间把它扣住不动即可；纯客户端表现，不影响服务器天气）")
                    .define("freeze_rain", true);

            freezeParticles = builder
                    .comment("时停期间定格所有粒子效果：方块破碎飞出的碎屑、破坏进度的碎屑、雨的溅落水花等都会悬停在半空，恢复时继续从定格处走（纯客户端表现）")
                    .define("freeze_particles", true);

            freezeClientAnimations = builder
                    .comment("时停期间定格客户端以“时间”为相位的动画：冻结客户端 world gameTime，于是信标光束、末地折跃门光束、潮涌核心以及一切以 getGameTime() 为相位源的动画（含其他模组用游戏时间驱动的动画）都会停住；同时接管 LevelRenderer 渲染计数器（云、星空）。纯客户端表现，服务端时间不受影响")
                    .define("freeze_client_animations", true);

            // The range 0 to Integer.MAX_VALUE accepts any non-negative cap; per the option text,
            // updates past the cap in one tick are let through.
            maxBlockUpdatesPerTick = builder
                    .comment("一个 tick 内最多拦下多少次方块更新；超过就放行，避免服务端卡死")
                    .defineInRange("max_block_updates_per_tick", 20_000, 0, Integer.MAX_VALUE);

            // The upper bound 24 * 60 * 60 evaluates to 86400 seconds, one day; the lower bound -1
            // is kept as the special value for manual resume only.
            maxPausedSeconds = builder
                    .comment("自动恢复的秒数；-1 表示一直暂停直到手动恢复")
                    .defineInRange("max_paused_seconds", -1, -1, 24 * 60 * 60);

            // Closes the pause section so that the next push starts a sibling section instead of a
            // nested one.
            builder.pop();

            // The visual section collects freezeItemAnimation, shaderDimEnabled and
            // freezeShaderAnimations, even though these fields are declared among the pause
            // fields.
            builder.comment("画面反馈 / Screen feedback").push("visual");

            freezeItemAnimation = builder
                    .comment("被冻住的掉落物连自转与上下浮动一起停住（会接管掉落物渲染器；关掉则退回原版渲染）")
                    .define("freeze_item_animation", true);

            shaderDimEnabled = builder
                    .comment("时停画面特效：去色 + 反相波 + 抖动 + 色相偏移（着色器逐字节照抄 MegaTimeStop 1.20.1）。r7 及之前的自绘着色器已封存到工程根目录 shaders-archive/，不再参与渲染")
                    .define("shader_dim", true);

            freezeShaderAnimations = builder
                    .comment("时停期间把光影包（Iris / Oculus 这类 GLSL 光影）自己的动画时钟也钉住：树叶摇动、草摇、水面波浪、滚动纹理、光影云彩、逐帧抖动全部定格在时停那一刻，恢复时停后从定格处继续。没开光影、或光影加载器不是 Iris 系时这一项自动跳过")
                    .define("freeze_shader_animations", true);

            builder.pop();

            // The audio section holds only sound_cues.
            builder.comment("音效提示 / Sound cues").push("audio");

            soundCues = builder
                    .comment("时停发动与恢复时播放标志性音效")
                    .define("sound_cues", true);

            builder.pop();

            // The stopwatch section groups the area radius with the two display toggles read by
            // watchHintEnabled() and showItemStatus().
            builder.comment("测试怀表 / Stopwatch").push("stopwatch");

            defaultAreaRadius = builder
                    .comment("区域模式默认半径（方块）")
                    .defineInRange("default_area_radius", 48, 16, PauseStateMax.RADIUS_BLOCKS);

            watchHintEnabled = builder
                    .comment("时停期间在 actionbar 显示倒计时；怀表 tooltip 附带操作提示")
                    .define("actionbar_status", true);

            showItemStatus = builder
                    .comment("怀表 tooltip 显示当前暂停状态")
                    .define("show_item_status", true);

            builder.pop();

            builder.comment("调试 / Debug").push("debug");

            debugLog = builder
                    .comment("把暂停期间的拦截统计写进日志")
                    .define("debug_log", false);

            // This final pop returns the builder to its root, which is where configure expects it
            // to be when it builds the spec.
            builder.pop();
        }
    }

    /** Upper bound of the area radius range. */
    private static final class PauseStateMax {
        /**
         * This upper bound applies only to default_area_radius; keeping the bound in a named
         * constant lets the range be changed in one place.
         */
        private static final int RADIUS_BLOCKS = 512;
    }
}
