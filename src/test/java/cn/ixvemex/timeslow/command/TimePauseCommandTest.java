/*
 * Drives the /timepause command through a TestHost and checks two things: the pause state that
 * TimePauseManager holds, and the chat lines the command answers with. A command goes in either
 * from the host's own source through host.command or from a logged-in player through run. Either
 * way it returns the command result, which is 1 on success and 0 on a refusal or parse error. Chat
 * is read back by stripping the host's "[chat] " tag, so each expected list holds the answers in
 * the order the commands ran. Each test opens its own host in try-with-resources.
 */
package cn.ixvemex.timeslow.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.timeslow.TestHost;
import cn.ixvemex.timeslow.api.PauseState;
import cn.ixvemex.timeslow.api.TimePauseManager;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TimePauseCommandTest {

    /**
     * Keeps only host messages tagged as chat and cuts the seven-character "[chat] " prefix, so
     * "[chat] Time is flowing" becomes "Time is flowing".
     */
    private static List<String> chat(TestHost host) {
        return host.messages().stream().filter(line -> line.startsWith("[chat] ")).map(line -> line.substring(7)).toList();
    }

    /**
     * Runs the line with the player's own command source, so that player's permission level and
     * position decide the outcome.
     */
    private static int run(ServerPlayer player, String line) {
        return player.m_20194_().getCommands().performPrefixedCommand(CommandSourceStack.of(player), line);
    }

    @Test
    void pauseGlobalDimensionAndAreaStartTheRightStateAndAnswer() {
        try (TestHost host = new TestHost()) {
            // A bare pause and "pause global" both produce a global pause, and both answer with
            // the same line.
            assertEquals(1, host.command("/timepause pause"));
            assertTrue(TimePauseManager.getState(host.server).isGlobal());
            assertEquals(1, host.command("/timepause pause global"));
            assertTrue(TimePauseManager.getState(host.server).isGlobal());

            // A dimension pause freezes every chunk of the dimension, even one 100 000 chunks
            // away.
            assertEquals(1, host.command("/timepause pause dimension"));
            PauseState dimension = TimePauseManager.getState(host.server);
            assertEquals(Level.f_46428_, dimension.dimension());
            assertTrue(dimension.freezesChunk(PauseState.packChunk(100_000, -100_000)));

            // Each pause replaces the previous state. With no radius the area is 48 blocks, or 3
            // chunks. 40 blocks gives 2 chunks because the fraction of 40 / 16 = 2.5 is dropped,
            // and the area is centred on the host's chunk (0, 0).
            assertEquals(1, host.command("/timepause pause area"));
            assertEquals(3, TimePauseManager.getState(host.server).chunkRadius());
            assertEquals(1, host.command("/timepause pause area 40"));
            PauseState area = TimePauseManager.getState(host.server);
            assertEquals(2, area.chunkRadius());
            assertEquals(PauseState.packChunk(0, 0), area.centerChunk());

            assertEquals(List.of("Paused time in every dimension", "Paused time in every dimension",
                    "Paused the whole dimension minecraft:overworld",
                    "Paused an area of 48 blocks (3 chunks) around you",
                    "Paused an area of 40 blocks (2 chunks) around you"), chat(host));
        }
    }

    @Test
    void resumeAnswersAndFailsWhenNothingIsPaused() {
        try (TestHost host = new TestHost()) {
            // Resuming with nothing paused fails with 0. A successful resume clears the state to
            // null and names the kind of pause it ended.
            assertEquals(0, host.command("/timepause resume"));
            host.command("/timepause pause");
            assertEquals(1, host.command("/timepause resume"));
            assertNull(TimePauseManager.getState(host.server));
            assertEquals(List.of("Time is not paused", "Paused time in every dimension", "Resumed time (was GLOBAL)"),
                    chat(host));
        }
    }

    @Test
    void statusShowsNoneGlobalWithInfinityAndCountdownAndAnAreaAtNegativeCoordinates() {
        try (TestHost host = new TestHost()) {
            host.command("/timepause status");
            host.command("/timepause pause");
            host.command("/timepause status");
            // The limit is set after the pause began and still applies: 30 s is 600 ticks, and 21
            // ticks later 579 are left, shown as 29s. The new area pause below starts again at the
            // full 30s.
            TestHost.config("pause.max_paused_seconds", 30);
            host.tick(21);
            host.command("/timepause status");
            // x -0.5 is block -1 (chunk -1), z -16.5 is block -17 (chunk -2)
            ServerPlayer op = host.server.login("Op", 2, null, host.overworld, new Vec3(-0.5, 64, -16.5));
            // Level 2 lets this player pause. The status then names the centre chunk's corner
            // block: chunk -1 times 16 = -16 and chunk -2 times 16 = -32.
            assertEquals(1, run(op, "/timepause pause area 40"));
            host.command("/timepause status");

            // Each status answer is followed by this counter line, and with nothing spawned both
            // counts stay 0.
            String entities = "Last tick: 0 mobs skipped, 0 entities held";
            assertEquals(List.of("Time is flowing", "Paused time in every dimension",
                    "Time is paused everywhere, remaining ∞", entities,
                    "Time is paused everywhere, remaining 29s", entities,
                    "Time is paused in the area at x=-16 z=-32, radius 2 chunks, remaining 30s", entities),
                    chat(host));
        }
    }

    @Test
    void aLevelZeroPlayerMayAskTheStatusButNotPauseOrResume() {
        try (TestHost host = new TestHost()) {
            // The guest logs in with permission level 0.
            ServerPlayer guest = host.server.login("Guest", 0, null, host.overworld, new Vec3(8.5, 64, 8.5));
            host.command("/timepause pause");
            PauseState global = TimePauseManager.getState(host.server);

            assertEquals(1, run(guest, "/timepause status"));
            // Pause and resume are both refused, and the global state stays the very same object.
            assertEquals(0, run(guest, "/timepause pause area 40"));
            assertEquals(0, run(guest, "/timepause resume"));
            assertSame(global, TimePauseManager.getState(host.server));

            // Entry 0 is the status line and entry 1 its counter line. Entries 2 and 3 come from
            // the refused pause and resume, which fail as unknown commands rather than with a
            // permission message.
            List<String> got = guest.f_8906_.sent().stream().filter(ClientboundSystemChatPacket.class::isInstance)
                    .map(p -> ((ClientboundSystemChatPacket) p).content().getString()).toList();
            assertEquals("Time is paused everywhere, remaining ∞", got.get(0));
            assertTrue(got.get(2).startsWith("Unknown or incomplete command") && got.get(3).startsWith("Unknown"), got.toString());
        }
    }

    @Test
    void radiusBlocksOutside16To512IsRefused() {
        try (TestHost host = new TestHost()) {
            // The block radius must lie in 16..512. Values outside fail at parsing with the
            // standard integer-bound messages and leave nothing paused.
            assertEquals(0, host.command("/timepause pause area 10"));
            assertEquals(0, host.command("/timepause pause area 513"));
            assertNull(TimePauseManager.getState(host.server));
            assertEquals(List.of("Integer must not be less than 16, found 10", "Integer must not be more than 512, found 513"),
                    chat(host));

            // The bounds themselves are accepted: 16 blocks is 1 chunk and 512 blocks is 32
            // chunks.
            assertEquals(1, host.command("/timepause pause area 16"));
            assertEquals(1, TimePauseManager.getState(host.server).chunkRadius());
            assertEquals(1, host.command("/timepause pause area 512"));
            assertEquals(32, TimePauseManager.getState(host.server).chunkRadius());
        }
    }
}
