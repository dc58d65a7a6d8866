// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(Level level) {
        super(level);
    }

    public int m_32100_() {
        return fuse;
    }

    public void m_32085_(int fuse) {
        this.fuse = fuse;
    }

    /** Burns down its fuse and is gone (exploded) when it runs out. */
    @Override
    public void tick() {
        super.tick();
        if (--fuse <= 0) {
            discard();
        }
    }
}
