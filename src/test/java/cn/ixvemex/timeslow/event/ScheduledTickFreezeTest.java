/*
 * Checks that block and fluid ticks scheduled in a paused area leave the level's tick queues
 * during the pause and return on resume with the delay they had left. The first test uses the area
 * around chunk (0, 0), which spans chunks -2..2 on both axes. It places ticks inside, outside, in
 * a chunk that is unloaded mid-pause, and one scheduled during the pause. The second test covers a
 * dimension-wide pause.
 */
package cn.ixvemex.timeslow.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.timeslow.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

import org.junit.jupiter.api.Test;

class ScheduledTickFreezeTest {

    @Test
    void ticksInTheAreaWaitInTheShadowAndComeBackWithTheDelayTheyHadLeftExceptInUnloadedChunks() {
        try (TestHost host = new TestHost()) {
            ServerLevel level = host.overworld;
            Block redstone = new Block("redstone_wire");
            Fluid water = new Fluid("water");
            BlockPos inside = new BlockPos(8, 64, 8);
            BlockPos outside = new BlockPos(100, 64, 8);
            // Block 40 is in chunk 2 and block -20 in chunk -2, so both lie in the area, but block
            // 100 does not.
            BlockPos unloaded = new BlockPos(40, 64, 40);
            BlockPos later = new BlockPos(-20, 64, 5);
            level.scheduleTick(inside, redstone, 10);
            level.scheduleTick(inside, water, 6);
            level.scheduleTick(unloaded, redstone, 10);
            level.scheduleTick(outside, redstone, 10);
            // Three ticks pass before the pause, leaving 7 of 10 for redstone and 3 of 6 for
            // water.
            host.tick(3);

            host.command("/timepause pause area 40");
            assertEquals(1, level.m_183326_().m_183574_(), "only the tick outside the area is left");
            assertEquals(0, level.m_183324_().m_183574_());
            // At 3 + 7 = 10 ticks the outside tick runs on schedule.
            host.tick(7);
            level.scheduleTick(later, redstone, 5);
            host.tick(1);
            assertFalse(level.m_183326_().m_183582_(later, redstone), "taken during the pause too, 4 ticks left");
            assertFalse(level.m_183326_().m_183582_(outside, redstone), "outside, time runs: it ran");
            // Chunk (2, 2) holds the unloaded position, so its held tick is dropped rather than
            // restored.
            level.m_7726_().unload(2, 2);
            host.tick(20);

            host.command("/timepause resume");
            assertTrue(level.m_183326_().m_183582_(later, redstone));
            assertFalse(level.m_183326_().m_183582_(unloaded, redstone), "dropped with its chunk");
            // Delays count from resume: water runs after 3 ticks, the late redstone after 4, and
            // the inside redstone after 2 + 1 + 1 + 2 + 1 = 7.
            host.tick(2);
            assertTrue(level.m_183324_().m_183582_(inside, water));
            host.tick(1);
            assertFalse(level.m_183324_().m_183582_(inside, water), "6 - 3 = 3 ticks were left");
            assertTrue(level.m_183326_().m_183582_(later, redstone));
            host.tick(1);
            assertFalse(level.m_183326_().m_183582_(later, redstone), "taken with 4 ticks left");
            host.tick(2);
            assertTrue(level.m_183326_().m_183582_(inside, redstone));
            host.tick(1);
            assertFalse(level.m_183326_().m_183582_(inside, redstone), "10 - 3 = 7 ticks were left");
        }
    }

    @Test
    void aDimensionPauseHoldsTheTicksOfTheWholeDimension() {
        try (TestHost host = new TestHost()) {
            Block redstone = new Block("redstone_wire");
            BlockPos pos = new BlockPos(3, 64, 3);
            host.command("/timepause pause dimension");
            // A tick with delay 2, scheduled after the dimension pause begins, is still queued
            // after 5 ticks and the resume.
            host.overworld.scheduleTick(pos, redstone, 2);
            host.tick(5);
            host.command("/timepause resume");
            assertTrue(host.overworld.m_183326_().m_183582_(pos, redstone), "held, not run during the pause");
        }
    }
}
