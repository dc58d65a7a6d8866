/*
 * Checks how a pause treats entities. Mobs inside a paused area skip their tick, while items,
 * primed TNT, arrows and lightning bolts are pinned in place with zero motion and no gravity, then
 * get their stored values back on resume. Tests build entities with the static spawn and item
 * helpers, which PendingDamageTest also uses. They pause with "/timepause pause area 40" centred
 * on chunk (0, 0), advance ticks, and read positions, motion, flags and the motion packets sent to
 * the host player. One test covers a global pause across two dimensions. The last posts a chunk
 * save event to check that saved entity data carries the real values rather than the pinned ones.
 */
package cn.ixvemex.timeslow.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.timeslow.TestHost;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkDataEvent;

import org.junit.jupiter.api.Test;

/** Mobs skip their tick and light entities are pinned inside a paused area ("/timepause pause area 40": blocks -32..47). */
class EntityFreezeTest {

    /**
     * Position and motion are set before the entity is added. That way, an entity added during a
     * pause is captured with this motion as its real one, as the joining item below shows. The
     * same entity is returned so callers keep its concrete type.
     */
    static <T extends Entity> T spawn(TestHost host, T e, double x, double y, double z, Vec3 motion) {
        e.m_6034_(x, y, z);
        e.m_20256_(motion);
        host.overworld.m_7967_(e);
        return e;
    }

    /**
     * An item entity with an empty stack is enough for position and motion checks.
     */
    static ItemEntity item(TestHost host, double x, double y, double z, Vec3 motion) {
        return spawn(host, new ItemEntity(host.overworld, x, y, z, ItemStack.EMPTY), x, y, z, motion);
    }

    /**
     * Each axis is compared with a tolerance of 1e-6, so sums such as 150.5 + 0.3 pass despite
     * floating-point rounding.
     */
    static void assertVec(double x, double y, double z, Vec3 v) {
        assertEquals(x, v.f_82479_, 1e-6, "x");
        assertEquals(y, v.f_82480_, 1e-6, "y");
        assertEquals(z, v.f_82481_, 1e-6, "z");
    }

    /**
     * Takes the first motion packet with this entity's id among all packets sent to the host
     * player, and fails when there is none.
     */
    static void assertMotionPacket(TestHost host, Entity e, double x, double y, double z) {
        ClientboundSetEntityMotionPacket packet = host.player.f_8906_.sent().stream()
                .filter(p -> p instanceof ClientboundSetEntityMotionPacket m && m.getId() == e.m_19879_())
                .map(p -> (ClientboundSetEntityMotionPacket) p).findFirst().orElseThrow();
        assertVec(x, y, z, packet.getMotion());
    }

    @Test
    void aMobInsideSkipsItsTickWhileOneOutsideAndThePlayerTickAndStatusCountsThem() {
        try (TestHost host = new TestHost()) {
            // 20.5 lies inside the area's blocks and 100.5 lies outside. The outside zombie starts
            // at y 80, so its fall proves it ticked.
            Zombie inside = spawn(host, new Zombie(host.overworld), 20.5, 64, 20.5, Vec3.f_82478_);
            Zombie outside = spawn(host, new Zombie(host.overworld), 100.5, 80, 20.5, Vec3.f_82478_);
            item(host, 4.5, 64, 4.5, Vec3.f_82478_);
            // The player's tick count is read before the pause to show that the player keeps
            // ticking inside the area.
            int playerTicks = host.player.f_19797_;
            host.command("/timepause pause area 40");
            host.tick(5);

            assertEquals(0, inside.f_19797_);
            assertVec(20.5, 64, 20.5, new Vec3(inside.m_20185_(), inside.m_20186_(), inside.m_20189_()));
            assertEquals(5, outside.f_19797_);
            assertTrue(outside.m_20186_() < 80);
            assertEquals(playerTicks + 5, host.player.f_19797_);

            // The inside zombie is the one mob skipped and the item is the one entity held;
            // neither the outside zombie nor the player is counted.
            host.command("/timepause status");
            assertTrue(host.messages().contains("[chat] Last tick: 1 mobs skipped, 1 entities held"), host.messages().toString());
        }
    }

    @Test
    void anItemAndPrimedTntArePutBackEachTickAndGetTheirRealMotionOnResume() {
        try (TestHost host = new TestHost()) {
            // The real motions captured at pause time are (0.1, 0.2, 0) for the item and (0, 0.3,
            // 0) for the TNT, and the TNT fuse is set to 1.
            ItemEntity item = item(host, 4.5, 70, 4.5, new Vec3(0.1, 0.2, 0));
            PrimedTnt tnt = spawn(host, new PrimedTnt(host.overworld), 12.5, 64, 4.5, new Vec3(0, 0.3, 0));
            tnt.m_32085_(1);
            host.command("/timepause pause area 40");

            // Moving the entities, changing their motion and turning gravity back on after the
            // pause must all be undone by the following ticks.
            item.m_6034_(5.5, 71, 4.5);
            item.m_20256_(new Vec3(0.5, 0, 0));
            tnt.m_20242_(false);
            tnt.m_20256_(new Vec3(0, 1, 0));
            host.tick(3);

            // After three ticks both are back where they were when paused, with zero motion and no
            // gravity.
            assertVec(4.5, 70, 4.5, new Vec3(item.m_20185_(), item.m_20186_(), item.m_20189_()));
            assertVec(12.5, 64, 4.5, new Vec3(tnt.m_20185_(), tnt.m_20186_(), tnt.m_20189_()));
            for (Entity e : new Entity[]{item, tnt}) {
                assertVec(0, 0, 0, e.m_20184_());
                assertTrue(e.m_20068_());
            }
            // While pinned, the fuse reads 2 rather than the real 1, and the TNT is still in the
            // level.
            assertEquals(2, tnt.m_32100_());
            assertSame(tnt, host.overworld.m_6815_(tnt.m_19879_()));

            // Resume restores the stored motion, gravity and fuse, and sends each entity's real
            // motion to the watching player.
            host.command("/timepause resume");
            assertVec(0.1, 0.2, 0, item.m_20184_());
            assertVec(0, 0.3, 0, tnt.m_20184_());
            assertFalse(item.m_20068_() || tnt.m_20068_());
            assertEquals(1, tnt.m_32100_());
            assertMotionPacket(host, item, 0.1, 0.2, 0);
            assertMotionPacket(host, tnt, 0, 0.3, 0);
        }
    }

    @Test
    void anArrowKeepsInGroundAndALightningBoltStaysPinnedUntilResume() throws Exception {
        try (TestHost host = new TestHost()) {
            AbstractArrow arrow = spawn(host, new AbstractArrow(host.overworld), 3.5, 64, 3.5, Vec3.f_82478_);
            arrow.setInGround(true);
            LightningBolt bolt = spawn(host, new LightningBolt(host.overworld), 7.5, 64, 7.5, Vec3.f_82478_);
            host.command("/timepause pause area 40");
            host.tick(1);
            arrow.setInGround(false); // the block it stuck in is gone
            host.tick(20);

            // The pause keeps the inGround flag the arrow had when it was captured, even though
            // the flag was cleared during the pause.
            assertTrue(arrow.isInGround());
            // While pinned, the bolt stays in the level, its life reads -1, it has flashed at
            // least twice and it is visual only.
            assertSame(bolt, host.overworld.m_6815_(bolt.m_19879_()));
            assertEquals(-1, bolt.life());
            assertTrue(bolt.flashes() >= 2);
            assertTrue(bolt.visualOnly());

            host.command("/timepause resume");
            // Resume leaves the arrow in the ground and gives the bolt life 2 and 3 flashes, with
            // visual-only turned off.
            assertTrue(arrow.isInGround());
            assertEquals(2, bolt.life());
            assertEquals(3, bolt.flashes());
            assertFalse(bolt.visualOnly());
        }
    }

    @Test
    void anEntityLeavingTheAreaIsReleasedAndOneJoiningDuringThePauseIsCaptured() {
        try (TestHost host = new TestHost()) {
            ItemEntity leaving = item(host, 4.5, 80, 4.5, new Vec3(0.3, 0, 0));
            host.command("/timepause pause area 40");
            host.tick(1);
            // An item added during the pause is pinned at once, before any tick runs.
            ItemEntity joining = item(host, 6.5, 66, 6.5, new Vec3(0, 0.5, 0));
            assertVec(0, 0, 0, joining.m_20184_());
            assertTrue(joining.m_20068_());

            // Moving the item to x 150.5, outside the area's blocks, releases it on the next tick
            // where it now is, with its stored motion and a motion packet.
            leaving.m_6034_(150.5, 80, 4.5);
            host.tick(1);
            assertVec(0.3, 0, 0, leaving.m_20184_());
            assertFalse(leaving.m_20068_());
            assertMotionPacket(host, leaving, 0.3, 0, 0);
            assertEquals(150.5, leaving.m_20185_(), 1e-6, "released where it now is, outside the area");
            // Once free it moves normally: x becomes 150.5 + 0.3 = 150.8, and its y motion drops
            // from 0 to -0.04.
            host.tick(1);
            assertEquals(150.8, leaving.m_20185_(), 1e-6);
            assertVec(0.3, -0.04, 0, leaving.m_20184_());

            assertVec(6.5, 66, 6.5, new Vec3(joining.m_20185_(), joining.m_20186_(), joining.m_20189_()));
            // Moving a pinned entity by hand is undone on resume, which puts it back at x 6.5 with
            // its stored motion (0, 0.5, 0).
            joining.m_6034_(7.5, 66, 6.5);
            host.command("/timepause resume");
            assertVec(6.5, 66, 6.5, new Vec3(joining.m_20185_(), joining.m_20186_(), joining.m_20189_()));
            assertVec(0, 0.5, 0, joining.m_20184_());
            assertFalse(joining.m_20068_());
        }
    }

    @Test
    void aGlobalPauseHoldsItemsInTwoDimensionsAndGivesBothTheirMotionBackOnResume() {
        try (TestHost host = new TestHost()) {
            // A global pause holds an item in the nether as well as one in the overworld.
            ServerLevel nether = host.server.m_129880_(Level.NETHER);
            ItemEntity here = item(host, 4.5, 70, 4.5, new Vec3(0.1, 0, 0));
            ItemEntity there = new ItemEntity(nether, 4.5, 70, 4.5, ItemStack.EMPTY);
            there.m_20256_(new Vec3(0, 0.2, 0));
            nether.m_7967_(there);
            host.command("/timepause pause");
            host.tick(3);
            assertTrue(here.m_20068_() && there.m_20068_());

            host.command("/timepause resume");
            assertVec(0.1, 0, 0, here.m_20184_());
            assertVec(0, 0.2, 0, there.m_20184_());
            assertFalse(here.m_20068_() || there.m_20068_());
        }
    }

    @Test
    void aSavedChunkGetsTheRealMotionNoGravityAndFuseOfPinnedEntities() {
        try (TestHost host = new TestHost()) {
            // The TNT at x 5.5 is pinned, while the item at x 200.5 lies outside the area and
            // stays free.
            PrimedTnt tnt = spawn(host, new PrimedTnt(host.overworld), 5.5, 64, 5.5, new Vec3(0, 0.2, 0));
            tnt.m_32085_(1);
            ItemEntity free = item(host, 200.5, 64, 5.5, Vec3.f_82478_);
            host.command("/timepause pause area 40");
            host.tick(2);

            // Both entities' compounds are built the way a pinned entity is written, and both go
            // into one chunk tag for chunk (0, 0).
            CompoundTag pinned = saved(tnt.m_20148_());
            CompoundTag other = saved(free.m_20148_());
            ListTag entities = new ListTag();
            entities.add(pinned);
            entities.add(other);
            CompoundTag chunk = new CompoundTag();
            chunk.m_128365_("entities", entities);
            // Only the pinned TNT's entry is rewritten, to motion (0, 0.2, 0), gravity on and fuse
            // 1. The free item's entry keeps its zero motion, NoGravity and fuse 2, so entries are
            // told apart by UUID rather than by chunk.
            MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Save(host.overworld.m_7726_().m_7131_(0, 0), chunk));

            ListTag motion = (ListTag) pinned.get("Motion");
            assertEquals(0.2, ((DoubleTag) motion.get(1)).value());
            assertEquals(0.0, ((DoubleTag) motion.get(0)).value());
            assertFalse(pinned.getBoolean("NoGravity"));
            assertEquals(1, pinned.getInt("Fuse"));
            assertEquals(0.0, ((DoubleTag) ((ListTag) other.get("Motion")).get(1)).value());
            assertTrue(other.getBoolean("NoGravity"));
            assertEquals(2, other.getInt("Fuse"));
        }
    }

    /** An entity's compound as the game writes it while pinned. */
    private static CompoundTag saved(UUID uuid) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("UUID", uuid);
        ListTag motion = new ListTag();
        // Zero motion on all three axes, NoGravity set and fuse 2 match what the pinned TNT shows
        // while it is held.
        for (int i = 0; i < 3; i++) {
            motion.add(DoubleTag.m_128500_(0));
        }
        tag.m_128365_("Motion", motion);
        tag.m_128379_("NoGravity", true);
        tag.m_128405_("Fuse", 2);
        return tag;
    }
}
