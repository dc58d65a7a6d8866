// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Who a message goes to. */
public class PacketDistributor<T> {
    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>((server, arg) -> List.copyOf(server.getPlayerList()));
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>((server, arg) -> List.of(arg.get()));

    private final BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> targets.apply(ServerLifecycleHooks.getCurrentServer(), () -> null));
    }

    public PacketTarget with(Supplier<T> arg) {
        return new PacketTarget(() -> targets.apply(ServerLifecycleHooks.getCurrentServer(), arg));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /**
         * Unlike Forge, whose PacketTarget sends packets itself, this stub's target only lists
         * recipients, looked up from the current server on each call.
         */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
