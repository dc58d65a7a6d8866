// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An entity: position, rotations, motion and the counters the mod pins. */
public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public int f_19797_;
    public float f_19789_;
    public int f_19802_;
    public boolean f_19812_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19860_;
    public float f_19859_;

    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 motion = Vec3.f_82478_;
    private boolean noGravity;
    private boolean removed;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(Level level) {
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 m_20184_() {
        return motion;
    }

    public void m_20256_(Vec3 motion) {
        this.motion = motion;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public boolean m_146862_(Predicate<Entity> test) {
        return passengers.stream().anyMatch(test);
    }

    public void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** The host's flat world: the ground is at this height. */
    public static final double GROUND_Y = 64.0;

    /** One game tick: gravity, then the motion moves it, down to the ground at most. */
    public void tick() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        f_19860_ = xRot;
        f_19859_ = yRot;
        f_19797_++;
        if (f_19802_ > 0) {
            f_19802_--;
        }
        // Unlike the game, whose Entity.tick only runs baseTick and leaves movement to subclasses,
        // this stub applies a gravity of 0.04 and the motion to every entity kind that reaches it.
        if (!noGravity) {
            motion = motion.add(0, -0.04, 0);
        }
        double newY = y + motion.f_82480_;
        // The game collides with real blocks, but this stub has only flat ground at GROUND_Y, and
        // an entity already below it keeps falling.
        if (newY < GROUND_Y && y >= GROUND_Y) {
            newY = GROUND_Y;
            motion = new Vec3(motion.f_82479_, 0, motion.f_82481_);
            f_19789_ = 0;
        } else if (motion.f_82480_ < 0) {
            f_19789_ -= (float) motion.f_82480_;
        }
        m_6034_(x + motion.f_82479_, newY, z + motion.f_82481_);
    }
}
