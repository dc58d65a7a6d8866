// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/** Who runs a command: a player (his level, position and op level) or the console. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, int permissionLevel,
                              ServerPlayer player) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.player = player;
    }

    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player.m_20194_(), player.serverLevel(),
                new net.minecraft.world.phys.Vec3(player.m_20185_(), player.m_20186_(), player.m_20189_()),
                player.getPermissionLevel(), player);
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Vec3 m_81371_() {
        return position;
    }

    public ServerPlayer m_230896_() {
        return player;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * allowLogging is ignored here; in the game, a true value also relays the message to other
     * operators and to the server log.
     */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        deliver(message.get());
    }

    public void m_81352_(Component message) {
        deliver(message.copy().m_130940_(ChatFormatting.RED));
    }

    private void deliver(Component message) {
        if (player != null) {
            player.m_5661_(message, false);
        } else {
            LoggerFactory.getLogger("Console").info(message.getString());
        }
    }
}
