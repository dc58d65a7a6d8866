// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft;

public class Util {
    /** Milliseconds from a monotonic clock, as the game's timers use. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
