// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer;

/** A shader uniform's values. */
public class Uniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, float[] values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public void m_5985_(float value) {
        values[0] = value;
    }

    public float get() {
        return values[0];
    }
}
