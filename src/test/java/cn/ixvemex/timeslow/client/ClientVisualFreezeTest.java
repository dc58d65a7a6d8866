/*
 * Checks the client's visual freezes under a 40-block area pause around the player. It covers
 * block light in frozen chunks, the level renderer's tick counter, particles, block entity
 * animations, texture atlases and the partial tick, dropped item drawing, the post-effect chain
 * and the shader-pack timers. A listener records the timer's partial tick inside each frame, and
 * the light helpers write and read a single value at (3, 5, 7) of a section. Objects inside the
 * area keep their state, while matching objects outside, at x = 170.5 (chunk 10), move on.
 */
package cn.ixvemex.timeslow.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.timeslow.TestHost;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.irisshaders.iris.uniforms.SystemTimeUniforms;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.ConduitBlockEntity;
import net.minecraft.world.level.block.entity.EnchantmentTableBlockEntity;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/** The client's visual freezes during an area pause of 40 blocks (chunks -2..2) around the player. */
class ClientVisualFreezeTest {

    /** The timer's partialTick as seen inside each frame (at AFTER_PARTICLES). */
    private static final List<Float> IN_FRAME = new ArrayList<>();

    static {
        // The listener is registered once, when the class loads, and appends on every render stage
        // event. Tests clear IN_FRAME right before the frames they check.
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent e) -> IN_FRAME.add(Minecraft.m_91087_().timer().f_92518_));
    }

    private static DataLayer light(int level) {
        // The 2048 bytes hold 4096 half-byte light levels, one for each block of a 16x16x16
        // section. Only the level at (3, 5, 7) is set, and every other level stays 0.
        DataLayer layer = new DataLayer(new byte[2048]);
        layer.set(3, 5, 7, level);
        return layer;
    }

    private static int blockLight(ClientLevel level, SectionPos section) {
        DataLayer live = ((LightEngine<?, ?>) level.m_5518_().m_75814_(LightLayer.BLOCK)).m_8079_(section);
        // -1 stands for a section that has no live light layer, so a missing section cannot be
        // mistaken for a light level of 0.
        return live == null ? -1 : live.get(3, 5, 7);
    }

    @Test
    void blockLightIsPutBackInFrozenChunksAndANewChunkNearbyIsAdoptedAfterTenTicks() {
        try (TestHost host = new TestHost()) {
            ClientLevel level = host.mc.f_91073_;
            SectionPos home = SectionPos.m_123173_(0, 4, 0);
            SectionPos fresh = SectionPos.m_123173_(2, 4, 1);
            // Light 14 is set before the pause so that the frozen chunk keeps it. Chunk (2, 1) is
            // unloaded first so that it can arrive during the pause.
            level.m_5518_().changeBlockLight(home, light(14));
            level.m_7726_().unload(2, 1);
            host.command("/timepause pause area 40");
            host.tick(1);

            // A torch broken in a frozen chunk: its light comes back and the section is redrawn.
            level.m_5518_().changeBlockLight(home, light(0));
            // The change to 0 is undone by the next tick, back to 14, and the section is queued
            // for redraw.
            host.tick(1);
            assertEquals(14, blockLight(level, home));
            assertTrue(host.mc.f_91060_.dirtySections().contains(home));

            // A chunk arrives next to the player: for ten ticks its light may still change.
            level.m_7726_().load(2, 1);
            // A chunk that arrives inside the area still accepts light changes for ten ticks. Here
            // 5, and then 9 on the tenth tick, are both kept without a redraw.
            level.m_5518_().changeBlockLight(fresh, light(5));
            host.tick(9);
            level.m_5518_().changeBlockLight(fresh, light(9));
            host.tick(1);
            assertEquals(9, blockLight(level, fresh));
            assertFalse(host.mc.f_91060_.dirtySections().contains(fresh));

            // Once the ten ticks have passed, 9 is the held value. The change to 2 is put back to
            // 9 and the section is marked dirty.
            host.tick(1);
            level.m_5518_().changeBlockLight(fresh, light(2));
            host.tick(1);
            assertEquals(9, blockLight(level, fresh));
            assertTrue(host.mc.f_91060_.dirtySections().contains(fresh));
        }
    }

    @Test
    void theLevelRenderersTickCounterIsPinnedWhilePaused() {
        try (TestHost host = new TestHost()) {
            host.tick(3);
            host.command("/timepause pause area 40");
            host.tick(1);
            // The renderer's counter is read one tick into the pause. Twenty more ticks leave it
            // unchanged.
            int pinned = host.mc.f_91060_.getTicks();
            host.tick(20);
            assertEquals(pinned, host.mc.f_91060_.getTicks());
        }
    }

    @Test
    void aParticleInRangeIsPinnedToItsFirstStateAndOneOutsideMovesOn() {
        try (TestHost host = new TestHost()) {
            ClientLevel level = host.mc.f_91073_;
            host.command("/timepause pause area 40");
            host.tick(1);
            // Both particles get the same motion and are added after the pause has started. One
            // sits at the area's centre, the other at x = 170.5, outside the area.
            Particle inside = new Particle(level, 8.5, 66, 8.5, 0.1, 0.2, 0.05);
            Particle outside = new Particle(level, 170.5, 66, 8.5, 0.1, 0.2, 0.05);
            host.mc.f_91061_.add(inside);
            host.mc.f_91061_.add(outside);
            // The first tick after they are added fixes the inside particle's state. Over the next
            // 30 ticks it keeps that position and age, while the outside particle ages by 30.
            host.tick(1);
            var first = inside.getPos();
            int firstAge = inside.getAge();
            var outsideFirst = outside.getPos();

            host.tick(30);
            assertEquals(first, inside.getPos());
            assertEquals(firstAge, inside.getAge());
            assertNotEquals(outsideFirst, outside.getPos());
            assertEquals(firstAge + 30, outside.getAge());

            // Past the particles' lifetime of 60 ticks only the pinned one is still alive.
            host.tick(40);
            assertTrue(inside.m_107276_());
            assertFalse(outside.m_107276_());
        }
    }

    @Test
    void anEnchantingTableAndAConduitHoldTheirAnimation() {
        try (TestHost host = new TestHost()) {
            TestHost.config("pause.freeze_particles", false); // both follow the animation setting alone
            var chunk = host.mc.f_91073_.m_7726_().m_7131_(0, 0);
            EnchantmentTableBlockEntity table = new EnchantmentTableBlockEntity(new BlockPos(5, 64, 5));
            ConduitBlockEntity conduit = new ConduitBlockEntity(new BlockPos(10, 64, 3));
            chunk.setBlockEntity(table);
            chunk.setBlockEntity(conduit);
            host.tick(4);
            host.command("/timepause pause area 40");
            host.tick(1);
            // All ten table fields and the conduit counter are read one tick into the pause and
            // compared again 15 ticks later, so any field that moved makes the test fail.
            float[] held = {table.f_59251_, table.f_59252_, table.f_59253_, table.f_59254_, table.f_59255_,
                    table.f_59256_, table.f_59257_, table.f_59258_, table.f_59259_, table.f_59260_};
            int conduitTicks = conduit.f_59183_;

            host.tick(15);
            float[] now = {table.f_59251_, table.f_59252_, table.f_59253_, table.f_59254_, table.f_59255_,
                    table.f_59256_, table.f_59257_, table.f_59258_, table.f_59259_, table.f_59260_};
            assertArrayEquals(held, now);
            assertEquals(conduitTicks, conduit.f_59183_);
        }
    }

    @Test
    void atlasesStopTickingAndThePartialTickIsLockedDuringThePauseAndBothComeBackOnResume() {
        try (TestHost host = new TestHost()) {
            host.tick(2);
            host.command("/timepause pause area 40");
            IN_FRAME.clear();
            host.tick(4);
            // Each atlas is checked separately, with its location as the failure message.
            for (TextureAtlas atlas : host.mc.atlases()) {
                assertFalse(host.mc.m_91097_().isTicked(atlas), atlas.m_118330_().toString());
            }
            // This host raises one render stage event per tick, so four ticks give four entries.
            assertEquals(4, IN_FRAME.size());
            // Frames get partialTick n * 0.37 % 1 (n = frame number); the first paused frame is the 3rd.
            float locked = 3 * 0.37F % 1.0F;
            assertEquals(List.of(locked, locked, locked, locked), IN_FRAME);
            // After the frame the timer holds that frame's own value again.
            assertEquals(6 * 0.37F % 1.0F, host.mc.timer().f_92518_);

            host.command("/timepause resume");
            host.tick(1);
            // Frame 7 runs before the list is cleared, so only frames 8 and 9 are captured.
            IN_FRAME.clear();
            host.tick(2);
            for (TextureAtlas atlas : host.mc.atlases()) {
                assertTrue(host.mc.m_91097_().isTicked(atlas), atlas.m_118330_().toString());
            }
            // Frames 8 and 9 see their own values, about 0.96 (2.96 % 1) and 0.33 (3.33 % 1), so
            // the lock ends together with the pause.
            assertEquals(List.of(8 * 0.37F % 1.0F, 9 * 0.37F % 1.0F), IN_FRAME);
        }
    }

    @Test
    void aFrozenDroppedItemIsDrawnWithAFixedPhaseUntilResume() {
        try (TestHost host = new TestHost()) {
            ClientLevel level = host.mc.f_91073_;
            ItemEntity frozen = new ItemEntity(level, 9.5, 64, 9.5, new ItemStack(Items.f_42524_));
            ItemEntity away = new ItemEntity(level, 170.5, 64, 9.5, new ItemStack(Items.f_42524_));
            level.m_7967_(frozen);
            level.m_7967_(away);
            host.tick(3);
            host.command("/timepause pause area 40");
            host.tick(1);
            // Both poses are taken one tick into the pause. After 10 ticks the frozen item's pose
            // must be the same object value, while the away item's pose changes.
            PoseStack.Pose fixed = host.mc.itemPose(frozen);
            PoseStack.Pose awayPose = host.mc.itemPose(away);

            host.tick(10);
            assertEquals(fixed, host.mc.itemPose(frozen));
            assertNotEquals(awayPose, host.mc.itemPose(away));

            host.command("/timepause resume");
            host.tick(2);
            // Two ticks after resume the frozen item is drawn with a different pose than the fixed
            // one.
            assertNotEquals(fixed, host.mc.itemPose(frozen));
        }
    }

    @Test
    void thePostChainOpensWithTwoRewindPassesWhoseTimeAdvancesEachFrameAndClosesOnResume() {
        try (TestHost host = new TestHost()) {
            host.command("/timepause pause area 40");
            host.tick(1);
            PostChain chain = host.mc.f_91063_.m_109149_();
            assertNotNull(chain);
            List<PostPass> passes = chain.passes();
            // The chain has four passes, and the last two are the rewind passes. The first rewind
            // pass draws from the main target into "swap", and the second draws from "swap" back
            // into that same target.
            assertEquals(4, passes.size());
            PostPass toSwap = passes.get(2);
            PostPass toScreen = passes.get(3);
            assertEquals("minecraft:rewind", toSwap.m_110074_().getName());
            assertEquals("minecraft:rewind", toScreen.m_110074_().getName());
            assertSame(host.mc.m_91385_(), toSwap.in());
            assertSame(chain.m_110036_("swap"), toSwap.out());
            assertSame(chain.m_110036_("swap"), toScreen.in());
            assertSame(host.mc.m_91385_(), toScreen.out());
            // The time uniform is 0.02 after one frame.
            assertEquals(0.02F, toSwap.m_110074_().m_108960_("time").get(), 1e-6);

            host.tick(4);
            // After four more frames it is 0.10, which is 5 frames × 0.02. Both rewind passes
            // carry the same time, and the frame count agrees at 5.
            assertEquals(0.10F, toSwap.m_110074_().m_108960_("time").get(), 1e-5);
            assertEquals(0.10F, toScreen.m_110074_().m_108960_("time").get(), 1e-5);
            assertEquals(5, toScreen.frames());

            host.command("/timepause resume");
            host.tick(1);
            // After resume and one tick, the renderer no longer has a post chain.
            assertNull(host.mc.f_91063_.m_109149_());
        }
    }

    @Test
    void theShaderPackTimersArePinnedWhilePaused() {
        try (TestHost host = new TestHost()) {
            host.command("/timepause pause area 40");
            host.tick(1);
            // The shader-pack frame timer, last frame time, frame counter and cloud time are all
            // read one tick into the pause. All four must be unchanged 10 ticks later.
            float counter = SystemTimeUniforms.TIMER.getFrameTimeCounter();
            float last = SystemTimeUniforms.TIMER.getLastFrameTime();
            int frames = SystemTimeUniforms.COUNTER.getAsInt();
            float clouds = CapturedRenderingState.INSTANCE.getCloudTime();

            host.tick(10);
            assertEquals(counter, SystemTimeUniforms.TIMER.getFrameTimeCounter());
            assertEquals(last, SystemTimeUniforms.TIMER.getLastFrameTime());
            assertEquals(frames, SystemTimeUniforms.COUNTER.getAsInt());
            assertEquals(clouds, CapturedRenderingState.INSTANCE.getCloudTime());

            host.command("/timepause resume");
            host.tick(3);
            // Three ticks after resume the frame counter is exactly 3 higher, so the frames drawn
            // during the pause were not counted.
            assertEquals(frames + 3, SystemTimeUniforms.COUNTER.getAsInt());
        }
    }
}
