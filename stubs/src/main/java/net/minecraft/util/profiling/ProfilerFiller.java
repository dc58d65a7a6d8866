// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.util.profiling;

import java.util.function.Supplier;

import net.minecraft.util.profiling.metrics.MetricCategory;

public interface ProfilerFiller {
    void m_7242_();

    void m_7241_();

    void m_6180_(String name);

    void m_6521_(Supplier<String> name);

    void m_7238_();

    void m_6182_(String name);

    void m_6523_(Supplier<String> name);

    void m_142259_(MetricCategory category);

    void m_183275_(String name, int amount);

    void m_183536_(Supplier<String> name, int amount);
}
