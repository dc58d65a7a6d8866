/*
 * Checks that pause changes made on the server show up in the client's ClientPauseState, comparing
 * the whole PauseSyncPacket it holds and its version counter. The first test shows that each start
 * or stop raises the version by exactly one and that the packet carries the scope, packed center
 * chunk, chunk radius, dimension id and time limit. The second test shows that another player's
 * login sends a silent refresh without a version bump. A client LoggingIn event resets to running
 * until the server's login sync brings the pause back.
 */
package cn.ixvemex.timeslow.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.ixvemex.timeslow.TestHost;
import cn.ixvemex.timeslow.api.PauseState;
import cn.ixvemex.timeslow.client.ClientPauseState;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

class PauseSyncTest {

    @Test
    void aPauseStartedOnTheServerReachesTheClientWithEveryField() {
        try (TestHost host = new TestHost()) {
            TestHost.config("pause.max_paused_seconds", 90);
            // Block x 100.5 and z -50.5 lie in chunk (6, -4), since floor(-50.5 / 16) =
            // floor(-3.16) = -4.
            host.player.m_6034_(100.5, 64, -50.5);
            long version = ClientPauseState.version();

            // The 32-block area travels as 32 / 16 = 2 chunks, and the 90 is the full configured
            // limit because no tick has passed yet.
            host.command("/timepause pause area 32");
            assertEquals(new PauseSyncPacket(true, "AREA", PauseState.packChunk(6, -4), 2, "minecraft:overworld", 90,
                    true), ClientPauseState.current());
            assertEquals(version + 1, ClientPauseState.version());

            host.command("/timepause resume");
            assertEquals(PauseSyncPacket.RUNNING, ClientPauseState.current());
            assertEquals(version + 2, ClientPauseState.version());

            // unlimited (-1 travels shifted by one) and the whole-dimension radius
            TestHost.config("pause.max_paused_seconds", -1);
            host.command("/timepause pause dimension");
            assertEquals(new PauseSyncPacket(true, "AREA", 0L, Integer.MAX_VALUE, "minecraft:overworld", -1, true),
                    ClientPauseState.current());
        }
    }

    @Test
    void aJoiningPlayerGetsTheCurrentStateAndARefreshBumpsNoVersion() {
        try (TestHost host = new TestHost()) {
            TestHost.config("pause.max_paused_seconds", 90);
            host.command("/timepause pause");
            // 40 ticks at 20 per second use 2 of the 90 seconds, leaving the 88 checked below.
            host.tick(40);
            long version = ClientPauseState.version();
            int lines = host.messages().size();

            // another player joins: this client gets a refresh with only the remaining time changed
            host.server.login("Friend", 0, host.mc, host.overworld, new Vec3(8.5, 64, 8.5));
            assertEquals(88, ClientPauseState.current().remainingSeconds());
            assertEquals(version, ClientPauseState.version());
            host.tick(1);
            // After a tick, this player has been shown no new message, so the refresh is silent.
            assertEquals(lines, host.messages().size(), host.messages().toString());

            // this client joins afresh: it starts running and the server's login sync brings the pause
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(host.mc.f_91074_));
            // The LoggingIn event resets the client to running before any sync arrives.
            assertFalse(ClientPauseState.isPaused());
            host.server.login("Tester", 4, host.mc, host.overworld, new Vec3(8.5, 64, 8.5));
            // A global pause travels with center 0, radius 0 and an empty dimension; the 88
            // seconds are unchanged because no tick passed since the refresh.
            assertEquals(new PauseSyncPacket(true, "GLOBAL", 0L, 0, "", 88, true), ClientPauseState.current());
        }
    }
}
