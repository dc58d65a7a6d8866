// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

/** A single-player game: this server, one player, and his client in the same process. */
public class IntegratedServer extends MinecraftServer {
    private final Minecraft client;
    private int frames;

    public IntegratedServer(Minecraft client) {
        this.client = client;
    }

    public Minecraft client() {
        return client;
    }

    /** Starts the server; the client joins the overworld (LoggingIn), then the server logs the player in. */
    public ServerPlayer startSession(String name, int permissionLevel, Vec3 pos) {
        start();
        ClientLevel level = new ClientLevel(Level.f_46428_);
        level.m_6106_().setTime(m_129783_().m_46467_(), m_129783_().m_46468_());
        LocalPlayer local = new LocalPlayer(level);
        local.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        client.joinLevel(level, local);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(local));
        return login(name, permissionLevel, client, m_129783_(), pos);
    }

    /** One game tick: the server's, then the client's, then one frame. */
    public void runTick() {
        tickServer();
        client.tick();
        client.render(++frames * 0.37F % 1.0F);
    }

    /** Stops the server as the game does, then the client logs out. */
    public void stopSession() {
        stop();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.f_91074_));
        client.leaveLevel();
    }
}
