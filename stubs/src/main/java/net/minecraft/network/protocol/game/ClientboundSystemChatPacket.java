// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** A chat line or an actionbar line for one player. */
public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<Object> {
}
