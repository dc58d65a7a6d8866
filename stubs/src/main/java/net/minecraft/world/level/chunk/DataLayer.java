// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level.chunk;

/** A section's 16x16x16 light levels, four bits each; no array means all dark. */
public class DataLayer {
    private byte[] data;

    public DataLayer() {
    }

    public DataLayer(byte[] data) {
        if (data.length != 2048) {
            throw new IllegalArgumentException("DataLayer should be 2048 bytes not: " + data.length);
        }
        this.data = data;
    }

    public boolean m_62575_() {
        return data == null;
    }

    public byte[] m_7877_() {
        if (data == null) {
            data = new byte[2048];
        }
        return data;
    }

    public int get(int x, int y, int z) {
        if (data == null) {
            return 0;
        }
        int index = y << 8 | z << 4 | x;
        return data[index >> 1] >> ((index & 1) << 2) & 15;
    }

    public void set(int x, int y, int z, int level) {
        byte[] bytes = m_7877_();
        int index = y << 8 | z << 4 | x;
        int shift = (index & 1) << 2;
        bytes[index >> 1] = (byte) (bytes[index >> 1] & ~(15 << shift) | (level & 15) << shift);
    }
}
