// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A plain mob for the world to hold. */
public class Zombie extends LivingEntity {
    public Zombie(Level level) {
        super(level);
    }
}
