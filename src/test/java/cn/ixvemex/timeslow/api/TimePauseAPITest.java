/*
 * Exercises the public pause API against a live session. It covers the time limit, a server
 * shutdown, the chunk square of an area pause, the scope of a dimension pause, and the game time
 * shown to frozen code. Ended events are captured by listeners on the Forge event bus. Each test
 * opens a fresh TestHost with the default config and changes options through TestHost.config
 * before it pauses.
 */
package cn.ixvemex.timeslow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.timeslow.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;

class TimePauseAPITest {

    /**
     * Each call adds a new listener with its own list, so a test sees only the Ended events posted
     * after it made the call.
     */
    private static List<TimePauseEvent.Ended> endedEvents() {
        List<TimePauseEvent.Ended> ended = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener((TimePauseEvent.Ended e) -> ended.add(e));
        return ended;
    }

    @Test
    void withALimitOfOneSecondThePauseEndsOnThe20thServerTick() {
        List<TimePauseEvent.Ended> ended = endedEvents();
        try (TestHost host = new TestHost()) {
            // The limit is set before pausing. One second is 20 ticks, so the state still exists
            // after 19 ticks and the 20th tick ends it, reporting 20 paused ticks.
            TestHost.config("pause.max_paused_seconds", 1);
            host.command("/timepause pause");
            host.tick(19);
            assertNotNull(TimePauseAPI.getState(host.server));
            host.tick(1);
            assertNull(TimePauseAPI.getState(host.server));
            assertEquals(1, ended.size());
            assertEquals(20, ended.get(0).getPausedTicks());
        }
    }

    @Test
    void aStoppingServerResumesAndPostsEnded() {
        List<TimePauseEvent.Ended> ended = endedEvents();
        try (TestHost host = new TestHost()) {
            host.command("/timepause pause");
            // The state object is kept so the test can check that the event carries this same
            // instance rather than a copy.
            PauseState state = TimePauseAPI.getState(host.server);
            host.tick(3);
            // The stopping event is posted by hand while the session is still open. It must resume
            // the pause and post one Ended event with the 3 ticks paused so far.
            MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(host.server));
            assertFalse(TimePauseAPI.isPaused(host.server));
            assertEquals(1, ended.size());
            assertSame(state, ended.get(0).getState());
            assertEquals(3, ended.get(0).getPausedTicks());
        }
        // Closing the host stops the session for real, and still no second Ended event arrives, so
        // a pause that has already ended is not ended again.
        assertEquals(1, ended.size());
    }

    @Test
    void anAreaFreezesItsEdgeChunksButNotBeyondNorAnotherDimension() {
        try (TestHost host = new TestHost()) {
            ServerLevel overworld = host.overworld;
            ServerLevel nether = host.server.m_129880_(Level.NETHER);
            // Block (8, 64, 8) lies in chunk (0, 0), and a 40-block radius becomes 2 chunks (40 /
            // 16 = 2.5, rounded down). The frozen area is therefore chunks -2..2 on both axes,
            // which is blocks -32..47.
            assertTrue(TimePauseAPI.pauseArea(overworld, new BlockPos(8, 64, 8), 40));

            // Both opposite corners, (-32, 47) and (47, -32), are frozen, so the area is a square
            // of whole chunks rather than a circle of blocks. Block -32 is the first block of
            // chunk -2 and block 47 is the last block of chunk 2.
            assertTrue(TimePauseAPI.isFrozen(overworld, new BlockPos(-32, 0, 47)));
            assertTrue(TimePauseAPI.isFrozen(overworld, new BlockPos(47, 0, -32)));
            assertTrue(TimePauseAPI.isFrozen(host.player));
            for (BlockPos outside : List.of(new BlockPos(-33, 0, 0), new BlockPos(48, 0, 0),
                    new BlockPos(0, 0, -33), new BlockPos(0, 0, 48))) {
                assertFalse(TimePauseAPI.isFrozen(overworld, outside), outside.toString());
            }
            // An area pause belongs to one level, so the same position in the nether stays
            // unfrozen.
            assertFalse(TimePauseAPI.isFrozen(nether, new BlockPos(8, 64, 8)));

            assertTrue(TimePauseAPI.isFrozenChunk(overworld, PauseState.packChunk(2, -2)));
            assertFalse(TimePauseAPI.isFrozenChunk(overworld, PauseState.packChunk(3, 0)));
            assertFalse(TimePauseAPI.isFrozenChunk(overworld, PauseState.packChunk(0, -3)));
            assertFalse(TimePauseAPI.isFrozenChunk(nether, PauseState.packChunk(0, 0)));

            // A whole-server pause freezes any chunk in any dimension, even one as far away as
            // (1000, -1000) in the nether.
            TimePauseAPI.pause(host.server);
            assertTrue(TimePauseAPI.isFrozenChunk(nether, PauseState.packChunk(1000, -1000)));
        }
    }

    @Test
    void pauseAreaTurnsBlocksIntoAChunkRadius() {
        try (TestHost host = new TestHost()) {
            // Block (-1, 64, -1) lies in chunk (-1, -1), because chunk coordinates round toward
            // negative infinity. Fifteen blocks is less than one chunk, so the radius is 0 and
            // only that chunk is frozen, not its neighbour (0, -1).
            assertTrue(TimePauseAPI.pauseArea(host.overworld, new BlockPos(-1, 64, -1), 15));
            PauseState state = TimePauseAPI.getState(host.server);
            assertEquals(0, state.chunkRadius());
            assertEquals(PauseState.packChunk(-1, -1), state.centerChunk());
            assertFalse(TimePauseAPI.isFrozenChunk(host.overworld, PauseState.packChunk(0, -1)));

            // Each pair is a radius in blocks and the expected radius in chunks. 47 / 16 rounds
            // down to 2, a negative radius becomes 0, and 600 blocks (37 chunks) is capped at 32.
            int[][] radii = {{47, 2}, {-40, 0}, {600, 32}};
            for (int[] r : radii) {
                // pauseArea is called again while a pause is active, and getState reports the new
                // radius each time, so each call replaces the current state.
                TimePauseAPI.pauseArea(host.overworld, BlockPos.f_121853_, r[0]);
                assertEquals(r[1], TimePauseAPI.getState(host.server).chunkRadius(), "radius " + r[0]);
            }
        }
    }

    @Test
    void frozenGameTimeHoldsThePauseStartOnAPausedServerLevel() {
        try (TestHost host = new TestHost()) {
            host.tick(5);
            long start = host.overworld.m_46467_();
            TimePauseAPI.pause(host.server);
            host.tick(10);
            // The level's own clock keeps counting while paused (start + 10), but frozenGameTime
            // reports the value from when the pause began. After resume it passes the live value
            // through instead.
            assertEquals(start + 10, host.overworld.m_46467_());
            assertEquals(start, TimePauseAPI.frozenGameTime(host.overworld));

            TimePauseAPI.resume(host.server);
            assertEquals(start + 10, TimePauseAPI.frozenGameTime(host.overworld));
        }
    }
}
