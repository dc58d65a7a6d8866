// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health = 20.0F;
    private boolean swinging;

    public LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() {
        return health;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    /** Pushed away from (x, z) by the strength, and lifted. */
    public void m_147240_(double strength, double x, double z) {
        double length = Math.sqrt(x * x + z * z);
        // Unlike the game, this stub ignores knockback resistance, posts no knockback event and
        // lifts the entity even in the air.
        if (strength <= 0 || length < 1.0E-5) {
            return;
        }
        Vec3 old = m_20184_();
        m_20256_(new Vec3(old.f_82479_ / 2 - x / length * strength, Math.min(0.4, old.f_82480_ / 2 + strength),
                old.f_82481_ / 2 - z / length * strength));
        f_19812_ = true;
    }

    public void m_6674_(InteractionHand hand) {
        swinging = true;
    }

    public boolean isSwinging() {
        return swinging;
    }

    /** Refused while invulnerable; the hurt event may cancel it; else health drops and invulnerability starts. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().m_5776_() || f_19802_ > 0 || m_21224_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(this, source, amount))) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        // The game sets 20 here and takes a larger hit during the last 10 ticks, while this stub
        // sets 10 and refuses every hit meanwhile.
        f_19802_ = 10;
        return true;
    }
}
