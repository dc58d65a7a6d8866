// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class LeashFenceKnotEntity extends Entity {
    public LeashFenceKnotEntity(Level level) {
        super(level);
    }
}
