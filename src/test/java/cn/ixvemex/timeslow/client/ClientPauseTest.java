/*
 * Checks the client side of a pause in the integrated session. It covers the actionbar
 * announcements, the reset on login and logout, skipped client mob ticks inside an area, the hold
 * on the sound engine, the frozen client game time and registered animation values, and the clock
 * needle. The helpers read back what the test client recorded: the message log from
 * TestHost.messages and the IDs of the sounds the sound manager played.
 */
package cn.ixvemex.timeslow.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.timeslow.TestHost;
import cn.ixvemex.timeslow.api.AnimationPauseAPI;
import cn.ixvemex.timeslow.api.TimePauseAPI;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

class ClientPauseTest {
    private static final String STARTED = "[actionbar] Time has stopped";
    private static final String ENDED = "[actionbar] Time flows again";

    /**
     * The log is sliced from index from so that lines from earlier steps are ignored, and chat
     * lines are filtered out.
     */
    private static List<String> actionbarSince(TestHost host, int from) {
        List<String> all = host.messages();
        return all.subList(from, all.size()).stream().filter(l -> l.startsWith("[actionbar]")).toList();
    }

    private static List<String> played(TestHost host) {
        return host.mc.m_91106_().played().stream().map(s -> s.m_7904_().toString()).toList();
    }

    /**
     * Plays a hostile zombie sound at the player's own position through the client level, so the
     * test can see whether the pause lets it through.
     */
    private static void playZombieSound(TestHost host) {
        host.mc.f_91073_.m_6263_(host.mc.f_91074_, 8.5, 64, 8.5,
                SoundEvent.m_262824_(new ResourceLocation("entity.zombie.ambient")), SoundSource.HOSTILE, 1, 1);
    }

    @Test
    void theEdgeAnnouncesAndEverySecondShowsTheUnlimitedLineOrTheCountdown() {
        try (TestHost host = new TestHost()) {
            host.command("/timepause pause");
            host.tick(19);
            // After 19 ticks only the start cue has played and only the start line has been shown.
            // No per-second status line has come up yet.
            assertEquals(List.of("api_minecraft_api_api_ti:timestop_start"), played(host));
            assertEquals(List.of(STARTED), actionbarSince(host, 0));
            // By tick 40 two status lines have appeared, one every 20 ticks. With no limit
            // configured they both read "no limit".
            host.tick(21);
            assertEquals(List.of(STARTED, "[actionbar] Time is stopped (no limit)",
                    "[actionbar] Time is stopped (no limit)"), actionbarSince(host, 0));

            host.command("/timepause resume");
            // The limit is changed between the resume and the new pause. With 90 seconds, the
            // status after the first second reads 89 s and after the second reads 88 s, counting
            // the whole seconds left.
            TestHost.config("pause.max_paused_seconds", 90);
            host.command("/timepause pause");
            // from is taken after the pause command, yet the start line appears in the result. The
            // announcement is therefore made on a tick, not by the command itself.
            int from = host.messages().size();
            host.tick(40);
            assertEquals(List.of(STARTED, "[actionbar] Time resumes in 89 s", "[actionbar] Time resumes in 88 s"),
                    actionbarSince(host, from));
        }
    }

    @Test
    void loginAndLogoutResetTheClientWithoutAnnouncing() {
        try (TestHost host = new TestHost()) {
            SoundManager sounds = host.mc.m_91106_();
            host.command("/timepause pause");
            host.tick(1);
            // One tick is enough for the client to pick up the pause and hold the sound engine.
            assertTrue(sounds.isPaused());
            int from = host.messages().size();

            // A login while the client is paused must clear its pause state and release the sound
            // engine.
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(host.mc.f_91074_));
            host.tick(20);
            assertFalse(ClientPauseState.isPaused());
            assertFalse(sounds.isPaused());

            host.command("/timepause pause");
            host.tick(1);
            assertTrue(sounds.isPaused());
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(host.mc.f_91074_));
            // The logout event is followed by leaving the level. After this reset the client must
            // also end up unpaused with sounds released.
            host.mc.leaveLevel();
            host.tick(20);
            assertFalse(ClientPauseState.isPaused());
            assertFalse(sounds.isPaused());
            // Only the second pause's start line follows from, and exactly two sounds played, the
            // two start cues. Neither reset shows the end line or plays the end cue.
            assertEquals(List.of(STARTED), actionbarSince(host, from));
            assertEquals(2, played(host).size());
        }
    }

    @Test
    void aClientMobInRangeSkipsItsTickUnlessAPlayerRidesIt() {
        try (TestHost host = new TestHost()) {
            ClientLevel level = host.mc.f_91073_;
            Zombie near = new Zombie(level);
            Zombie ridden = new Zombie(level);
            Zombie far = new Zombie(level);
            near.m_6034_(12, 64, 4);
            ridden.m_6034_(4, 64, 12);
            far.m_6034_(100, 64, 100);
            // The player rides the ridden zombie, so it keeps ticking. near sits inside the
            // 16-block area around the player, and far sits well outside it.
            ridden.addPassenger(host.mc.f_91074_);
            List.of(near, ridden, far).forEach(level::m_7967_);

            host.command("/timepause pause area 16");
            host.tick(10);
            // The near zombie's counter stays at 0 across the 10 ticks, while the ridden and far
            // zombies each advance by 10.
            assertEquals(0, near.f_19797_);
            assertEquals(10, ridden.f_19797_);
            assertEquals(10, far.f_19797_);
        }
    }

    @Test
    void soundsAreBlockedAndTheEngineHeldExceptTheModsOwnUntilTheEnd() {
        try (TestHost host = new TestHost()) {
            SoundManager sounds = host.mc.m_91106_();
            host.command("/timepause pause");
            host.tick(1);
            playZombieSound(host);
            // The zombie sound is dropped rather than queued: only the start cue is recorded. The
            // start cue plays even though the engine is held.
            assertEquals(List.of("api_minecraft_api_api_ti:timestop_start"), played(host));
            assertTrue(sounds.isPaused());

            // While the game itself is paused, the engine is released when that pause ends. The
            // next tick holds it again, because the time pause is still on.
            host.mc.setPaused(true);
            host.tick(2);
            host.mc.setPaused(false);
            assertFalse(sounds.isPaused());
            host.tick(1);
            assertTrue(sounds.isPaused());

            host.command("/timepause resume");
            host.tick(1);
            assertFalse(sounds.isPaused());
            playZombieSound(host);
            // After resume the end cue plays, and an ordinary sound goes through again, after it.
            assertEquals(List.of("api_minecraft_api_api_ti:timestop_start", "api_minecraft_api_api_ti:timestop_end",
                    "minecraft:entity.zombie.ambient"), played(host));
        }
    }

    @Test
    void clientGameTimeAndRegisteredPausablesHoldAndTheTimeCatchesUpOnResume() {
        float[] value = {0};
        // The value is registered before the host opens. During the pause the mod keeps setting it
        // back to held, even though the test adds 1 before every tick.
        AnimationPauseAPI.registerPausable(() -> value[0], v -> value[0] = v);
        try (TestHost host = new TestHost()) {
            ClientLevel level = host.mc.f_91073_;
            host.tick(5);
            host.command("/timepause pause");
            host.tick(2);
            long frozen = level.m_46467_();
            float held = value[0];
            for (int i = 0; i < 20; i++) {
                value[0] += 1;
                host.tick(1);
                // The client game time stays at the frozen value for all 20 paused ticks.
                assertEquals(frozen, level.m_46467_());
                assertEquals(held, value[0]);
            }
            assertEquals(frozen, AnimationPauseAPI.frozenGameTime(level));

            host.command("/timepause resume");
            value[0] += 1;
            host.tick(1);
            // On resume only the increment made before this tick survives (held + 1), not the 20
            // increments made while paused. The client level's time jumps to the server's, which
            // kept counting.
            assertEquals(held + 1, value[0]);
            assertEquals(host.overworld.m_46467_(), level.m_46467_(), "caught up with the server");
        }
    }

    @Test
    void theClockNeedleHoldsItsLastValueOnlyWhileItsDimensionIsPaused() {
        try (TestHost host = new TestHost()) {
            ItemPropertyFunction clock = ItemProperties.m_117829_(Items.f_42524_, new ResourceLocation("time"));
            ItemStack stack = new ItemStack(Items.f_42524_);
            ClientLevel level = host.mc.f_91073_;

            // Pausing only the nether leaves the overworld needle moving, so its value changes
            // over the next 100 ticks.
            TimePauseAPI.pause(host.server, Level.NETHER);
            host.tick(1);
            float before = clock.m_141951_(stack, level, host.mc.f_91074_, 0);
            host.tick(100);
            float last = clock.m_141951_(stack, level, host.mc.f_91074_, 0);
            assertNotEquals(before, last);

            // A dimension pause issued by the player covers his own level. The needle then keeps
            // its last value for 100 ticks.
            host.command("/timepause pause dimension");
            host.tick(100);
            assertEquals(last, clock.m_141951_(stack, level, host.mc.f_91074_, 0));

            host.command("/timepause resume");
            host.tick(1);
            // After resume the needle is computed from the level's time again, as the remainder
            // modulo 24000 divided by 24000. For example, a time of 30000 gives 6000 / 24000 =
            // 0.25.
            assertEquals((level.m_46468_() % 24_000L) / 24_000.0F, clock.m_141951_(stack, level, host.mc.f_91074_, 0));
            assertNotEquals(last, clock.m_141951_(stack, level, host.mc.f_91074_, 0));
        }
    }
}
