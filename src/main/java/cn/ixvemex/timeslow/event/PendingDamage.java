/*
 * Buffers damage dealt during a pause and replays it later. capture appends a PendingHit to the
 * static HITS list, holding the target's dimension and numeric id, the source, the amount and the
 * attacker's UUID. settle groups those hits per target under a packed long key, looks each target
 * up again and applies its hits in capture order, then knocks it back once. clear drops everything
 * without applying it.
 */
package cn.ixvemex.timeslow.event;

import cn.ixvemex.timeslow.TimeSlowMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 挂起伤害的记录器。
 *
 * 暂停期间登记 {@code (目标, 伤害源, 伤害量, 攻击者)}，解冻时按目标统一重放，
 * 每个目标按最后一笔伤害的攻击者朝向击退一次。
 */
public final class PendingDamage {
    private record PendingHit(ResourceKey<Level> dim, int targetId, DamageSource source, float amount, @Nullable UUID attacker) {}

    private static final List<PendingHit> HITS = new ArrayList<>();
    private static final int CAP = 4096;

    private PendingDamage() {
    }

    /**
     * 捕获一笔待定伤害。不存实体引用，只存维度与 {@code targetId}，结算时重新查找。
     */
    public static void capture(LivingEntity target, DamageSource source, float amount, @Nullable Entity attacker) {
        // 登记有上限：超限时整段舍弃并告警。
        if (HITS.size() >= CAP) {
            // Reaching CAP discards every stored hit, so the list restarts with one entry: the
            // 4097th capture leaves only itself.
            HITS.clear();
            TimeSlowMod.LOGGER.warn("时停：伤害累计超过 {} 条，已清空重记", CAP);
        }
        // Only the UUID is kept; settle resolves it again through the target's level when
        // replaying.
        UUID attackerUuid = attacker == null ? null : attacker.m_20148_();
        HITS.add(new PendingHit(target.m_9236_().m_46472_(), target.m_19879_(), source, amount, attackerUuid));
    }

    public static boolean hasPending() {
        return !HITS.isEmpty();
    }

    /**
     * 重放所有挂起伤害。按目标集中结算；目标已移除或死亡后不再结算其余伤害。
     */
    public static void settle(MinecraftServer server) {
        if (HITS.isEmpty()) {
            return;
        }
        // 按 (dim, id) 聚合，用 long key。
        Map<Long, List<PendingHit>> byTarget = new HashMap<>();
        for (PendingHit hit : HITS) {
            // Hits keep capture order within each group, but the HashMap gives no order between
            // targets.
            byTarget.computeIfAbsent(key(hit.dim(), hit.targetId()), k -> new ArrayList<>()).add(hit);
        }
        HITS.clear(); // 找不到目标的伤害也一并丢弃
        for (List<PendingHit> group : byTarget.values()) {
            // The first hit supplies the dimension and id for the whole group, since every hit in
            // it shares the same key.
            PendingHit first = group.get(0);
            ServerLevel level = server.m_129880_(first.dim());
            if (level == null) {
                continue;
            }
            Entity entity = level.m_6815_(first.targetId());
            if (!(entity instanceof LivingEntity living) || living.m_213877_() || living.m_21224_()) {
                continue;
            }
            Entity lastAttacker = null;
            for (PendingHit hit : group) {
                // 目标已死亡或移除 → 停止结算。
                if (living.m_213877_() || living.m_21224_()) {
                    break;
                }
                // 清掉无敌时间，避免同 tick 的连续伤害被吞掉。
                living.f_19802_ = 0;
                living.m_6469_(hit.source(), hit.amount());
                // Overwritten on each hit, so a final hit without an attacker removes the
                // knockback for this target.
                lastAttacker = hit.attacker() == null ? null : level.m_8791_(hit.attacker());
            }
            // 按最后一笔伤害的攻击者朝向击退。
            if (lastAttacker != null && !living.m_213877_() && !living.m_21224_()) {
                // Multiplying by π/180 turns the yaw into radians; for example, yaw 90 passes
                // about 1 and about 0 as the two direction arguments, with strength 0.4.
                float yaw = lastAttacker.m_146908_() * 0.017453292F;
                living.m_147240_(0.4F, Math.sin(yaw), -Math.cos(yaw));
            }
        }
    }

    public static void clear() {
        HITS.clear();
    }

    private static long key(ResourceKey<Level> dim, int id) {
        // The upper 32 bits come from the hash of the dimension name and the lower 32 from the id,
        // masked to stop sign extension; for example, id -1 contributes 0xFFFFFFFF instead of ones
        // across the top half.
        return ((long) dim.m_135782_().toString().hashCode()) << 32 ^ (id & 0xFFFFFFFFL);
    }
}
