// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

public class AbstractArrow extends Projectile {
    /** Declared first of its booleans: the mod finds it by that place. */
    protected boolean inGround;

    public AbstractArrow(Level level) {
        super(level);
    }

    public boolean isInGround() {
        return inGround;
    }

    public void setInGround(boolean inGround) {
        this.inGround = inGround;
    }

    /** An arrow stuck in the ground stays put; a flying one falls. */
    @Override
    public void tick() {
        if (!inGround) {
            super.tick();
        } else {
            f_19797_++;
        }
    }
}
