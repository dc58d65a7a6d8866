/*
 * Checks how a pause holds world state other than entities. It covers weather timers and flags,
 * overworld day time, natural spawns, lightning bolts added mid-pause, neighbour updates capped by
 * a per-tick budget, and the light updates sent to players on resume. Each test opens its own host
 * and pauses with either a global or an "area 40" command. It then advances ticks and asserts on
 * level data, on the result of posted Forge events, or on packets the players received.
 */
package cn.ixvemex.timeslow.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.timeslow.TestHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

class WorldFreezeTest {

    @Test
    void weatherFlagsAndTimersHoldDuringThePauseAndCountOnFromTheSameValuesAfterIt() {
        try (TestHost host = new TestHost()) {
            ServerLevelData data = (ServerLevelData) host.overworld.m_6106_();
            // Rain is due in 5 ticks and thunder in 7.
            data.m_6399_(5);
            data.m_6398_(7);
            host.command("/timepause pause");
            host.tick(50);
            assertFalse(data.m_6533_(), "rain would have started after 5 ticks");
            assertFalse(data.m_6534_(), "thunder would have started after 7 ticks");

            host.command("/timepause resume");
            // Resume gives back the timers unchanged as 5, 7 and 0. Five ticks later rain starts,
            // while thunder, which needs 7, has not.
            assertEquals(List.of(5, 7, 0), List.of(data.m_6531_(), data.m_6558_(), data.m_6537_()));
            host.tick(5);
            assertTrue(data.m_6533_());
            assertFalse(data.m_6534_());
        }
    }

    @Test
    void rainAndThunderGoOnThroughTheLevelsOwnWeatherCycleDuringThePause() {
        try (TestHost host = new TestHost()) {
            ServerLevelData data = (ServerLevelData) host.overworld.m_6106_();
            // Rain and thunder are both on when the pause begins.
            data.m_5565_(true);
            data.m_5557_(true);
            host.command("/timepause pause");
            host.tick(1);
            host.overworld.tick(); // the level's own tick, before the pause holds the weather again
            assertTrue(data.m_6533_() && data.m_6534_(), "a running clear timer would turn them off");
        }
    }

    @Test
    void overworldDayTimeStandsStillInAGlobalPauseOnlyAndRunsAgainAfterIt() {
        try (TestHost host = new TestHost()) {
            host.command("/timepause pause");
            // Day time is read after the global pause has started.
            long day = host.overworld.m_46468_();
            host.tick(30);
            assertEquals(day, host.overworld.m_46468_());
            host.command("/timepause resume");
            host.tick(5);
            assertEquals(day + 5, host.overworld.m_46468_());

            // An area pause leaves day time running, so it ends 5 + 30 = 35 ticks past the start.
            host.command("/timepause pause area 40");
            host.tick(30);
            assertEquals(day + 35, host.overworld.m_46468_());

            host.command("/timepause resume");
            // With the daylight cycle rule off, a global pause keeps day time at day + 35.
            host.overworld.m_46469_().set(GameRules.f_46140_, false);
            host.command("/timepause pause");
            host.tick(30);
            assertEquals(day + 35, host.overworld.m_46468_(), "with no daylight cycle it holds, not runs back");
        }
    }

    /**
     * Posts a finalize-spawn event for a new zombie at (x, 64, 8) and reports whether a listener
     * cancelled the spawn.
     */
    private static boolean spawnCancelled(TestHost host, double x, MobSpawnType type) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(new Zombie(host.overworld),
                host.overworld, x, 64, 8, type);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isSpawnCancelled();
    }

    @Test
    void aNaturalSpawnInsideTheAreaIsCancelledButASpawnerOneAndOneOutsideAreNot() {
        try (TestHost host = new TestHost()) {
            host.command("/timepause pause area 40");
            // x 8.5 lies in the area's blocks, and 48.5 lies just past its edge at 47.
            assertTrue(spawnCancelled(host, 8.5, MobSpawnType.NATURAL));
            assertFalse(spawnCancelled(host, 8.5, MobSpawnType.SPAWNER));
            assertFalse(spawnCancelled(host, 48.5, MobSpawnType.NATURAL));
        }
    }

    @Test
    void aBoltJoiningDuringThePauseIsKeptOutAndAddedOnResume() {
        try (TestHost host = new TestHost()) {
            host.command("/timepause pause area 40");
            LightningBolt bolt = new LightningBolt(host.overworld);
            bolt.m_6034_(20, 64, 20);
            // Adding a bolt inside the area during the pause returns false, and the bolt stays out
            // of the level until resume.
            assertFalse(host.overworld.m_7967_(bolt));
            host.tick(10);
            assertNull(host.overworld.m_6815_(bolt.m_19879_()));

            host.command("/timepause resume");
            assertSame(bolt, host.overworld.m_6815_(bolt.m_19879_()));
            assertEquals(2, bolt.life(), "the queued bolt strikes for real");
            assertFalse(bolt.visualOnly());
            host.tick(20);
            assertTrue(bolt.m_213877_(), "the bolt strikes and is gone");
        }
    }

    private static boolean notifyCancelled(TestHost host, int x) {
        // The post returns true when a listener cancelled the event.
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(host.overworld, new BlockPos(x, 64, 8)));
    }

    @Test
    void neighbourUpdatesInsideTheAreaAreCancelledUntilTheTickBudgetRunsOut() {
        try (TestHost host = new TestHost()) {
            // Three neighbour updates per tick may be cancelled.
            TestHost.config("pause.max_block_updates_per_tick", 3);
            host.command("/timepause pause area 40");
            host.tick(1);
            // The update outside the area does not use the budget. The next three inside are
            // cancelled and the fourth and fifth go through.
            assertFalse(notifyCancelled(host, 100), "outside the area");
            List<Boolean> cancelled = List.of(notifyCancelled(host, 8), notifyCancelled(host, 9),
                    notifyCancelled(host, 10), notifyCancelled(host, 11), notifyCancelled(host, 12));
            assertEquals(List.of(true, true, true, false, false), cancelled);

            host.tick(1);
            assertTrue(notifyCancelled(host, 8), "a new tick, a new budget");
        }
    }

    private static long lightUpdates(ServerPlayer player, int cx, int cz) {
        // Counts the light update packets sent to the player for chunk (cx, cz).
        return player.f_8906_.sent().stream().filter(p -> p instanceof ClientboundLightUpdatePacket l
                && l.getPos().f_45578_ == cx && l.getPos().f_45579_ == cz).count();
    }

    private static long lightUpdates(ServerPlayer player) {
        return player.f_8906_.sent().stream().filter(p -> p instanceof ClientboundLightUpdatePacket).count();
    }

    @Test
    void onResumeEachViewerOfAFrozenLoadedChunkGetsOneLightUpdateForIt() {
        try (TestHost host = new TestHost()) {
            TestHost.config("pause.freeze_block_light", true);
            // A second player 12 chunks east watches the frozen chunks of column x = 2 only.
            ServerPlayer far = host.server.login("Far", 0, null, host.overworld, new Vec3(200.5, 64, 8.5));
            // The area covers 25 chunks, -2..2 on both axes, and unloading (-2, -2) leaves 24.
            host.command("/timepause pause area 40");
            host.overworld.m_7726_().unload(-2, -2);
            host.tick(5);
            // With block light frozen, no light update reaches either player during the pause.
            assertEquals(0, lightUpdates(host.player) + lightUpdates(far));

            host.command("/timepause resume");
            // Resume sends one update for each loaded frozen chunk a player watches: 24 to the
            // host player, and 5 to the far player for chunks (2, -2) to (2, 2).
            assertEquals(24, lightUpdates(host.player));
            assertEquals(5, lightUpdates(far));
            for (int cz = -2; cz <= 2; cz++) {
                assertEquals(1, lightUpdates(far, 2, cz));
                assertEquals(1, lightUpdates(host.player, 2, cz));
            }
            assertEquals(1, lightUpdates(host.player, 0, 0));
            assertEquals(0, lightUpdates(host.player, -2, -2), "unloaded");
            assertEquals(0, lightUpdates(host.player, 3, 0), "not frozen");
        }
    }
}
