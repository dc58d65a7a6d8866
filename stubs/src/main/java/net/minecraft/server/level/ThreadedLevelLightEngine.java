// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.lighting.LevelLightEngine;

/** The server's light engine. */
public class ThreadedLevelLightEngine extends LevelLightEngine {
}
