// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client;

/** The frame's progress between two ticks. */
public class Timer {
    public float f_92518_;
}
