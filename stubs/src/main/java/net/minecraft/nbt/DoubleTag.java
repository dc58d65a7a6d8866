// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    public static DoubleTag m_128500_(double value) {
        return new DoubleTag(value);
    }
}
