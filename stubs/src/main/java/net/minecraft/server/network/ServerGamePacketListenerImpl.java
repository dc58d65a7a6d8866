// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: keeps what was sent, and hands it to his client when it runs in this process. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Minecraft client;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player, Minecraft client) {
        this.player = player;
        this.client = client;
    }

    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
        if (client != null && client.f_91074_ != null && packet instanceof ClientboundSystemChatPacket chat) {
            client.f_91074_.m_5661_(chat.content(), chat.overlay());
        }
    }

    /** The client in this process, or null for a remote one. */
    public Minecraft client() {
        return client;
    }

    public List<Packet<?>> sent() {
        return sent;
    }
}
