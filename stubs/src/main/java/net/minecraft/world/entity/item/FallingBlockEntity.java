// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class FallingBlockEntity extends Entity {
    public int f_31942_;

    public FallingBlockEntity(Level level) {
        super(level);
    }

    @Override
    public void tick() {
        f_31942_++;
        super.tick();
    }
}
