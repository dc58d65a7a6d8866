// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    /** life, flashes and visualOnly are the first private fields of their kinds: the mod finds them by place. */
    private int life = 2;
    private int flashes = 3;
    private boolean visualOnly;

    public LightningBolt(Level level) {
        super(level);
    }

    public int life() {
        return life;
    }

    public int flashes() {
        return flashes;
    }

    public boolean visualOnly() {
        return visualOnly;
    }

    /** Flashes a few times, then is gone. */
    @Override
    public void tick() {
        f_19797_++;
        if (--life < 0) {
            if (flashes == 0) {
                discard();
            } else {
                flashes--;
                life = 1;
            }
        }
    }
}
