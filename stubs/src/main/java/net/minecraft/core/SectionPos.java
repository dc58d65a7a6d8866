// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos m_123173_(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    /** Packs x and z in 22 bits each and y in 20 bits. */
    public long m_123252_() {
        return ((long) m_123341_() & 0x3FFFFFL) << 42 | ((long) m_123343_() & 0x3FFFFFL) << 20
                | ((long) m_123342_() & 0xFFFFFL);
    }

    public int m_123170_() {
        return m_123341_();
    }

    public int m_123206_() {
        return m_123342_();
    }

    public int m_123222_() {
        return m_123343_();
    }
}
