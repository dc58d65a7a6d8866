/*
 * Pins client particles in place while the game is paused and particle freezing is enabled in
 * config. Each tick reads the particle engine's render-type queues through a reflected map field.
 * For each particle inside the frozen area, it records a Snap of its fields on first sight and
 * writes that Snap back on later ticks, undoing movement, aging and rotation. Fields are found
 * once by reflection and cached in static state; any lookup or access failure sets probeFailed,
 * which stops all later work.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.TimeSlowMod;
import cn.ixvemex.timeslow.config.TimeSlowConfig;
import cn.ixvemex.timeslow.network.PauseSyncPacket;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/**
 * 客户端粒子定格。
 *
 * <p>暂停期间，每 tick 把冻结范围内每个存活粒子的状态（位置、速度、年龄、旋转、贴地、碰撞盒）
 * 钉回首次观察到时捕获的快照。粒子字段通过反射按类型与声明顺序定位。
 */
public final class ClientParticleFreeze {

    /** 单个粒子的状态快照。 */
    private static final class Snap {
        /**
         * Previous position, current position, then velocity, filled and written back in the same
         * order by capture and restore.
         */
        double xo, yo, zo;
        double x, y, z;
        double xd, yd, zd;
        int age;
        float roll, oRoll;
        boolean onGround;
        AABB box;
    }

    /**
     * Identity keys give each particle object its own snapshot, whatever equals it defines.
     */
    private static final IdentityHashMap<Particle, Snap> SNAPS = new IdentityHashMap<>();

    private static Field queuesField;
    private static Field fXo, fYo, fZo, fX, fY, fZ, fXd, fYd, fZd, fAge, fRoll, fORoll, fOnGround;
    /**
     * probeFailed is only ever set to true, and reset leaves it alone, so one failure disables
     * particle freezing for the rest of the run.
     */
    private static boolean fieldsProbed;
    private static boolean probeFailed;

    private ClientParticleFreeze() {}

    public static void tick(Minecraft mc) {
        if (probeFailed) return;
        ClientLevel level = mc.f_91073_;
        ParticleEngine engine = mc.f_91061_;
        // When not paused or disabled in config nothing is restored, and existing snapshots stay
        // until reset.
        if (level == null || engine == null || !ClientPauseState.isPaused() || !TimeSlowConfig.freezeParticles()) {
            return;
        }
        PauseSyncPacket state = ClientPauseState.current();
        // 不在冻结的维度：不处理。
        if (!state.matchesDimension(level)) return;
        Map<ParticleRenderType, Queue<Particle>> queues = locateQueues(engine);
        if (queues == null || !locateParticleFields()) return;

        for (Queue<Particle> queue : queues.values()) {
            for (Particle particle : queue) {
                // When m_107276_ returns false the particle's snapshot is removed, so SNAPS does
                // not keep that particle.
                if (!particle.m_107276_()) {
                    SNAPS.remove(particle);
                    continue;
                }
                // 不在冻结范围内的粒子不定格。
                if (!state.freezes(level, BlockPos.m_274446_(particle.getPos()))) {
                    SNAPS.remove(particle);
                    continue;
                }
                Snap snap = SNAPS.get(particle);
                try {
                    // The first observed state becomes the one that every later tick restores.
                    if (snap == null) {
                        SNAPS.put(particle, capture(particle));
                    } else {
                        restore(particle, snap);
                    }
                } catch (Throwable failure) {
                    TimeSlowMod.LOGGER.warn("时停：定格粒子失败，该特效停用", failure);
                    probeFailed = true;
                    return;
                }
            }
        }
    }

    /** 清空所有快照。 */
    public static void reset() {
        SNAPS.clear();
    }

    private static Snap capture(Particle particle) throws IllegalAccessException {
        Snap snap = new Snap();
        snap.xo = fXo.getDouble(particle);
        snap.yo = fYo.getDouble(particle);
        snap.zo = fZo.getDouble(particle);
        snap.x = fX.getDouble(particle);
        snap.y = fY.getDouble(particle);
        snap.z = fZ.getDouble(particle);
        snap.xd = fXd.getDouble(particle);
        snap.yd = fYd.getDouble(particle);
        snap.zd = fZd.getDouble(particle);
        snap.age = fAge.getInt(particle);
        snap.roll = fRoll.getFloat(particle);
        snap.oRoll = fORoll.getFloat(particle);
        snap.onGround = fOnGround.getBoolean(particle);
        // The box object itself is kept so restore can compare against it.
        snap.box = particle.m_107277_();
        return snap;
    }

    private static void restore(Particle particle, Snap snap) throws IllegalAccessException {
        fXo.setDouble(particle, snap.xo);
        fYo.setDouble(particle, snap.yo);
        fZo.setDouble(particle, snap.zo);
        fX.setDouble(particle, snap.x);
        fY.setDouble(particle, snap.y);
        fZ.setDouble(particle, snap.z);
        fXd.setDouble(particle, snap.xd);
        fYd.setDouble(particle, snap.yd);
        fZd.setDouble(particle, snap.zd);
        fAge.setInt(particle, snap.age);
        fRoll.setFloat(particle, snap.roll);
        fORoll.setFloat(particle, snap.oRoll);
        fOnGround.setBoolean(particle, snap.onGround);
        // 碰撞盒不同时才写回。
        AABB current = particle.m_107277_();
        // The reference check skips equals when the box is the same object; m_107259_ runs only on
        // a real difference.
        if (current != snap.box && !snap.box.equals(current)) {
            particle.m_107259_(snap.box);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<ParticleRenderType, Queue<Particle>> locateQueues(ParticleEngine engine) {
        try {
            // The search runs once; later ticks only read the cached field.
            if (queuesField == null) {
                // 按泛型类型查找粒子队列字段，不依赖字段名。
                for (Field candidate : ParticleEngine.class.getDeclaredFields()) {
                    if (Modifier.isStatic(candidate.getModifiers())) continue;
                    // Only a field declared exactly as Map qualifies; a field declared as a Map
                    // subtype is not matched.
                    if (!Map.class.equals(candidate.getType())) continue;
                    // Matches when the generic type's text contains ParticleRenderType's class
                    // name; the first such field wins.
                    if (candidate.getGenericType().getTypeName().contains(ParticleRenderType.class.getName())) {
                        candidate.setAccessible(true);
                        queuesField = candidate;
                        break;
                    }
                }
                if (queuesField == null) {
                    TimeSlowMod.LOGGER.warn("时停：没找到粒子清单，粒子定格停用");
                    probeFailed = true;
                    return null;
                }
            }
            return (Map<ParticleRenderType, Queue<Particle>>) queuesField.get(engine);
        } catch (Throwable failure) {
            TimeSlowMod.LOGGER.warn("时停：读取粒子清单失败，粒子定格停用", failure);
            probeFailed = true;
            return null;
        }
    }

    private static boolean locateParticleFields() {
        // Returns a cached success at once; after a failure, tick returns on probeFailed before
        // reaching this call.
        if (fieldsProbed) return true;
        try {
            // 按类型把 Particle 的实例字段分组，组内保持声明顺序。
            List<Field> doubles = new ArrayList<>();
            List<Field> ints = new ArrayList<>();
            List<Field> floats = new ArrayList<>();
            List<Field> booleans = new ArrayList<>();
            for (Field candidate : Particle.class.getDeclaredFields()) {
                if (Modifier.isStatic(candidate.getModifiers())) continue;
                Class<?> type = candidate.getType();
                List<Field> bucket =
                        type == double.class ? doubles
                        : type == int.class ? ints
                        : type == float.class ? floats
                        : type == boolean.class ? booleans
                        : null;
                if (bucket == null) continue;
                candidate.setAccessible(true);
                bucket.add(candidate);
            }
            // 预期结构：9 double、2 int、10 float、5 boolean。
            if (doubles.size() != 9 || ints.size() != 2 || floats.size() != 10 || booleans.size() != 5) {
                TimeSlowMod.LOGGER.warn("时停：Particle 字段结构与预期不符（{}/{}/{}/{}），粒子定格停用",
                        doubles.size(), ints.size(), floats.size(), booleans.size());
                probeFailed = true;
                return false;
            }
            // double 分组（按声明序）: xo,yo,zo, x,y,z, xd,yd,zd.
            fXo = doubles.get(0); fYo = doubles.get(1); fZo = doubles.get(2);
            fX = doubles.get(3); fY = doubles.get(4); fZ = doubles.get(5);
            fXd = doubles.get(6); fYd = doubles.get(7); fZd = doubles.get(8);
            // int：第一个为 age。
            fAge = ints.get(0);
            // float：第 8、9 个为 roll、oRoll。
            fRoll = floats.get(7);
            fORoll = floats.get(8);
            // boolean：第一个为 onGround。
            fOnGround = booleans.get(0);
            fieldsProbed = true;
            return true;
        } catch (Throwable failure) {
            TimeSlowMod.LOGGER.warn("时停：定位粒子字段失败，粒子定格停用", failure);
            probeFailed = true;
            return false;
        }
    }
}
