// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A particle. Its primitive fields are exactly these, in this order: 9 doubles (xo yo zo x y z xd yd zd),
 * 2 ints (age first), 10 floats (roll and oRoll 8th and 9th) and 5 booleans (onGround first).
 */
public class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected int age;
    protected int lifetime = 60;
    protected float bbWidth = 0.2F;
    protected float bbHeight = 0.2F;
    protected float gravity = 1.0F;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;
    protected float friction = 0.98F;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected boolean stoppedByCollision;
    protected boolean speedUpWhenYMotionIsBlocked;
    private AABB bb;

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.bb = new AABB(x - 0.1, y, z - 0.1, x + 0.1, y + 0.2, z + 0.1);
    }

    public boolean m_107276_() {
        return !removed;
    }

    public AABB m_107277_() {
        return bb;
    }

    public void m_107259_(AABB bb) {
        this.bb = bb;
    }

    public Vec3 getPos() {
        return new Vec3(x, y, z);
    }

    public int getAge() {
        return age;
    }

    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    /** Ages, falls and drifts; gone at the end of its life. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        oRoll = roll;
        if (age++ >= lifetime) {
            removed = true;
            return;
        }
        yd -= 0.04 * gravity;
        x += xd;
        y += yd;
        z += zd;
        bb = bb.move(xd, yd, zd);
        roll += 0.1F;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }
}
