/*
 * Freezes lightweight non-living entities inside a caller-supplied Area by snapshotting their
 * state and writing that state back every tick. Entities are recorded by captureAll,
 * onEntityJoined or onClientJoin into a per-side table keyed by entity id; server snapshots also
 * store the dimension and the real motion, noGravity and fuse by UUID, and the live entity is then
 * pinned. tick must run once per level per tick to re-apply snapshots and drop entries whose
 * entity is gone or outside the area, restoring server entities and resending their motion.
 * releaseServer, clearServer and clearClient end a freeze, while fixSavedMotion puts the real
 * values into chunk NBT. Arrow and lightning internals are reached through reflection that is
 * probed lazily and then cached.
 */
package cn.ixvemex.timeslow.event;

import cn.ixvemex.timeslow.TimeSlowMod;
import cn.ixvemex.timeslow.config.TimeSlowConfig;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 时停的轻量实体冻结工具：区内的掉落物、弹射物等被冻结于时停瞬间，运动/计时全停；
 * 离开区域或时停结束后恢复抓拍时的真实状态。
 *
 * <p>要冻结的实体一旦在区内被发现（进入世界或全量扫描），就立刻抓拍；服务端上还把 motion
 * 归零、开 noGravity 钉死，每 tick 保持它原地。释放时恢复真实状态，并把运动同步给客户端。
 */
public final class FrozenEntities
{
    /** 判定实体是否处在冻结区域内。 */
    public interface Area
    {
        /**
         * Called by captureAll, onEntityJoined and every tick pass; a false result during tick
         * releases the entity on the next pass.
         */
        boolean freezes(Level level, Entity entity);
    }

    /** 一个冻结实体的完整状态抓拍。 */
    private static final class Snapshot
    {
        /**
         * The captured position is written back by restoreToSnapshot and by releaseServer;
         * restoreFull leaves the position untouched.
         */
        private double x;
        private double y;
        private double z;
        /**
         * Holds the real velocity at capture time, taken before applyLivePin zeroes it. It is
         * restored on release, and sendMotionToClients uses it to decide whether a packet is
         * needed.
         */
        private Vec3 motion = Vec3.f_82478_;
        private float xRot;
        private float yRot;
        /**
         * Written back every tick, so the entity's tick counter does not advance while it is
         * frozen.
         */
        private int tickCount;
        private float fallDistance;
        private boolean noGravity;
        /**
         * Stays -1 for anything that is not primed TNT. Any value below zero makes the restore
         * paths and REAL_FUSE skip the fuse.
         */
        private int fuse = -1;

        /** 渲染用的动画相位，首次取值后固定；NaN = 尚未取值。 */
        private float animSum = Float.NaN;

        /** 所属维度（仅服务端抓拍时记录）；releaseServer 据此定位实体。 */
        private ResourceKey<Level> dim;

        /** 这是一根箭——需要保持 inGround。 */
        private boolean isArrow;

        /**
         * Meaningful only when arrowProbeOk is true.
         */
        private boolean arrowInGround;

        /**
         * Set only when the reflective read succeeded, so a failed read is never written back to
         * the arrow as false.
         */
        private boolean arrowProbeOk;

        /** 这是一道闪电——需要保持 life/flashes/visualOnly。 */
        private boolean isBolt;

        /**
         * Filled only when all three lightning fields were located.
         */
        private int boltLife;

        /**
         * Captured together with boltLife from the second located int field.
         */
        private int boltFlashes;

        /**
         * Restored by restoreFull only; restoreToSnapshot forces this flag to true instead of
         * using the captured value.
         */
        private boolean boltVisualOnly;

        /**
         * Gates the lightning restore in restoreFull; a false value leaves the pinned values on
         * the bolt.
         */
        private boolean boltProbeOk;

        /** 落沙 / 末影水晶计时器钉死的值；MIN_VALUE = 不适用。 */
        private int pinnedTime = Integer.MIN_VALUE;
    }

    /** 服务端：id -> 快照。 */
    private static final Int2ObjectOpenHashMap<Snapshot> SERVER = new Int2ObjectOpenHashMap<>();
    /** 客户端：id -> 快照。 */
    private static final Int2ObjectOpenHashMap<Snapshot> CLIENT = new Int2ObjectOpenHashMap<>();

    /**
     * 服务端：被冻结实体的<b>真实</b>运动/属性，按实体 UUID。冻结期间实体被钉死
     * （{@link #applyLivePin} 把 motion 归零、加 noGravity），由 {@link #fixSavedMotion}
     * 把这些真实值覆写进区块存档的 NBT，避免存下冻结中的悬停态。
     */
    private static final HashMap<UUID, Vec3> REAL_MOTION = new HashMap<>();
    /**
     * capture fills this for every server entity; forgetRealState and clearServer empty it.
     */
    private static final HashMap<UUID, Boolean> REAL_NOGRAVITY = new HashMap<>();
    /**
     * Filled only for entities whose captured fuse is zero or above.
     */
    private static final HashMap<UUID, Integer> REAL_FUSE = new HashMap<>();

    /** TNT 冻结期间引信的下限（tick）——见 {@link #applyLivePin}。 */
    private static final int TNT_FUSE_FLOOR = 2;

    /** 箭的 inGround 字段，懒反射定位一次后缓存。 */
    private static Field arrowInGroundField;

    /**
     * Once set, arrowInGroundField returns null without scanning again.
     */
    private static boolean arrowProbeFailed;

    /** {@link LightningBolt} 的动画计数器（life/flashes）+ visualOnly 标记，反射懒定位后缓存。 */
    private static Field boltLifeField;

    /**
     * Cached together with boltLifeField; boltFields caches neither unless both are found.
     */
    private static Field boltFlashesField;

    /**
     * Cached by boltVisualOnlyField independently of the two int fields.
     */
    private static Field boltVisualOnlyField;

    /**
     * Shared by both lightning probes, so a failure in one also stops the other from probing if it
     * has not cached its fields yet.
     */
    private static boolean boltProbeFailed;

    /**
     * Only static members are used; no instance is ever created.
     */
    private FrozenEntities()
    {
    }

    /** 是否有任一冻结类别开关打开（含闪电暂停）。 */
    public static boolean anyEnabled()
    {
        // True when any one of the seven category switches is on.
        return TimeSlowConfig.freezeItems() || TimeSlowConfig.freezeProjectiles()
            || TimeSlowConfig.freezeOtherEntities() || TimeSlowConfig.freezeGravityBlocks()
            || TimeSlowConfig.freezeTnt() || TimeSlowConfig.freezeEndCrystals()
            || TimeSlowConfig.pauseLightning();
    }

    /** 实体是否属于"要冻结"的轻量实体（按各类别开关判定）。 */
    public static boolean qualifies(final Entity e)
    {
        // The first matching check decides. Living entities, players included, are never frozen
        // whatever the config says.
        if (e instanceof Player || e instanceof LivingEntity)
        {
            return false;
        }
        if (e instanceof ItemEntity || e instanceof ExperienceOrb)
        {
            return TimeSlowConfig.freezeItems();
        }
        // An arrow matches here, so only freezeProjectiles decides whether it is frozen.
        if (e instanceof Projectile)
        {
            return TimeSlowConfig.freezeProjectiles();
        }
        if (e instanceof FallingBlockEntity)
        {
            return TimeSlowConfig.freezeGravityBlocks();
        }
        if (e instanceof PrimedTnt)
        {
            return TimeSlowConfig.freezeTnt();
        }
        if (e instanceof LightningBolt)
        {
            return TimeSlowConfig.pauseLightning();
        }
        if (e instanceof EndCrystal)
        {
            return TimeSlowConfig.freezeEndCrystals();
        }
        // These decorations stay unfrozen even when freezeOtherEntities is on.
        if (e instanceof Painting || e instanceof ItemFrame || e instanceof LeashFenceKnotEntity)
        {
            return false;
        }
        // Any entity that matched none of the checks above falls to the catch-all switch.
        return TimeSlowConfig.freezeOtherEntities();
    }

    /**
     * 扫描给定实体并捕获区内要冻结的那些——区内已存在的实体不会走进入世界的钩子，
     * 靠这次全量扫描兜底。
     */
    public static void captureAll(final Level level, final Iterable<Entity> entities, final Area area)
    {
        // The side is decided once per call. The client side only records snapshots and never
        // pins.
        final boolean server = !level.m_5776_();
        for (final Entity e : entities)
        {
            if (qualifies(e) && area.freezes(level, e))
            {
                if (server)
                {
                    // capture must run before applyLivePin so the snapshot and the REAL_* tables
                    // hold the real motion, noGravity and fuse instead of the pinned values.
                    // applyLivePin still runs when capture found an existing entry, which simply
                    // re-pins the entity.
                    capture(level, e);
                    applyLivePin(e);
                }
                else
                {
                    // Client snapshots carry no dimension, because the client table is only ticked
                    // for the level that owns it.
                    putIfAbsent(mapFor(level), e);
                }
            }
        }
    }

    /**
     * 实体进入世界时调用：若它属于要冻结的轻量实体且落在区域内，就立刻抓拍；
     * 服务端上还把它钉死。
     */
    public static void onEntityJoined(final Level level, final Entity entity, final Area area)
    {
        // An entity that joins outside the area is not recorded here; only a later captureAll can
        // pick it up.
        if (!qualifies(entity) || !area.freezes(level, entity))
        {
            return;
        }
        if (level.m_5776_())
        {
            putIfAbsent(CLIENT, entity);
        }
        else
        {
            // Same capture-then-pin order as in captureAll, for the same reason.
            capture(level, entity);
            applyLivePin(entity);
        }
    }

    /**
     * 把实体当场钉死：运动归零 + {@code noGravity}；TNT 的引信钉到不低于
     * {@link #TNT_FUSE_FLOOR}；闪电交给 {@link #pinBoltLive}。
     */
    private static void applyLivePin(final Entity e)
    {
        e.m_20256_(Vec3.f_82478_);
        e.m_20242_(true);
        if (e instanceof PrimedTnt tnt)
        {
            // The fuse is only ever raised here. For example, 1 becomes 2, while 80 stays 80.
            tnt.m_32085_(Math.max(tnt.m_32100_(), TNT_FUSE_FLOOR));
        }
        if (e instanceof LightningBolt bolt)
        {
            pinBoltLive(bolt);
        }
    }

    /**
     * 把活的闪电定住：life=-1、flashes 至少为 2、visualOnly=true。
     * 找不到对应字段的那一项跳过。
     */
    private static void pinBoltLive(final LightningBolt bolt)
    {
        // Each field is looked up on its own, so a bolt may be only partly pinned when some
        // lookups fail.
        final Field life = boltLifeField();
        final Field flashes = boltFlashesField();
        final Field visualOnly = boltVisualOnlyField();
        if (life != null)
        {
            setBoltInt(bolt, life, -1);
        }
        if (flashes != null)
        {
            // flashes is never lowered. For example, 0 becomes 2 and 3 stays 3. If the read fails,
            // getBoltInt returns 0, so the value 2 is written.
            final int now = getBoltInt(bolt, flashes);
            setBoltInt(bolt, flashes, Math.max(2, now));
        }
        if (visualOnly != null)
        {
            try
            {
                // A failed write is ignored, and the other two values remain as set.
                visualOnly.setBoolean(bolt, true);
            }
            catch (final Throwable ignored)
            {
            }
        }
    }

    /**
     * 对每个已抓拍实体：仍存在且在区内 → 写回快照值；否则丢弃快照
     * （服务端上若实体仍存在，先恢复真实状态并同步运动给客户端）。
     *
     * @return 本 tick 仍被冻结的实体数
     */
    public static int tick(final Level level, final Area area)
    {
        // m_5776_ selects the table: CLIENT when it is true, SERVER otherwise.
        final Int2ObjectOpenHashMap<Snapshot> map = mapFor(level);
        final boolean serverSide = !level.m_5776_();
        // With nothing captured, the call returns 0 and does no lookups.
        if (map.isEmpty())
        {
            return 0;
        }
        int held = 0;
        // Entries are dropped through it.remove during the walk, which the fast iterator supports.
        final ObjectIterator<Int2ObjectMap.Entry<Snapshot>> it = map.int2ObjectEntrySet().fastIterator();
        while (it.hasNext())
        {
            final Int2ObjectMap.Entry<Snapshot> en = it.next();
            // The server table holds every dimension; another dimension's entries wait for its own tick.
            if (serverSide && !level.m_46472_().equals(en.getValue().dim))
            {
                continue;
            }
            // The lookup uses this level only; a null result means no entity with that id exists
            // here any more.
            final Entity e = level.m_6815_(en.getIntKey());
            // 只有还在区域内才保持冻结。
            if (e == null || e.m_213877_() || !area.freezes(level, e))
            {
                // Client entries are simply dropped. Server entries restore the entity only if it
                // still exists; a removed entity just loses its snapshot.
                if (serverSide && e != null && !e.m_213877_())
                {
                    // 离开区域：恢复真实状态，并把运动同步给客户端。
                    restoreFull(e, en.getValue());
                    // Must follow restoreFull, because the packet is built from the entity's
                    // current motion.
                    sendMotionToClients(level.m_7654_(), e, en.getValue());
                    // Dropping the UUID entries lets later chunk saves keep the entity's own
                    // values.
                    REAL_MOTION.remove(e.m_20148_());
                    forgetRealState(e.m_20148_());
                }
                it.remove();
                continue;
            }
            // Still inside the area: the snapshot is applied again and the entity counts as held.
            restoreToSnapshot(e, en.getValue(), serverSide);
            held++;
        }
        return held;
    }

    /** 服务端抓拍：记录快照和要持久化的真实运动/属性；已抓拍过的不再重复。 */
    private static void capture(final Level level, final Entity e)
    {
        // A second capture keeps the first snapshot, so re-entering or rescanning never overwrites
        // the real values with pinned ones.
        if (SERVER.containsKey(e.m_19879_()))
        {
            return;
        }
        final Snapshot s = new Snapshot();
        s.x = e.m_20185_();
        s.y = e.m_20186_();
        s.z = e.m_20189_();
        s.motion = e.m_20184_();
        s.xRot = e.m_146909_();
        s.yRot = e.m_146908_();
        s.tickCount = e.f_19797_;
        s.fallDistance = e.f_19789_;
        s.noGravity = e.m_20068_();
        // releaseServer and tick use the dimension to find the entity in the right level.
        s.dim = level.m_46472_();
        if (e instanceof PrimedTnt tnt)
        {
            s.fuse = tnt.m_32100_();
        }
        fillSpecialSnapshot(e, s);
        SERVER.put(e.m_19879_(), s);
        // Stores the pre-pin values that fixSavedMotion writes into saved chunks.
        REAL_MOTION.put(e.m_20148_(), s.motion);
        REAL_NOGRAVITY.put(e.m_20148_(), s.noGravity);
        if (s.fuse >= 0)
        {
            REAL_FUSE.put(e.m_20148_(), s.fuse);
        }
    }

    /** 把实体抓拍进给定表；已在表中的不再重复。 */
    private static void putIfAbsent(final Int2ObjectOpenHashMap<Snapshot> map, final Entity e)
    {
        // Mirrors capture but records no dimension and no REAL_* entries; animSum stays NaN until
        // animationPhase first runs.
        if (map.containsKey(e.m_19879_()))
        {
            return;
        }
        final Snapshot s = new Snapshot();
        s.x = e.m_20185_();
        s.y = e.m_20186_();
        s.z = e.m_20189_();
        s.motion = e.m_20184_();
        s.xRot = e.m_146909_();
        s.yRot = e.m_146908_();
        s.tickCount = e.f_19797_;
        s.fallDistance = e.f_19789_;
        s.noGravity = e.m_20068_();
        if (e instanceof PrimedTnt tnt)
        {
            s.fuse = tnt.m_32100_();
        }
        fillSpecialSnapshot(e, s);
        map.put(e.m_19879_(), s);
    }

    /** 抓拍箭、闪电、落沙和末影水晶特有的状态。 */
    private static void fillSpecialSnapshot(final Entity e, final Snapshot s)
    {
        // Arrow and lightning are exclusive branches. The pinnedTime chain below is checked
        // separately.
        if (e instanceof AbstractArrow arrow)
        {
            s.isArrow = true;
            final Field f = arrowInGroundField();
            if (f != null)
            {
                try
                {
                    s.arrowInGround = f.getBoolean(arrow);
                    s.arrowProbeOk = true;
                }
                catch (final Throwable ignored)
                {
                }
            }
        }
        else if (e instanceof LightningBolt bolt)
        {
            s.isBolt = true;
            final Field life = boltLifeField();
            final Field flashes = boltFlashesField();
            final Field visualOnly = boltVisualOnlyField();
            // All three fields must be present; otherwise boltProbeOk stays false and restoreFull
            // will not touch the bolt.
            if (life != null && flashes != null && visualOnly != null)
            {
                s.boltLife = getBoltInt(bolt, life);
                s.boltFlashes = getBoltInt(bolt, flashes);
                try
                {
                    s.boltVisualOnly = visualOnly.getBoolean(bolt);
                    s.boltProbeOk = true;
                }
                catch (final Throwable ignored)
                {
                }
            }
        }
        // Stores f_31942_ or f_31032_ as they stand, so a later tick can hold that value.
        if (e instanceof FallingBlockEntity fb)
        {
            s.pinnedTime = fb.f_31942_;
        }
        else if (e instanceof EndCrystal ec)
        {
            s.pinnedTime = ec.f_31032_;
        }
    }

    /**
     * 把状态回钉到抓拍值（服务端还把 motion 归零、开 noGravity）。
     * 每个分支先比较再写，状态没变时不做写入。
     */
    private static void restoreToSnapshot(final Entity e, final Snapshot s, final boolean serverSide)
    {
        if (e.m_20185_() != s.x || e.m_20186_() != s.y || e.m_20189_() != s.z)
        {
            // m_6034_ moves the entity back to the captured point whenever any coordinate drifted.
            e.m_6034_(s.x, s.y, s.z);
        }
        if (serverSide)
        {
            // motion / noGravity 只在服务端钉死。
            if (e.m_20184_().m_82556_() > 0.0D)
            {
                e.m_20256_(Vec3.f_82478_);
            }
            if (!e.m_20068_())
            {
                e.m_20242_(true);
            }
        }
        if (e.m_146909_() != s.xRot)
        {
            e.m_146926_(s.xRot);
        }
        if (e.m_146908_() != s.yRot)
        {
            e.m_146922_(s.yRot);
        }
        if (e.f_19797_ != s.tickCount)
        {
            e.f_19797_ = s.tickCount;
        }
        if (e.f_19789_ != s.fallDistance)
        {
            e.f_19789_ = s.fallDistance;
        }
        // For example, a snapshot fuse of 1 is held at 2 each tick, while restoreFull later writes
        // the real 1.
        if (s.fuse >= 0 && e instanceof PrimedTnt tnt)
        {
            // 引信钉在抓拍值，但不低于 TNT_FUSE_FLOOR。
            final int pinned = Math.max(s.fuse, TNT_FUSE_FLOOR);
            if (tnt.m_32100_() != pinned)
            {
                tnt.m_32085_(pinned);
            }
        }
        // 箭的 inGround 钉回抓拍值。
        if (s.isArrow && e instanceof AbstractArrow arrow)
        {
            // No write happens when the capture-time read failed, so an unknown value is never
            // forced onto the arrow.
            if (s.arrowProbeOk)
            {
                final Field f = arrowInGroundField();
                if (f != null)
                {
                    try
                    {
                        if (f.getBoolean(arrow) != s.arrowInGround)
                        {
                            f.setBoolean(arrow, s.arrowInGround);
                        }
                    }
                    catch (final Throwable ignored)
                    {
                    }
                }
            }
        }
        if (s.isBolt && e instanceof LightningBolt bolt)
        {
            // Lightning is re-pinned to the live pin values every tick on both sides, not to the
            // captured ones.
            pinBoltLive(bolt);
        }
        // 钉死落沙 / 末影水晶的计时器。
        if (s.pinnedTime != Integer.MIN_VALUE)
        {
            // If the falling block's value already matches, the else branch tests EndCrystal,
            // which is false, so nothing is written.
            if (e instanceof FallingBlockEntity fb && fb.f_31942_ != s.pinnedTime)
            {
                fb.f_31942_ = s.pinnedTime;
            }
            else if (e instanceof EndCrystal ec && ec.f_31032_ != s.pinnedTime)
            {
                ec.f_31032_ = s.pinnedTime;
            }
        }
        // 客户端：把插值用的上一帧位置/朝向也对齐快照，渲染时不再滑动。
        if (!serverSide)
        {
            // Both stored previous-position field sets and the previous rotations equal the
            // snapshot, so interpolation between frames has no distance to cover.
            e.f_19854_ = s.x;
            e.f_19855_ = s.y;
            e.f_19856_ = s.z;
            e.f_19790_ = s.x;
            e.f_19791_ = s.y;
            e.f_19792_ = s.z;
            e.f_19860_ = s.xRot;
            e.f_19859_ = s.yRot;
        }
    }

    /** 时停结束：把所有仍被捕获的服务端实体恢复为真实状态，并清空快照表。 */
    public static void releaseServer(final MinecraftServer server)
    {
        // Nothing to restore; this also skips the lookups of a fresh or empty freeze.
        if (SERVER.isEmpty())
        {
            return;
        }
        final ObjectIterator<Int2ObjectMap.Entry<Snapshot>> it = SERVER.int2ObjectEntrySet().fastIterator();
        while (it.hasNext())
        {
            final Int2ObjectMap.Entry<Snapshot> en = it.next();
            // When the dimension's level is not found, the entity counts as gone and is dropped
            // without a restore.
            final Entity e = findServerEntity(server, en.getIntKey(), en.getValue().dim);
            if (e != null && !e.m_213877_())
            {
                // On resume the entity goes back where it was held; one that left the area stays put.
                e.m_6034_(en.getValue().x, en.getValue().y, en.getValue().z);
                // restoreFull leaves the position alone, which is why the line above sets it
                // first.
                restoreFull(e, en.getValue());
                // Runs after restoreFull so the packet carries the restored motion.
                sendMotionToClients(server, e, en.getValue());
                REAL_MOTION.remove(e.m_20148_());
                forgetRealState(e.m_20148_());
            }
            // Every entry is removed, so SERVER is empty afterwards. UUID entries of entities not
            // found here stay until clearServer runs.
            it.remove();
        }
    }

    /** 把实体完整恢复为抓拍时的真实状态（含运动、noGravity、引信等）。 */
    private static void restoreFull(final Entity e, final Snapshot s)
    {
        // Unlike restoreToSnapshot, this writes every value without comparing first, including
        // motion and noGravity from the snapshot. The position is left as it is.
        e.m_20256_(s.motion);
        e.m_146926_(s.xRot);
        e.m_146922_(s.yRot);
        e.f_19797_ = s.tickCount;
        e.f_19789_ = s.fallDistance;
        e.m_20242_(s.noGravity);
        if (s.fuse >= 0 && e instanceof PrimedTnt tnt)
        {
            // Writes the real captured fuse even when it is below TNT_FUSE_FLOOR.
            tnt.m_32085_(s.fuse);
        }
        if (s.isArrow && e instanceof AbstractArrow arrow && s.arrowProbeOk)
        {
            final Field f = arrowInGroundField();
            if (f != null)
            {
                try
                {
                    if (f.getBoolean(arrow) != s.arrowInGround)
                    {
                        f.setBoolean(arrow, s.arrowInGround);
                    }
                }
                catch (final Throwable ignored)
                {
                }
            }
        }
        // setBoltInt ignores null fields, so a field lost since capture only skips that one value.
        if (s.isBolt && e instanceof LightningBolt bolt && s.boltProbeOk)
        {
            setBoltInt(bolt, boltLifeField(), s.boltLife);
            setBoltInt(bolt, boltFlashesField(), s.boltFlashes);
            try
            {
                final Field vo = boltVisualOnlyField();
                if (vo != null)
                {
                    vo.setBoolean(bolt, s.boltVisualOnly);
                }
            }
            catch (final Throwable ignored)
            {
            }
        }
        // Written without comparing, like the rest of this method.
        if (s.pinnedTime != Integer.MIN_VALUE)
        {
            if (e instanceof FallingBlockEntity fb)
            {
                fb.f_31942_ = s.pinnedTime;
            }
            else if (e instanceof EndCrystal ec)
            {
                ec.f_31032_ = s.pinnedTime;
            }
        }
    }

    /** 抓拍时有速度的实体：把恢复后的运动广播给追踪它的客户端。 */
    private static void sendMotionToClients(final MinecraftServer server, final Entity e, final Snapshot s)
    {
        // Uses the snapshot motion; the packet itself is built from the entity, which restoreFull
        // has already set to that motion.
        final Vec3 motion = s.motion;
        // Returns when m_82556_ of the motion is at most 1e-07; a zero vector, for example, sends
        // nothing.
        if (motion.m_82556_() <= 1e-07)
        {
            return;
        }
        // Only server snapshots hold a dimension, so this path serves server callers.
        final ServerLevel level = server.m_129880_(s.dim);
        if (level == null)
        {
            return;
        }
        // f_19812_ is set on the entity before the packet goes out.
        e.f_19812_ = true;
        // m_8445_ on m_7726_ of the level sends the motion packet for this entity.
        level.m_7726_().m_8445_(e, new ClientboundSetEntityMotionPacket(e));
    }

    /** 清空服务端快照和所有缓存的真实状态。 */
    public static void clearServer()
    {
        // Drops every server snapshot without restoring any entity, unlike releaseServer.
        SERVER.clear();
        REAL_MOTION.clear();
        REAL_NOGRAVITY.clear();
        REAL_FUSE.clear();
    }

    /**
     * REAL_MOTION is not touched here; each caller removes that entry itself.
     */
    private static void forgetRealState(final UUID uuid)
    {
        REAL_NOGRAVITY.remove(uuid);
        REAL_FUSE.remove(uuid);
    }

    /**
     * No qualifies or area check is made, so any entity passed in is frozen on the client until
     * tick finds it outside the area.
     */
    public static void onClientJoin(final Entity entity)
    {
        putIfAbsent(CLIENT, entity);
    }

    /**
     * Dropping the client table un-pins rendering right away, because restoreToSnapshot stops
     * running for those entities.
     */
    public static void clearClient()
    {
        CLIENT.clear();
    }

    /**
     * True as soon as the item is recorded, even before its first tick.
     */
    public static boolean isFrozen(final ItemEntity item)
    {
        return CLIENT.containsKey(item.m_19879_());
    }

    /** 掉落物渲染用的动画相位：冻结中的掉落物固定在首次取到的值。 */
    public static float animationPhase(final ItemEntity item, final float partialTick)
    {
        // Unfrozen items get the normal phase: their tick count plus the partial tick.
        final Snapshot s = CLIENT.get(item.m_19879_());
        if (s == null)
        {
            return item.f_19797_ + partialTick;
        }
        if (Float.isNaN(s.animSum))
        {
            // The first call fixes the phase. For example, tickCount 100 and partialTick 0.4 give
            // 100.4 on every later frame until the entry is dropped.
            s.animSum = item.f_19797_ + partialTick;
        }
        return s.animSum;
    }

    /** 把被冻结实体的真实 Motion / NoGravity / Fuse 写进区块存档 NBT。 */
    public static void fixSavedMotion(final CompoundTag chunkTag)
    {
        // && binds tighter than ||, so the method returns when all three tables are empty or when
        // the tag is null.
        if (REAL_MOTION.isEmpty() && REAL_NOGRAVITY.isEmpty() && REAL_FUSE.isEmpty() || chunkTag == null)
        {
            return;
        }
        final ListTag entities = chunkTag.m_128437_("entities", 10);
        for (int i = 0; i < entities.size(); i++)
        {
            // Entries that are not compounds or lack a UUID are left as they are.
            if (entities.get(i) instanceof CompoundTag tag && tag.m_128403_("UUID"))
            {
                final UUID uuid = tag.m_128342_("UUID");
                final Vec3 motion = REAL_MOTION.get(uuid);
                if (motion != null)
                {
                    // The real motion overwrites the Motion list as three doubles in x, y, z
                    // order.
                    final ListTag motionTag = new ListTag();
                    motionTag.add(DoubleTag.m_128500_(motion.f_82479_));
                    motionTag.add(DoubleTag.m_128500_(motion.f_82480_));
                    motionTag.add(DoubleTag.m_128500_(motion.f_82481_));
                    tag.m_128365_("Motion", motionTag);
                }
                final Boolean noGravity = REAL_NOGRAVITY.get(uuid);
                if (noGravity != null)
                {
                    // Each value is written only if its own table has the UUID, so an entity
                    // without a fuse entry keeps its saved Fuse.
                    tag.m_128379_("NoGravity", noGravity);
                }
                final Integer fuse = REAL_FUSE.get(uuid);
                if (fuse != null)
                {
                    tag.m_128405_("Fuse", fuse);
                }
            }
        }
    }

    /** 取 AbstractArrow 第一个非静态 boolean 字段作为 inGround；失败后不再尝试。 */
    private static Field arrowInGroundField()
    {
        // The cache hit returns before the failure flag is checked.
        if (arrowInGroundField != null)
        {
            return arrowInGroundField;
        }
        if (arrowProbeFailed)
        {
            return null;
        }
        try
        {
            // The first non-static boolean field the reflection call returns is the one used.
            for (final Field f : AbstractArrow.class.getDeclaredFields())
            {
                if (!Modifier.isStatic(f.getModifiers()) && f.getType() == boolean.class)
                {
                    f.setAccessible(true);
                    arrowInGroundField = f;
                    return f;
                }
            }
        }
        catch (final Throwable ignored)
        {
        }
        // Reached both when no field matches and when reflection throws.
        arrowProbeFailed = true;
        // The warning is logged once, since later calls return early on the flag.
        TimeSlowMod.LOGGER.warn("\u65f6\u505c\uff1a\u6ca1\u5b9a\u4f4d\u5230\u7bad\u7684 inGround \u5b57\u6bb5\uff0c\u5f39\u5c04\u7269\u5361\u7a7a\u4fee\u590d\u505c\u7528");
        return null;
    }

    /**
     * Index 0 of the pair from boltFields.
     */
    private static Field boltLifeField()
    {
        final Field[] fields = boltFields();
        return fields == null ? null : fields[0];
    }

    /**
     * Index 1 of the pair from boltFields.
     */
    private static Field boltFlashesField()
    {
        final Field[] fields = boltFields();
        return fields == null ? null : fields[1];
    }

    /** 取 LightningBolt 第一个非静态私有 boolean 字段作为 visualOnly。 */
    private static Field boltVisualOnlyField()
    {
        if (boltVisualOnlyField != null)
        {
            return boltVisualOnlyField;
        }
        if (boltProbeFailed)
        {
            return null;
        }
        try
        {
            for (final Field f : LightningBolt.class.getDeclaredFields())
            {
                // Unlike the arrow probe, the field must also be private.
                if (!Modifier.isStatic(f.getModifiers()) && f.getType() == boolean.class
                    && Modifier.isPrivate(f.getModifiers()))
                {
                    f.setAccessible(true);
                    boltVisualOnlyField = f;
                    return f;
                }
            }
        }
        catch (final Throwable ignored)
        {
        }
        // Sets the shared flag, which also stops an uncached boltFields probe.
        boltProbeFailed = true;
        TimeSlowMod.LOGGER.warn("\u65f6\u505c\uff1a\u6ca1\u5b9a\u4f4d\u5230\u95ea\u7535 visualOnly \u5b57\u6bb5\uff0c\u5df2\u843d\u4e0b\u7684\u95ea\u7535\u51bb\u7ed3\u505c\u7528");
        return null;
    }

    /** 取 LightningBolt 前两个非静态私有 int 字段，依次作为 life 和 flashes。 */
    private static Field[] boltFields()
    {
        // With both fields cached, a new two-element array is built on every call.
        if (boltLifeField != null && boltFlashesField != null)
        {
            return new Field[]{boltLifeField, boltFlashesField};
        }
        if (boltProbeFailed)
        {
            return null;
        }
        Field first = null;
        Field second = null;
        try
        {
            for (final Field f : LightningBolt.class.getDeclaredFields())
            {
                if (!Modifier.isStatic(f.getModifiers()) && f.getType() == int.class
                    && Modifier.isPrivate(f.getModifiers()))
                {
                    f.setAccessible(true);
                    // The first two private non-static int fields found become life and flashes,
                    // and the loop stops after the second.
                    if (first == null)
                    {
                        first = f;
                    }
                    else if (second == null)
                    {
                        second = f;
                        break;
                    }
                }
            }
        }
        catch (final Throwable ignored)
        {
        }
        // Caches only a complete pair; finding a single int field counts as a failure.
        if (first != null && second != null)
        {
            boltLifeField = first;
            boltFlashesField = second;
            return new Field[]{first, second};
        }
        boltProbeFailed = true;
        TimeSlowMod.LOGGER.warn("\u65f6\u505c\uff1a\u6ca1\u5b9a\u4f4d\u5230\u95ea\u7535 life/flashes \u5b57\u6bb5\uff0c\u5df2\u843d\u4e0b\u7684\u95ea\u7535\u51bb\u7ed3\u505c\u7528");
        return null;
    }

    /**
     * Any read failure yields 0 instead of throwing.
     */
    private static int getBoltInt(final LightningBolt bolt, final Field field)
    {
        try
        {
            return field.getInt(bolt);
        }
        catch (final Throwable ignored)
        {
            return 0;
        }
    }

    /**
     * A null field means the lookup failed; the write is skipped.
     */
    private static void setBoltInt(final LightningBolt bolt, final Field field, final int value)
    {
        if (field == null)
        {
            return;
        }
        try
        {
            field.setInt(bolt, value);
        }
        catch (final Throwable ignored)
        {
        }
    }

    /**
     * Returns null when the dimension's level is not found or the id is absent there.
     */
    private static Entity findServerEntity(final MinecraftServer server, final int id, final ResourceKey<Level> dim)
    {
        final ServerLevel level = server.m_129880_(dim);
        return level == null ? null : level.m_6815_(id);
    }

    /**
     * The table follows the side given by m_5776_, so the client and the server never share
     * snapshots.
     */
    private static Int2ObjectOpenHashMap<Snapshot> mapFor(final Level level)
    {
        return level.m_5776_() ? CLIENT : SERVER;
    }
}
