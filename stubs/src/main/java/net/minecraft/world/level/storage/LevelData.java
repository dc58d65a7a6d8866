// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean m_6533_();

    boolean m_6534_();

    long getGameTime();

    long getDayTime();
}
