/*
 * Checks that damage dealt to a mob frozen in a paused area is held back and applied on resume. A
 * LOWEST-priority hurt listener records the attacker's name and the amount for each hit that
 * reaches the zombie. While paused no hit reaches it, so the recorded list shows the order in
 * which the hits finally land.
 */
package cn.ixvemex.timeslow.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.ixvemex.timeslow.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

class PendingDamageTest {

    @Test
    void twoPlayerHitsOnAFrozenMobAreHeldThenLandInOrderWithKnockbackFromTheLastAttacker() {
        try (TestHost host = new TestHost()) {
            Zombie zombie = EntityFreezeTest.spawn(host, new Zombie(host.overworld), 12.5, 64, 8.5, Vec3.f_82478_);
            ServerPlayer other = EntityFreezeTest.spawn(host, new ServerPlayer(host.overworld, "Other", 0, null),
                    14.5, 64, 8.5, Vec3.f_82478_);
            // The two attackers face different yaws, 0 and 90, so the knockback direction shows
            // which attacker it came from.
            host.player.m_146922_(0);
            other.m_146922_(90);
            List<String> landed = new ArrayList<>();
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, LivingHurtEvent.class, e -> {
                if (e.getEntity() == zombie) {
                    landed.add(((ServerPlayer) e.getSource().m_7639_()).getName() + " " + e.getAmount());
                }
            });
            host.command("/timepause pause area 40");

            // During the pause each hit returns false and health stays at 20.
            assertFalse(zombie.m_6469_(new DamageSource(host.player), 3));
            host.tick(1);
            assertFalse(zombie.m_6469_(new DamageSource(other), 5));
            host.tick(1);
            assertEquals(20.0F, zombie.getHealth());
            assertEquals(List.of(), landed);

            // On resume both hits land in the order dealt, leaving 20 - 3 - 5 = 12 health. The
            // knockback (-0.4, 0.4, 0) follows the last attacker, Other.
            host.command("/timepause resume");
            assertEquals(List.of("Tester 3.0", "Other 5.0"), landed);
            assertEquals(12.0F, zombie.getHealth());
            EntityFreezeTest.assertVec(-0.4, 0.4, 0, zombie.m_20184_());
        }
    }
}
