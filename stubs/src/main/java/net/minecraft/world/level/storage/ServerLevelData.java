// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    int m_6531_();

    int m_6558_();

    int m_6537_();

    void m_5565_(boolean raining);

    void m_5557_(boolean thundering);

    void m_6399_(int time);

    void m_6398_(int time);

    void m_6393_(int time);
}
