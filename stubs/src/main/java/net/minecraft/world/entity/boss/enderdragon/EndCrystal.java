// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    public int f_31032_;

    public EndCrystal(Level level) {
        super(level);
    }

    @Override
    public void tick() {
        f_31032_++;
        f_19797_++;
    }
}
